/*
 * Three media kinds; toIndex maps Text, Video and Picture to 0, 1 and 2, and null to 0.
 */
package com.dorrinia.android.robohome.util;

public enum MediaType2 {

    Text,
    Video,
    Picture;

    public static int toIndex(MediaType2 type) {
        if (type == Text) {
            return 0;
        } else if (type == Video) {
            return 1;
        } else if (type == Picture) {
            return 2;
        } else {
            return 0;
        }
    }
}

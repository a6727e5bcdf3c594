package com.dorrinia.android.robohome.views.message;

import android.graphics.Bitmap;

/**
 * One row of the message center: a category (device, share or notification messages), the text
 * of its latest message, that message's date, the category icon and the unread count. Immutable.
 */
public class MessageItem {

    private final String category;
    private final String description;
    private final String date;
    private final Bitmap icon;
    private final int unreadCount;

    public MessageItem(String category, String description, String date, Bitmap icon, int unreadCount) {
        this.category = category;
        this.description = description;
        this.date = date;
        this.icon = icon;
        this.unreadCount = unreadCount;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}

/*
 * Marks the payload types that MessageMoshi.parseContent can decode its content string into.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;

public abstract class BaseMessageMoshi extends BaseMoshi {
}

/*
 * Empty common supertype, and PageMoshi limits its content type to its subclasses.
 */
package com.dorrinia.android.cloudservice.moshi;

public abstract class BaseMoshi {

}

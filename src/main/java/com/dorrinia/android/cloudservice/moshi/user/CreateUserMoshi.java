/*
 * Builds the request body for creating a regular user. Moshi writes each public field under the
 * snake_case key in its annotation. The constructor pre-fills defaults, so a caller only has to
 * set the account, the password and whatever personal fields it has.
 */
package com.dorrinia.android.cloudservice.moshi.user;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Create regular user
 */
public class CreateUserMoshi {

    @Json(name = "account")
    @Keep
    public String account = "";

    @Json(name = "password")
    @Keep
    public String password = "";

    @Json(name = "roles")
    @Keep
    public List<String> roles;

    @Json(name = "type")
    @Keep
    public String type;

    @Json(name = "display_name")
    @Keep
    public String nickName;

    @Json(name = "first_name")
    @Keep
    public String firstName;

    @Json(name = "last_name")
    @Keep
    public String lastName;

    @Json(name = "gender")
    @Keep
    public String gender;

    @Json(name = "phone")
    @Keep
    public String phone;

    @Json(name = "email")
    @Keep
    public String email;

    @Json(name = "icon")
    @Keep
    public String icon;

    @Json(name = "pin")
    @Keep
    public String pin;

    @Json(name = "birthday")
    @Keep
    public String birthday;

    /**
     * Sets the defaults: roles holds the single entry USER, type is CUSTOMER, nickName is
     * Dorrinia, gender is UNKNOWN, icon is empty and birthday is 1990-01-01. Fields with no
     * initializer and no default here stay null.
     */
    public CreateUserMoshi() {
        roles = new ArrayList<>();
        roles.add("USER");

        type = "CUSTOMER";

        nickName = "Dorrinia";

        gender = "UNKNOWN";

        icon = "";

        birthday = "1990-01-01";
    }


}

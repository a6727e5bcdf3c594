/*
 * Builds the request body for registering a user who signs in through WeChat. Moshi serializes it
 * under the JSON keys named in the annotations. The no-argument constructor fills almost every
 * field with a default. The three-argument constructor sets only the user id, union id and phone,
 * and leaves every other field null.
 */
package com.dorrinia.android.cloudservice.moshi.user;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Create WeChat registered user
 */
public class WeChatUserMoshi {

    @Json(name = "email")
    @Keep
    public String email;

    @Json(name = "user_id")
    @Keep
    public String userId;

    @Json(name = "password")
    @Keep
    public String password;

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

    @Json(name = "icon")
    @Keep
    public String icon;

    @Json(name = "pin")
    @Keep
    public String pin;

    @Json(name = "birthday")
    @Keep
    public String birthday;

    @Json(name = "union_id")
    @Keep
    public String union_id;


    /**
     * Fills every field except email, so the body carries empty strings rather than nulls. Roles
     * gets the single entry USER, type is CUSTOMER and birthday is fixed at 1990-01-01.
     */
    public WeChatUserMoshi() {
        userId = "";
        password = "";

        roles = new ArrayList<>();
        roles.add("USER");

        type = "CUSTOMER";

        nickName = "Dorrinia";

        // user name
        firstName = "";
        lastName = "";

        gender = "UNKNOWN";

        phone = "";
        icon = "";
        pin = "";

        birthday = "1990-01-01";
        union_id = "";
    }

    /**
     * Does not chain to the no-argument constructor, so roles, type, nickName, gender, birthday
     * and password all stay null on this path.
     */
    public WeChatUserMoshi(
            String userId,
            String union_id,
            String phone
    ) {
        // mobile phone
        this.phone = phone;
        this.userId = userId;
        this.union_id = union_id;
    }


}

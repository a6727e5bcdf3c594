/*
 * Receives a user record from the cloud service. Moshi fills the public fields from the JSON keys
 * named in the annotations, in addition to whatever BaseMoshi declares. Age and enabled use boxed
 * types, so a missing key leaves them null instead of 0 or false.
 */
package com.dorrinia.android.cloudservice.moshi.user;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

/**
 * Data model
 */
public final class UserMoshi extends BaseMoshi {
  @Json(name = "account")
  @Keep
  public String account;

  @Json(name = "age")
  @Keep
  public Integer age;

  /**
   * Each entry is decoded as a BindingAccountMoshi. The field name keeps the JSON key's spelling.
   */
  @Json(name = "binding_accounts")
  @Keep
  public List<BindingAccountMoshi> binding_accounts;

  @Json(name = "birthday")
  @Keep
  public String birthday;

  /**
   * Filled from the key created, not createdTime.
   */
  @Json(name = "created")
  @Keep
  public String createdTime;

  @Json(name = "email")
  @Keep
  public String email;

  @Json(name = "enabled")
  @Keep
  public Boolean enabled;

  @Json(name = "first_name")
  @Keep
  public String firstName;

  @Json(name = "gender")
  @Keep
  public String gender;

  @Json(name = "icon")
  @Keep
  public String icon;

  @Json(name = "last_name")
  @Keep
  public String lastName;

  @Json(name = "last_updated")
  @Keep
  public String lastUpdated;

  @Json(name = "display_name")
  @Keep
  public String nickName;

  @Json(name = "phone")
  @Keep
  public String phone;

  @Json(name = "roles")
  @Keep
  public List<String> roles;

  @Json(name = "type")
  @Keep
  public String type;

  @Json(name = "user_id")
  @Keep
  public String userId;

}

/*
 * Holds a user's name and surname.
 */
package com.velrarel.cloud.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
  public final String name;
  public final String surname;

  /**
   * Customer ID may be received from WS.
   */
  @SerializedName("customer_id")
  public final String customerId;

  public UserInfo(String name, String surname) {
    this.name = name;
    this.surname = surname;
    // The constructor always leaves customerId null; a value comes from Gson reading the
    // customer_id JSON key.
    this.customerId = null;
  }
}

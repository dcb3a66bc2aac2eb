/*
 * Holds the authorization result: an OAuth token pair, an Authorization with a type and header
 * value, and a customer ID that Gson reads from the JSON key customer_id.
 */
package com.velrarel.cloud.model;

import com.google.gson.annotations.SerializedName;

public final class AuthData {
  public final String oauthToken;
  public final String oauthTokenSecret;
  public final Authorization authorization;
  @SerializedName("customer_id")
  public final String customerId;

  /**
   * Private, so no code outside this class can construct an instance directly.
   */
  private AuthData(String customerId, String oauthToken, String oauthTokenSecret, Authorization authorization) {
    this.customerId = customerId;
    this.oauthToken = oauthToken;
    this.oauthTokenSecret = oauthTokenSecret;
    this.authorization = authorization;
  }

  @SuppressWarnings("unused")
  public static class Authorization {
    public final String type;
    public final String authHeader;

    public Authorization(String type, String authHeader) {
      this.type = type;
      this.authHeader = authHeader;
    }
  }
}

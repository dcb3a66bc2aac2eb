/*
 * Holds a Facebook access token with this device's id and name, fixed at construction for the
 * login request.
 */
package com.velrarel.cloud.model;

/**
 * Body of the Facebook login request.
 */
public class BodyAuthorizeFacebook {
  public final String accessToken;
  public final String deviceId;
  public final String deviceName;

  public BodyAuthorizeFacebook(String accessToken, String deviceId, String deviceName) {
    this.accessToken = accessToken;
    this.deviceId = deviceId;
    this.deviceName = deviceName;
  }
}

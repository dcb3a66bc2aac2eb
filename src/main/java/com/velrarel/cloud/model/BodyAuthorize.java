/*
 * Holds the email-and-password login fields together with this device's id and name, all fixed
 * once in the constructor.
 */
package com.velrarel.cloud.model;

/**
 * Body of the email and password login request.
 */
public class BodyAuthorize {
  public final String login;
  public final String password;
  public final String deviceId;
  public final String deviceName;

  public BodyAuthorize(String login, String password, String deviceId, String deviceName) {
    this.login = login;
    this.password = password;
    this.deviceId = deviceId;
    this.deviceName = deviceName;
  }
}

package com.velrarel.cloud.model;

/**
 * This extends Throwable, not Exception, so a catch of Exception does not catch it. Codes run from
 * 100 to 110 with no constant for 108. Callers compare codes by value, so a new code needs an
 * unused number.
 */
public class CloudApiError extends Throwable {
  public static final int UNEXPECTED_ERROR = 100;

  public static final int NETWORK_ERROR = 101;

  public static final int RESOURCE_NOT_FOUND_ERROR = 102;

  public static final int SERVER_ERROR = 103;

  public static final int UNAUTHORIZED_ACCESS_ERROR = 104;

  /**
   * Code with error code which represent case when WS return unexpected data
   */
  public static final int INVALID_RESPONSE_DATA_ERROR = 105;

  /**
   * Code with error code which represent case when user credentials are invalid
   */
  public static final int INVALID_CREDENTIALS_ERROR = 106;

  /**
   * Code with error code which represent case when user doesn't fit to specified limit
   */
  public static final int DEVICE_LIMIT_EXCEED_ERROR = 107;

  /**
   * Code with error code which represent case when a Facebook token is invalid
   */
  public static final int INVALID_FACEBOOK_TOKEN_ERROR = 109;

  /**
   * Code with error code which represent case when the password can't be reset
   */
  public static final int UNABLE_TO_RESET_PASSWORD = 110;

  public final int code;
  /**
   * message is kept in its own field and is not passed to Throwable, so getMessage() returns null.
   * Read this field instead.
   */
  public final String message;

  public CloudApiError(int code) {
    this(code, null);
  }

  public CloudApiError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString() {
    return getClass().getName() + ":  error code: " + code +
        (message != null ? ", message: " + message : "");
  }
}

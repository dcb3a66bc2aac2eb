/*
 * Turns a null reference or a false condition into an InvalidCloudDataException, which must be
 * unchecked because neither method declares it.
 */
package com.velrarel.utils;

import com.velrarel.cloud.InvalidCloudDataException;

/**
 * Both checks throw InvalidCloudDataException with a null message.
 */
public class Preconditions {

  @SuppressWarnings("CanBeFinal")
  public static <T> T checkNotNull(T reference) {
    if (reference == null)
      throw new InvalidCloudDataException(null);
    // Returns its argument so a check can sit inline in an assignment.
    return reference;
  }

  public static void checkState(boolean expression) {
    if (!expression)
      throw new InvalidCloudDataException(null);
  }
}

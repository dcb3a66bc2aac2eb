/*
 * Checks a deserialized AuthData for a usable Authorization, throwing InvalidCloudDataException on
 * the first missing piece; the tokens and customer ID are not checked.
 */
package com.velrarel.cloud.validation;

import android.text.TextUtils;

import com.velrarel.cloud.InvalidCloudDataException;
import com.velrarel.cloud.model.AuthData;

import java.lang.reflect.Type;

public class AuthDataResponseValidator implements ModelValidator {
  @Override
  public void validate(Object data) {
    AuthData authData = (AuthData) data;
    if (authData.authorization == null) {
      throw new InvalidCloudDataException("Auth data does not have Authorization object");
    }
    // authorization is known to be non-null here; TextUtils.isEmpty rejects both null and "" for
    // the type and the header.
    if (TextUtils.isEmpty(authData.authorization.type)) {
      throw new InvalidCloudDataException("Authorization does not have type");
    }
    if (TextUtils.isEmpty(authData.authorization.authHeader)) {
      throw new InvalidCloudDataException("Authorization does not authorization header");
    }
  }

  @Override
  public Type getModelType() {
    return AuthData.class;
  }
}

/*
 * Requires UserBooksDetails to carry non-null samples and purchased lists, throwing
 * InvalidCloudDataException otherwise; empty lists pass and subscription is not checked.
 */
package com.velrarel.cloud.validation;

import com.velrarel.cloud.InvalidCloudDataException;
import com.velrarel.cloud.model.UserBooksDetails;

import java.lang.reflect.Type;

public class UserBooksDetailsResponseValidator implements ModelValidator{
  @Override
  public void validate(Object data) {
    // samples is checked first, so when both lists are missing the message names the sample array.
    UserBooksDetails userBooksDetails = (UserBooksDetails) data;
    if (userBooksDetails.samples == null) {
      throw new InvalidCloudDataException("UserBooksDetails does not have sample books array");
    }
    if (userBooksDetails.purchased == null) {
      throw new InvalidCloudDataException("UserBooksDetails does not have purchased books array");
    }
  }

  @Override
  public Type getModelType() {
    return UserBooksDetails.class;
  }
}

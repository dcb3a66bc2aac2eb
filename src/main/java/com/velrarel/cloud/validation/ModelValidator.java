/*
 * validate expects an instance of the type that getModelType returns.
 */
package com.velrarel.cloud.validation;

import java.lang.reflect.Type;

public interface ModelValidator {
  void validate(Object data);

  Type getModelType();
}

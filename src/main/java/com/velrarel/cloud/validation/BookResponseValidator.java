/*
 * Requires a BookResponse and its book to be non-null, using Preconditions.checkNotNull rather
 * than throwing InvalidCloudDataException.
 */
package com.velrarel.cloud.validation;

import com.velrarel.cloud.model.BookResponse;
import com.velrarel.utils.Preconditions;

import java.lang.reflect.Type;

public class BookResponseValidator implements ModelValidator {
  @Override
  public void validate(Object data) {
    // Casting null succeeds, so a null input reaches the first check.
    BookResponse bookResponse = (BookResponse) data;
    Preconditions.checkNotNull(bookResponse);
    Preconditions.checkNotNull(bookResponse.book);
  }

  @Override
  public Type getModelType() {
    return BookResponse.class;
  }
}

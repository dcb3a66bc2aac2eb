/*
 * Wraps a single Book; BookResponseValidator requires both the wrapper and the book to be
 * non-null.
 */
package com.velrarel.cloud.model;

public class BookResponse {
  public final Book book;

  public BookResponse(Book book) {
    this.book = book;
  }
}

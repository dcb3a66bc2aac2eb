/*
 * Describes one book with its metadata, genre ID list and publisher ID; date stays a string, which
 * LibraryResponseValidator parses against AppContext.DATE_FORMAT.
 */
package com.velrarel.cloud.model;

import java.util.List;

public class Book {
  public final String id;
  public final String title;
  public final String author;
  public final String description;
  public final String date;
  public final String imageUrl;
  /**
   * Unlike the other fields, bookURL is not final and can be reassigned after construction.
   */
  public String bookURL;
  public final List<String> genreIds;
  public final String publisherId;

  public Book(String id, String title, String author, String description, String date,
              String imageUrl, String bookURL, List<String> genreIds, String publisherId) {
    this.id = id;
    this.title = title;
    this.author = author;
    this.description = description;
    this.date = date;
    this.imageUrl = imageUrl;
    this.bookURL = bookURL;
    this.genreIds = genreIds;
    this.publisherId = publisherId;
  }
}

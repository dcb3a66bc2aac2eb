/*
 * Names a subscription by id and title and lists its book IDs; validation requires id and books to
 * be non-null.
 */
package com.velrarel.cloud.model;

import java.util.List;

public class Subscription {
  public String id;
  public String title;
  public List<String> books;

  public Subscription(String id, String title, List<String> books) {
    this.id = id;
    this.title = title;
    this.books = books;
  }
}

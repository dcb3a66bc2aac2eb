/*
 * Names a block by id and title and lists its books as string IDs, all in mutable fields.
 */
package com.velrarel.cloud.model;

import java.util.List;

public class Block {
  public String id;
  public String title;
  public List<String> books;

  public Block(String id, String title, List<String> books) {
    this.id = id;
    this.title = title;
    this.books = books;
  }
}

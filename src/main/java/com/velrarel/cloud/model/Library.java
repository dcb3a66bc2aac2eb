/*
 * Groups the library payload in mutable public fields: genre and publisher filters, blocks,
 * subscriptions and books; LibraryResponseValidator rejects it if any of these lists is null.
 */
package com.velrarel.cloud.model;

import java.util.List;

public class Library {
  public Filters filters;
  public List<Block> blocks;
  public List<Subscription> subscriptions;
  public List<Book> books;

  public Library(Filters filters, List<Block> blocks, List<Subscription> subscriptions, List<Book> books) {
    this.filters = filters;
    this.blocks = blocks;
    this.subscriptions = subscriptions;
    this.books = books;
  }

  /**
   * Keeps genre and publisher filters as separate lists.
   */
  public static class Filters {
    public List<Filter> genres;
    public List<Filter> publishers;

    public Filters(List<Filter> genres, List<Filter> publishers) {
      this.genres = genres;
      this.publishers = publishers;
    }
  }
}

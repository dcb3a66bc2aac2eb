/*
 * Checks a deserialized Library from the top down, throwing InvalidCloudDataException with a
 * message naming the first missing or malformed piece. validate tests each top-level list for
 * null, then hands it to a helper that walks its elements; empty lists pass. The checks run in a
 * fixed order (blocks, subscriptions, filters, books), so only the first failure is reported.
 */
package com.velrarel.cloud.validation;

import com.velrarel.AppContext;
import com.velrarel.cloud.InvalidCloudDataException;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.Subscription;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class LibraryResponseValidator implements ModelValidator {
  @Override
  public void validate(Object data) {
    // The caller must pass a Library; any other type fails the cast with ClassCastException.
    Library library = (Library) data;

    if (library.blocks == null) {
      throw new InvalidCloudDataException("Blocks array is null");
    }
    validateBlocks(library.blocks);

    if (library.subscriptions == null) {
      throw new InvalidCloudDataException("Subscriptions array is null");
    }
    validateSubscriptions(library.subscriptions);

    // Filters is a nested object, so its own null check comes before either of its two lists is
    // read.
    if (library.filters == null) {
      throw new InvalidCloudDataException("Filters object is null");
    } else {
      if (library.filters.genres == null) {
        throw new InvalidCloudDataException("Genre filters array is null");
      }
      validateFilters(library.filters.genres);

      if (library.filters.publishers == null) {
        throw new InvalidCloudDataException("Publisher filters array is null");
      }
      validateFilters(library.filters.publishers);
    }

    if (library.books == null) {
      throw new InvalidCloudDataException("Books array is null");
    }
    validateBooks(library.books);
  }

  @SuppressWarnings("ConstantConditions")
  private void validateBooks(List<Book> books) {
    // Each book needs id, genreIds, publisherId and date; id is checked first so the later
    // messages can name the book.
    for (Book book : books) {
      if (book.id == null) {
        throw new InvalidCloudDataException("The book doesn't have ID");
      }
      if (book.genreIds == null) {
        throw new InvalidCloudDataException("Book " + book.id + " doesn't have genres array");
      }
      if (book.publisherId == null) {
        throw new InvalidCloudDataException("Book " + book.id + " doesn't have genres publisher id");
      }
      if (book.date == null) {
        throw new InvalidCloudDataException("Book " + book.id + " doesn't have date");
      }

      try {
        // A fresh SimpleDateFormat is built for each book; parse(String) throws ParseException
        // when no prefix of the date matches AppContext.DATE_FORMAT, and that is rethrown as
        // InvalidCloudDataException.
        new SimpleDateFormat(AppContext.DATE_FORMAT).parse(book.date);
      } catch (ParseException e) {
        throw new InvalidCloudDataException("Book " + book.id + " data format is incorrect " + book.date);
      }
    }
  }

  private void validateFilters(List<Filter> filters) {
    // Only filter IDs are required; a null title passes.
    for (Filter filter : filters) {
      if (filter.id == null) {
        throw new InvalidCloudDataException("Filter doesn't have ID");
      }
    }
  }

  private void validateBlocks(List<Block> blocks) {
    // The block id is checked before books so the second message can include it.
    for (Block block : blocks) {
      if (block.id == null) {
        throw new InvalidCloudDataException("Block doesn't have ID");
      }
      if (block.books == null) {
        throw new InvalidCloudDataException("Block " + block.id + " books array is null");
      }
    }
  }

  private void validateSubscriptions(List<Subscription> subscriptions) {
    // The subscription id is checked before books so the second message can include it.
    for (Subscription subscription : subscriptions) {
      if (subscription.id == null) {
        throw new InvalidCloudDataException("Subscription doesn't have ID");
      }
      if (subscription.books == null) {
        throw new InvalidCloudDataException("Subscription " + subscription.id + " books array is null");
      }
    }
  }

  @Override
  public Type getModelType() {
    return Library.class;
  }
}

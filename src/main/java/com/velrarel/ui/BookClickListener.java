/*
 * Callbacks for tapping, long-pressing, info and "more" on books or groups.
 */
package com.velrarel.ui;

import com.velrarel.cloud.model.Book;

public interface BookClickListener {
    void onBookClick(Book book);
    void onBookLongClick(Book book);
    void onInfoClick(Book book);
    void onMoreClick(String groupId);
}

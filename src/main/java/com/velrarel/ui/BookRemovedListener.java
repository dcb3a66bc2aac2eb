/*
 * A single callback that receives the Book removed from the cloud.
 */
package com.velrarel.ui;

import com.velrarel.cloud.model.Book;

public interface BookRemovedListener {
    void onBookRemovedFromCloud(Book book);
}

/*
 * Callback notified when a book is removed from the library.
 */
package com.velrarel;

import com.velrarel.cloud.model.Book;

public interface LibraryDelegate {
    
    void onBookRemoved(Book book);
}

package com.gallelio.model.locators;

import org.readium.r2.shared.Locations;

import java.io.Serializable;

/**
 * The reading position in a book: the chapter (spine index and href) and the place in it.
 */
public class ReadLocator implements Serializable {
    public String bookId;
    public int spineIndex;
    public String href;
    public long created;
    public Locations locations;

    public ReadLocator(String bookId, int spineIndex, String href, long created, Locations locations) {
        this.bookId = bookId;
        this.spineIndex = spineIndex;
        this.href = href;
        this.created = created;
        this.locations = locations;
    }
}

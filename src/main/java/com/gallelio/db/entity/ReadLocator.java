package com.gallelio.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The last reading position of each book.
 */
@Entity(tableName = "read_locator")
public class ReadLocator {
    @PrimaryKey
    @NonNull
    public String bookId;
    public Date created;
    public com.gallelio.model.locators.ReadLocator folioReadLocator;

    public ReadLocator(@NonNull String bookId, Date created, com.gallelio.model.locators.ReadLocator folioReadLocator) {
        this.bookId = bookId;
        this.created = created;
        this.folioReadLocator = folioReadLocator;
    }

    public com.gallelio.model.locators.ReadLocator getFolioReadLocator() {
        return folioReadLocator;
    }
}

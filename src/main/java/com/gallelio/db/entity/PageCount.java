package com.gallelio.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How many pages a chapter of a book takes at a font size.
 */
@Entity(tableName = "page_count")
public class PageCount {
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public String bookId;
    public int spineIndex;
    public int fontSize;
    public int pageCount;

    public PageCount(String bookId, int spineIndex, int fontSize, int pageCount) {
        this.bookId = bookId;
        this.spineIndex = spineIndex;
        this.fontSize = fontSize;
        this.pageCount = pageCount;
    }
}

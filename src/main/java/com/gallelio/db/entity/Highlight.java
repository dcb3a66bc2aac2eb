package com.gallelio.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A highlighted text: its chapter (index, pageId "<book file>$<href>") and its rangy range.
 */
@Entity(tableName = "highlight")
public class Highlight {
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public String bookId;
    public String text;
    public Date created;
    public String type;
    public int index;
    public String pageId;
    public String rangy;

    public Highlight(String bookId, String text, Date created, String type, int index, String pageId, String rangy) {
        this.bookId = bookId;
        this.text = text;
        this.created = created;
        this.type = type;
        this.index = index;
        this.pageId = pageId;
        this.rangy = rangy;
    }
}

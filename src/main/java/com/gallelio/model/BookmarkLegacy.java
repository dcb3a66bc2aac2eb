package com.gallelio.model;

/**
 * A bookmark as the earlier reader stored it in the book's prefs.
 */
public class BookmarkLegacy {
    public String title;
    public String date;
    public Integer index;
    public Integer position;

    public BookmarkLegacy(String title, String date, Integer index, Integer position) {
        this.title = title;
        this.date = date;
        this.index = index;
        this.position = position;
    }
}

package com.gallelio.model;

/**
 * A highlight as the earlier reader stored it in the book's prefs.
 */
public class HighlightLegacy {
    public String displayText;
    public Integer index;
    public Integer start;
}

package com.gallelio.model;

public enum HighlightStyle {
    Yellow;

    /**
     * The CSS class a highlight of this style is drawn with.
     */
    public static String classForStyle(HighlightStyle style) {
        return "highlight_" + style.name().toLowerCase();
    }
}

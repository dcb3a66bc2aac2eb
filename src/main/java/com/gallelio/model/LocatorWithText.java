package com.gallelio.model;

import org.readium.r2.shared.Locations;
import org.readium.r2.shared.LocatorText;

/**
 * A place in a chapter with the text around it, as the search handlers answer (Jackson JSON).
 */
public class LocatorWithText {
    public int spineIndex;
    public String href;
    public long created;
    public String title;
    public Locations locations;
    public LocatorText text;
    public String cfiTextContent;

    public LocatorWithText() {
    }

    public LocatorWithText(int spineIndex, String href, long created, String title, Locations locations,
                           LocatorText text, String cfiTextContent) {
        this.spineIndex = spineIndex;
        this.href = href;
        this.created = created;
        this.title = title;
        this.locations = locations;
        this.text = text;
        this.cfiTextContent = cfiTextContent;
    }
}

package com.gallelio.ui.base;

import com.gallelio.AppContext;
import com.gallelio.ColorScheme;
import com.gallelio.Config;
import com.gallelio.util.AppUtil;

/**
 * Prepares a chapter's XHTML for the reader's WebView: the saved font, size and colours go in as a
 * style block at the end of the head.
 */
public class HtmlUtil {

    private static final String[] FONT_FAMILIES = {"inherit", "Georgia, serif", "Palatino, serif",
            "Baskerville, serif", "'Lucida Sans', sans-serif", "'Droid Serif', serif", "Caecilia, serif",
            "Helvetica, sans-serif"};

    public static String getHtmlContent(String content, String href) {
        Config config = AppUtil.getSavedConfig(AppContext.get());
        String background = config.getColorScheme() == ColorScheme.NIGHT ? "#1e1e1e"
                : config.getColorScheme() == ColorScheme.SEPIA ? "#f4ecd8" : "#ffffff";
        String color = config.getColorScheme() == ColorScheme.NIGHT ? "#d8d8d8" : "#202020";
        int font = Math.max(1, Math.min(FONT_FAMILIES.length, config.getFont()));
        String style = "<style type=\"text/css\">html, body { background: " + background + "; color: " + color
                + "; font-family: " + FONT_FAMILIES[font - 1] + "; font-size: " + (13 + config.getFontSize() * 2)
                + "px; }</style>\n";
        return content.contains("</head>") ? content.replace("</head>", style + "</head>") : style + content;
    }
}

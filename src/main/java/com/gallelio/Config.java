package com.gallelio;

/**
 * The reader's settings: font 1..8, font size index 0..6 (13 + 2 * index px), colour scheme,
 * brightness 0..1 and whether the system brightness is used instead. AppUtil keeps it.
 */
public class Config {
    private int font = 1;
    private int fontSize = 2;
    private ColorScheme colorScheme = ColorScheme.DAY;
    private int themeColorRes = R.color.theme_accent_color_day;
    private float brightness = 0.5f;
    private boolean isSystemBrightness = true;

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    public int getThemeColorRes() {
        return themeColorRes;
    }

    public void setThemeColorRes(int themeColorRes) {
        this.themeColorRes = themeColorRes;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public boolean isSystemBrightness() {
        return isSystemBrightness;
    }

    public void setSystemBrightness(boolean systemBrightness) {
        isSystemBrightness = systemBrightness;
    }
}

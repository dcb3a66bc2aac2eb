/*
 * Lookup tables that turn a reader ColorScheme into Android resource ids, one table per themed
 * element: style ids for the reader and popup themes, and color or drawable ids for backgrounds,
 * dividers, toolbar, progress bar, settings controls and highlights. Every table is built by
 * nonNullMapOf and is a NonNullMap. Indexing one with a scheme therefore yields a plain Int
 * instead of Int?, and a scheme with no entry fails at the lookup rather than returning null. The
 * read-only tables are built once, when the companion object is first used.
 */
package com.gallelio

/**
 * The class has no instance members; callers read the companion fields directly, as in
 * ColorSchemeRes.bgColor[scheme].
 */
class ColorSchemeRes {
    companion object {
        /**
         * The type is inferred as NonNullMap<ColorScheme, Int> from nonNullMapOf, the same as the
         * explicitly typed tables below; the values are R.style ids.
         */
        val themeStyle = nonNullMapOf(
                ColorScheme.DAY to R.style.FolioDayTheme,
                ColorScheme.SEPIA to R.style.FolioSepiaTheme,
                ColorScheme.NIGHT to R.style.FolioNightTheme)

        val popupTheme: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.style.PopupMenuThemeDay,
                ColorScheme.SEPIA to R.style.PopupMenuThemeSepia,
                ColorScheme.NIGHT to R.style.PopupMenuThemeNight)

        val accentColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.theme_accent_color_day,
                ColorScheme.SEPIA to R.color.theme_accent_color_sepia,
                ColorScheme.NIGHT to R.color.theme_accent_color_night)

        val bgColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.bg_color_day,
                ColorScheme.SEPIA to R.color.bg_color_sepia,
                ColorScheme.NIGHT to R.color.bg_color_night)

        val listDividerColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.list_divider_color_day,
                ColorScheme.SEPIA to R.color.list_divider_color_sepia,
                ColorScheme.NIGHT to R.color.list_divider_color_night)

        /**
         * The values here are R.drawable ids, not R.color ids, so they must be resolved as
         * drawables.
         */
        val toolbarBg: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.drawable.toolbar_day,
                ColorScheme.SEPIA to R.drawable.toolbar_sepia,
                ColorScheme.NIGHT to R.drawable.toolbar_night)

        val tabSelectedColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.tab_selected_color_day,
                ColorScheme.SEPIA to R.color.tab_selected_color_sepia,
                ColorScheme.NIGHT to R.color.tab_selected_color_night)

        val bookProgressBarDrawable: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.drawable.book_progress_bar_day,
                ColorScheme.SEPIA to R.drawable.book_progress_bar_sepia,
                ColorScheme.NIGHT to R.drawable.book_progress_bar_night)

        val highlightTextColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.highlight_text_color_day,
                ColorScheme.SEPIA to R.color.highlight_text_color_sepia,
                ColorScheme.NIGHT to R.color.highlight_text_color_night)

        /**
         * SEPIA and NIGHT share the same black background and only DAY uses the white one, so
         * changing the black drawable affects both schemes.
         */
        val settingsPopupBg: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.drawable.settings_popup_bg_white,
                ColorScheme.SEPIA to R.drawable.settings_popup_bg_black,
                ColorScheme.NIGHT to R.drawable.settings_popup_bg_black)

        val settingsSeekBarColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.settings_seek_bar_color_day,
                ColorScheme.SEPIA to R.color.settings_seek_bar_color_sepia,
                ColorScheme.NIGHT to R.color.settings_seek_bar_color_night)

        val settingsBlueColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.settings_blue_color_day,
                ColorScheme.SEPIA to R.color.settings_blue_color_sepia,
                ColorScheme.NIGHT to R.color.settings_blue_color_night)

        val settingsTextColor: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.settings_text_color_day,
                ColorScheme.SEPIA to R.color.settings_text_color_sepia,
                ColorScheme.NIGHT to R.color.settings_text_color_night)

        val settingsCircleBtnSelected: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.drawable.circle_btn_selected_day,
                ColorScheme.SEPIA to R.drawable.circle_btn_selected_sepia,
                ColorScheme.NIGHT to R.drawable.circle_btn_selected_night)

        /**
         * This table and the next both hold R.drawable ids, one set for the text and one for the
         * background, keyed by the same three schemes.
         */
        val settingsFontSizeBtnTextSelector: NonNullMap<ColorScheme, Int> =
                nonNullMapOf(
                        ColorScheme.DAY to R.drawable.font_size_btn_text_selector_day,
                        ColorScheme.SEPIA to R.drawable.font_size_btn_text_selector_sepia,
                        ColorScheme.NIGHT to R.drawable.font_size_btn_text_selector_night)


        val settingsFontSizeBtnBgSelector: NonNullMap<ColorScheme, Int> =
                nonNullMapOf(
                        ColorScheme.DAY to R.drawable.shape_rounded_rect_btn_day,
                        ColorScheme.SEPIA to R.drawable.shape_rounded_rect_btn_sepia,
                        ColorScheme.NIGHT to R.drawable.shape_rounded_rect_btn_night)

        //HighLight colours
        val highlightColorYellow: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.highlight_yellow_day,
                ColorScheme.SEPIA to R.color.highlight_yellow_sepia,
                ColorScheme.NIGHT to R.color.highlight_yellow_night)

        /**
         * All four highlight tables share one shape: a caller picks the table for the colour and
         * then indexes it by scheme, e.g. highlightColorGreen[ColorScheme.NIGHT] gives
         * R.color.highlight_green_night.
         */
        val highlightColorGreen: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.highlight_green_day,
                ColorScheme.SEPIA to R.color.highlight_green_sepia,
                ColorScheme.NIGHT to R.color.highlight_green_night)

        val highlightColorBlue: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.highlight_blue_day,
                ColorScheme.SEPIA to R.color.highlight_blue_sepia,
                ColorScheme.NIGHT to R.color.highlight_blue_night)

        val highlightColorPink: NonNullMap<ColorScheme, Int> = nonNullMapOf(
                ColorScheme.DAY to R.color.highlight_pink_day,
                ColorScheme.SEPIA to R.color.highlight_pink_sepia,
                ColorScheme.NIGHT to R.color.highlight_pink_night)

        /**
         * Spreads the pairs into mapOf and wraps the result. With a repeated key mapOf keeps the
         * last pair, so a duplicated scheme replaces the earlier id without any error.
         */
        private fun <K: Any,V : Any> nonNullMapOf(vararg pairs:  Pair<K, V> ) =
                NonNullMap<K, V>(mapOf(*pairs))

        /**
         * Every Map member except get, such as size, keys, containsKey and getOrDefault, is
         * delegated unchanged to the wrapped map, so soft lookups remain available.
         */
        class NonNullMap<K: Any, V: Any>(private val map: Map<K, V>) : Map<K, V> by map {
            // Narrows the return type from V? to V by applying !! to the wrapped lookup. Any
            // ColorScheme value without an entry in the table being read throws
            // NullPointerException here.
            override operator fun get(key: K): V  = map.get(key)!!
        }
    }
}

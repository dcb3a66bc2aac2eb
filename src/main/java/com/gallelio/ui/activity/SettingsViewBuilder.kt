/*
 * Inflates the reader settings panel and wires its controls for brightness, font face, colour
 * scheme and font size. Every control writes into the shared `Config`, saves it with
 * `AppUtil.saveConfig`, and then calls `updateView` to redraw the panel from that config. Changes
 * that affect the text post a `ReloadDataEvent` on the default EventBus. Font and size changes
 * also call `activity.countPages()`. The `Config` instance is the single source of state, and
 * `updateView` derives every icon, colour and enabled flag from it.
 */
package com.gallelio.ui.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gallelio.ColorScheme
import com.gallelio.ColorSchemeRes
import com.gallelio.Config
import com.gallelio.R
import com.gallelio.model.event.ReloadDataEvent
import com.gallelio.util.AppUtil
import org.greenrobot.eventbus.EventBus

class SettingsViewBuilder(
    private val activity: FolioActivity,
    private val config: Config) {
    private val layoutInflater = activity.layoutInflater
    companion object {
        /**
         * Values stored into `config.font`. The three arrays are matched by index, so they must
         * keep the same length and order: for example, index 1 pairs font value 2 with the Georgia
         * image and name.
         */
        private val fonts = arrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        private val fontImages = arrayOf(
            R.drawable.font_original,
            R.drawable.font_georgia,
            R.drawable.font_palatino,
            R.drawable.font_baskerville,
            R.drawable.font_lucida,
            R.drawable.font_droid_serif,
            R.drawable.font_caecilia,
            R.drawable.font_helvetica
        )
        private val fontNames = arrayOf(R.string.font_original, R.string.font_georgia, R.string.font_palatino, R.string.font_baskerville, R.string.font_lucida, R.string.font_droid_serif, R.string.font_caecilia, R.string.font_helvetica)
    }
    /**
     * `setupFonts` must run before the first `updateView`, because `updateView` colours whatever
     * children the fonts container already holds. All listeners capture this same root view, so
     * later updates redraw it in place.
     */
    fun build(): View {
        val view = layoutInflater.inflate(R.layout.view_config, null)
        setupBrightness(view)
        setupFonts(view)
        updateView(view)
        view.findViewById<ImageView>(R.id.btn_day_mode).setOnClickListener { changeColorScheme(view, ColorScheme.DAY) }
        view.findViewById<ImageView>(R.id.btn_sepia_mode).setOnClickListener { changeColorScheme(view, ColorScheme.SEPIA) }
        view.findViewById<ImageView>(R.id.btn_night_mode).setOnClickListener { changeColorScheme(view, ColorScheme.NIGHT) }
        view.findViewById<TextView>(R.id.btn_smaller_font).setOnClickListener { changeFontSize(view, false) }
        view.findViewById<TextView>(R.id.btn_bigger_font).setOnClickListener { changeFontSize(view, true) }
        return view
    }
    /**
     * The window's brightness is set from the flag's old value, and only then is the flag flipped.
     * Leaving system mode applies the saved `config.brightness`. Entering it sets -1f, the
     * window-attribute value for no override.
     */
    private fun setupBrightness(view: View) {
        view.findViewById<ImageView>(R.id.btn_brightness_mode).setOnClickListener {
            val window = activity.window
            val layoutParams = window.attributes
            layoutParams.screenBrightness = if (config.isSystemBrightness) config.brightness else -1f
            activity.window.attributes = layoutParams
            config.isSystemBrightness = !config.isSystemBrightness
            AppUtil.saveConfig(view.context, config)
            updateView(view)
        }
        view.findViewById<SeekBar>(R.id.seekbar_brightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores programmatic changes, such as `updateView` setting `progress`, so
                // redrawing the panel never alters the window.
                if (!fromUser) return
                val layoutParams = activity.window.attributes
                // Progress is mapped to a fraction with a floor of 0.01, so the screen never goes
                // fully dark. For example, 40 becomes 0.4, and 0 becomes 0.01.
                layoutParams.screenBrightness = Math.max(0.01f, (progress / 100f))
                activity.window.attributes = layoutParams
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The brightness is saved only when the drag ends, read back from the window so that
            // it includes the 0.01 floor. Any drag switches off system brightness.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                config.brightness = activity.window.attributes.screenBrightness
                config.isSystemBrightness = false
                AppUtil.saveConfig(view.context, config)
                updateView(view)
            }
        })
    }
    private fun setupFonts(view: View) {
        val fontsParent = view.findViewById<ViewGroup>(R.id.fonts_container)
        // Adds one clickable item per `fonts` entry. The item is attached to the container first,
        // so `updateView` can find it by child index.
        for (i in fonts.indices) {
            val fontItem = layoutInflater.inflate(R.layout.item_font, fontsParent, false)
            fontsParent.addView(fontItem)
            fontItem.findViewById<ImageView>(R.id.img_font_sample).setImageResource(fontImages[i])
            fontItem.findViewById<TextView>(R.id.text_font_name).setText(fontNames[i])
            // The config is updated before saving and before the reload event, so listeners of
            // `ReloadDataEvent` see the new font. Pages are counted last.
            fontItem.setOnClickListener {
                config.font = fonts[i]
                updateView(view)
                AppUtil.saveConfig(view.context, config)
                EventBus.getDefault().post(ReloadDataEvent())
                activity.countPages()
            }
        }
    }
    /**
     * Choosing the scheme already active returns early, so no save, no activity change and no
     * reload happen. The accent colour is looked up from the new scheme.
     */
    private fun changeColorScheme(view: View, colorScheme: ColorScheme) {
        if (config.colorScheme == colorScheme) return
        config.colorScheme = colorScheme
        config.themeColorRes = ColorSchemeRes.accentColor[colorScheme]
        updateView(view)
        AppUtil.saveConfig(view.context, config)
        activity.changeColorScheme(config.colorScheme)
        EventBus.getDefault().post(ReloadDataEvent())
    }
    /**
     * The size is stepped by one and rejected outside 0..6, so a press at either end changes
     * nothing. For example, 6 plus 1 equals 7 and is ignored.
     */
    private fun changeFontSize(view: View, increase: Boolean) {
        val fontSize = if (increase) config.fontSize + 1 else config.fontSize - 1
        if (fontSize !in 0..6) return
        config.fontSize = fontSize
        updateView(view)
        AppUtil.saveConfig(view.context, config)
        EventBus.getDefault().post(ReloadDataEvent())
        activity.countPages()
    }
    /**
     * Redraws purely from `config`, so it can be called after any change and repeated without side
     * effects beyond view state. Every colour and background is looked up in `ColorSchemeRes` by
     * the current scheme.
     */
    private fun updateView(view: View) {
        view.findViewById<ImageView>(R.id.btn_brightness_mode).setImageResource(if (config.isSystemBrightness) R.drawable.ic_auto_brightness else R.drawable.ic_custom_brightness)
        val seekBarBrightness = view.findViewById<SeekBar>(R.id.seekbar_brightness)
        // A brightness of 0.35 becomes progress 35. Because of the `fromUser` check, this write
        // does not feed back into the window.
        seekBarBrightness.progress = (config.brightness * 100).toInt()
        view.findViewById<ImageView>(R.id.btn_day_mode).setImageResource(if (config.colorScheme == ColorScheme.DAY) R.drawable.ic_check else 0)
        view.findViewById<ImageView>(R.id.btn_sepia_mode).setImageResource(if (config.colorScheme == ColorScheme.SEPIA) R.drawable.ic_check else 0)
        view.findViewById<ImageView>(R.id.btn_night_mode).setImageResource(if (config.colorScheme == ColorScheme.NIGHT) R.drawable.ic_check else 0)
        val textColor = ContextCompat.getColor(activity, ColorSchemeRes.settingsTextColor[config.colorScheme])
        val seekbarColor = ContextCompat.getColor(activity, ColorSchemeRes.settingsSeekBarColor[config.colorScheme])
        val blueColor = ContextCompat.getColor(activity, ColorSchemeRes.settingsBlueColor[config.colorScheme])
        val selectedColor = Color.WHITE
        val subtitleBgRes = ColorSchemeRes.settingsCircleBtnSelected[config.colorScheme]
        // `!!` throws if the selector for the current scheme cannot be resolved.
        val fontSizeBtnTextColorSelector = ContextCompat.getColorStateList(activity, ColorSchemeRes.settingsFontSizeBtnTextSelector[config.colorScheme])!!
        val fontsParent = view.findViewById<LinearLayout>(R.id.fonts_container)
        // If `config.font` is not in `fonts`, `indexOf` gives -1 and no font item is shown as
        // selected.
        val currentFontIndex = fonts.indexOf(config.font)
        for (i in 0 until fontsParent.childCount) {
            // The selected item gets the scheme's filled circle with a white sample and an
            // accent-coloured name. The others get the plain circle with the scheme's text colour.
            val bgResource = if (i == currentFontIndex) subtitleBgRes else R.drawable.circle_btn
            val textColorInside = if (i == currentFontIndex) selectedColor else textColor
            val textColorOutside = if (i == currentFontIndex) blueColor else textColor
            fontsParent.getChildAt(i).findViewById<ImageView>(R.id.img_font_sample).setBackgroundResource(bgResource)
            fontsParent.getChildAt(i).findViewById<ImageView>(R.id.img_font_sample).imageTintList = ColorStateList.valueOf(textColorInside)
            fontsParent.getChildAt(i).findViewById<TextView>(R.id.text_font_name).setTextColor(textColorOutside)
        }
        // The displayed size is 13 + 2 × step, so steps 0..6 show 13, 15 and so on up to 25.
        view.findViewById<TextView>(R.id.text_font_size).text = (13 + config.fontSize * 2).toString()
        // These enabled flags mirror the 0..6 bound in `changeFontSize`, disabling the button that
        // would step out of range.
        view.findViewById<TextView>(R.id.btn_smaller_font).isEnabled = config.fontSize > 0
        view.findViewById<TextView>(R.id.btn_bigger_font).isEnabled = config.fontSize < 6
        view.setBackgroundResource(ColorSchemeRes.settingsPopupBg[config.colorScheme])
        view.findViewById<ImageView>(R.id.btn_brightness_mode).imageTintList = ColorStateList.valueOf(textColor)
        view.findViewById<TextView>(R.id.text_font_size).setTextColor(textColor)
        view.findViewById<TextView>(R.id.btn_smaller_font).setTextColor(fontSizeBtnTextColorSelector)
        view.findViewById<TextView>(R.id.btn_bigger_font).setTextColor(fontSizeBtnTextColorSelector)
        view.findViewById<TextView>(R.id.btn_smaller_font).setBackgroundResource(ColorSchemeRes.settingsFontSizeBtnBgSelector[config.colorScheme])
        view.findViewById<TextView>(R.id.btn_bigger_font).setBackgroundResource(ColorSchemeRes.settingsFontSizeBtnBgSelector[config.colorScheme])
        seekBarBrightness.thumbTintList = ColorStateList.valueOf(blueColor)
        seekBarBrightness.progressTintList = ColorStateList.valueOf(blueColor)
        seekBarBrightness.progressBackgroundTintList = ColorStateList.valueOf(seekbarColor)
    }
}

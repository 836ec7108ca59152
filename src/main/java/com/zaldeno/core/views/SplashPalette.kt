package com.zaldeno.core.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.Gravity
import androidx.core.graphics.ColorUtils
import com.zaldeno.core.R
import unnamed.ServerConfig

/**
 * The colours the branded splash screen draws with.
 *
 * All colours are plain packed ARGB [Int]s.
 *
 * @property backgroundTop The backdrop gradient's top colour.
 * @property backgroundCenter The backdrop gradient's centre colour.
 * @property backgroundBottom The backdrop gradient's bottom colour.
 * @property waveBack Wave layers, back to front.
 * @property waveMid See [waveBack].
 * @property waveFront See [waveBack].
 * @property title The title text colour.
 * @property subtitle The subtitle text colour.
 * @property status The status text colour.
 * @property progressTrack The bar's unfilled track.
 * @property progressStart The fill gradient's start colour.
 * @property progressCenter The fill gradient's centre colour.
 * @property progressEnd The fill gradient's end colour.
 * @property symbolColors Colours for the seven symbols, in order.
 */
class SplashPalette(
    val backgroundTop: Int,
    val backgroundCenter: Int,
    val backgroundBottom: Int,
    val waveBack: Int,
    val waveMid: Int,
    val waveFront: Int,
    val title: Int,
    val subtitle: Int,
    val status: Int,
    val progressTrack: Int,
    val progressStart: Int,
    val progressCenter: Int,
    val progressEnd: Int,
    val symbolColors: List<Int>,
) {
    /**
     * SYMBOL_COUNT must equal SYMBOL_ROLES.size and the seven default resource colours. A mismatch
     * makes every palette construction throw here.
     */
    init {
        require(symbolColors.size == SYMBOL_COUNT) {
            "A splash palette needs exactly $SYMBOL_COUNT symbol colours"
        }
    }

    /** The backdrop's vertical top-to-bottom gradient. */
    fun createBackgroundGradient(): GradientDrawable =
        GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(backgroundTop, backgroundCenter, backgroundBottom),
        )

    /**
     * The progress-bar drawable: a rounded track under a rounded left-to-right
     * three-stop fill, which is clipped horizontally by the progress level.
     */
    fun createProgressDrawable(
        resources: Resources,
    ): LayerDrawable {
        // Converts dp to pixels. For example, 6 dp at density 2.0 gives a 12 px corner radius.
        val radius = PROGRESS_RADIUS_DP * resources.displayMetrics.density

        val track = GradientDrawable()
        track.shape = GradientDrawable.RECTANGLE
        track.cornerRadius = radius
        track.setColor(progressTrack)

        val fill = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(progressStart, progressCenter, progressEnd),
        )
        fill.shape = GradientDrawable.RECTANGLE
        fill.cornerRadius = radius

        // The track is drawn first, so the fill sits on top. The ClipDrawable reveals the fill
        // from the start edge in proportion to its level, from 0 to 10000.
        val progress = LayerDrawable(
            arrayOf(track, ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)),
        )
        // ProgressBar looks up the layer with android.R.id.progress to drive its level. Without
        // this id, the fill would not follow progress.
        progress.setId(1, android.R.id.progress)
        return progress
    }

    companion object {

        /** Rounded corner [createProgressDrawable] gives both the track and the fill, in dp. */
        private const val PROGRESS_RADIUS_DP = 6f

        /** HSL lightness of the derived backdrop, wave and text colours. */
        private const val BACKGROUND_TOP_LIGHTNESS = 0.985f

        /**
         * Lightness falls from backdrop top to bottom, then across the waves from back to front.
         * Each layer ends up slightly darker than the one behind it.
         */
        private const val BACKGROUND_CENTER_LIGHTNESS = 0.97f
        private const val BACKGROUND_BOTTOM_LIGHTNESS = 0.948f
        private const val WAVE_BACK_LIGHTNESS = 0.93f
        private const val WAVE_MID_LIGHTNESS = 0.908f
        private const val WAVE_FRONT_LIGHTNESS = 0.886f
        private const val TITLE_LIGHTNESS = 0.14f
        private const val SUBTITLE_LIGHTNESS = 0.66f
        private const val STATUS_LIGHTNESS = 0.52f

        /** HSL saturation of the derived progress colours. */
        private const val PROGRESS_TRACK_SATURATION = 0.25f

        /**
         * Saturation rises along the fill from start to end.
         */
        private const val PROGRESS_START_SATURATION = 0.72f
        private const val PROGRESS_CENTER_SATURATION = 0.78f
        private const val PROGRESS_END_SATURATION = 0.85f

        /**
         * The seven symbols: hue shift (degrees), saturation, lightness,
         * all relative to the accent's hue.
         */
        private val SYMBOL_ROLES = listOf(
            Triple(-55f, 0.62f, 0.72f),
            Triple(-30f, 0.70f, 0.58f),
            Triple(-10f, 0.80f, 0.62f),
            Triple(0f, 0.72f, 0.50f),
            Triple(20f, 0.78f, 0.68f),
            Triple(45f, 0.85f, 0.64f),
            Triple(70f, 0.88f, 0.56f),
        )

        /**
         * Must match the size of SYMBOL_ROLES, or the derived palette fails the init check.
         */
        private const val SYMBOL_COUNT = 7

        /**
         * Builds the palette: the default colours from resources, or, when the
         * manifest declares an opaque SPLASH_ACCENT_COLOR, a palette derived from
         * that accent's hue with fixed saturation and lightness steps.
         */
        fun fromContext(context: Context): SplashPalette {
            // The accent must be declared as android:value="#RRGGBB". A resource
            // reference arrives as its id, which is not an opaque colour, so a
            // non-opaque value is logged and the default palette is used.
            var declaredAccent: Int? = null
            // Any early return@run leaves declaredAccent null, which selects the default palette.
            run {
                val raw = ServerConfig.metaString(
                    context, "com.zaldeno.core.SPLASH_ACCENT_COLOR",
                )
                // A missing or blank value quietly falls back to the defaults, with no log entry.
                val value = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return@run
                val parsed = try {
                    // A value without "#" is read as a decimal integer. A NumberFormatException or
                    // IllegalArgumentException is caught below.
                    if ("#" in value) Color.parseColor(value) else value.toInt()
                } catch (e: Exception) {
                    Log.w("QWK (QuarryWorks)", "[MetaData] Ignoring unparseable SPLASH_ACCENT_COLOR '$value'", e)
                    return@run
                }
                // Requiring alpha 0xFF is what separates a real colour from a small integer such
                // as a resource id.
                if (Color.alpha(parsed) != 0xFF) {
                    Log.w(
                        "QWK (QuarryWorks)",
                        "[MetaData] Ignoring SPLASH_ACCENT_COLOR '$value': not a fully opaque colour, so " +
                                "almost certainly a resource id. Declare it as android:value=\"#RRGGBB\", " +
                                "not android:resource=\"@color/...\". Using the default splash palette.",
                    )
                    return@run
                }
                declaredAccent = parsed
            }
            // With no usable accent, every colour comes from resources and nothing is derived.
            val brandAccent = declaredAccent ?: return SplashPalette(
                backgroundTop = context.getColor(R.color.splash_background_top),
                backgroundCenter = context.getColor(R.color.splash_background_center),
                backgroundBottom = context.getColor(R.color.splash_background_bottom),
                waveBack = context.getColor(R.color.splash_wave_back),
                waveMid = context.getColor(R.color.splash_wave_mid),
                waveFront = context.getColor(R.color.splash_wave_front),
                title = context.getColor(R.color.splash_title),
                subtitle = context.getColor(R.color.splash_subtitle),
                status = context.getColor(R.color.splash_status),
                progressTrack = context.getColor(R.color.splash_progress_track),
                progressStart = context.getColor(R.color.splash_progress_start),
                progressCenter = context.getColor(R.color.splash_progress_center),
                progressEnd = context.getColor(R.color.splash_progress_end),
                symbolColors = listOf(
                    context.getColor(R.color.splash_symbol_violet),
                    context.getColor(R.color.splash_symbol_purple),
                    context.getColor(R.color.splash_symbol_blue),
                    context.getColor(R.color.splash_symbol_sky),
                    context.getColor(R.color.splash_symbol_pink),
                    context.getColor(R.color.splash_symbol_orange),
                    context.getColor(R.color.splash_symbol_amber),
                ),
            )

            // Only the accent's hue is kept; its saturation and lightness are discarded. For
            // example, #3366FF has hue 225. A grey accent has hue 0, so it derives red-hued
            // colours.
            val hue = FloatArray(3).also { ColorUtils.colorToHSL(brandAccent, it) }[0]

            // The shift is added before wrapping. For example, hue 20 with a shift of -55 gives
            // -35, which hslToArgb turns into 325.
            fun hsl(hueShift: Float, saturation: Float, lightness: Float): Int =
                hslToArgb(
                    hue + hueShift,
                    saturation,
                    lightness,
                )

            // Every derived colour is opaque and shares the accent's hue, apart from the progress
            // ends and the symbols, which are shifted.
            return SplashPalette(
                backgroundTop = hsl(
                    0f, BACKGROUND_TOP_HUE_SATURATION, BACKGROUND_TOP_LIGHTNESS,
                ),
                backgroundCenter = hsl(
                    0f, BACKGROUND_CENTER_HUE_SATURATION, BACKGROUND_CENTER_LIGHTNESS,
                ),
                backgroundBottom = hsl(
                    0f, BACKGROUND_BOTTOM_HUE_SATURATION, BACKGROUND_BOTTOM_LIGHTNESS,
                ),
                waveBack = hsl(
                    0f, WAVE_BACK_HUE_SATURATION, WAVE_BACK_LIGHTNESS,
                ),
                waveMid = hsl(
                    0f, WAVE_MID_HUE_SATURATION, WAVE_MID_LIGHTNESS,
                ),
                waveFront = hsl(
                    0f, WAVE_FRONT_HUE_SATURATION, WAVE_FRONT_LIGHTNESS,
                ),
                title = hsl(
                    0f, TITLE_HUE_SATURATION, TITLE_LIGHTNESS,
                ),
                subtitle = hsl(
                    0f, SUBTITLE_HUE_SATURATION, SUBTITLE_LIGHTNESS,
                ),
                status = hsl(
                    0f, STATUS_HUE_SATURATION, STATUS_LIGHTNESS,
                ),
                progressTrack = hsl(
                    0f, PROGRESS_TRACK_SATURATION, PROGRESS_TRACK_LIGHTNESS,
                ),
                progressStart = hsl(
                    PROGRESS_START_HUE_SHIFT, PROGRESS_START_SATURATION, PROGRESS_START_LIGHTNESS,
                ),
                progressCenter = hsl(
                    0f, PROGRESS_CENTER_SATURATION, PROGRESS_CENTER_LIGHTNESS,
                ),
                progressEnd = hsl(
                    PROGRESS_END_HUE_SHIFT, PROGRESS_END_SATURATION, PROGRESS_END_LIGHTNESS,
                ),
                symbolColors = SYMBOL_ROLES.map { (hueShift, saturation, lightness) ->
                    hsl(hueShift, saturation, lightness)
                },
            )
        }

        /** An opaque HSL colour; the hue wraps around into 0..360 degrees. */
        private fun hslToArgb(
            hueDegrees: Float,
            saturation: Float,
            lightness: Float,
        ): Int = ColorUtils.HSLToColor(floatArrayOf(hueDegrees.mod(360f), saturation, lightness))

        /** HSL saturation of the backdrop and wave layers. */
        private const val BACKGROUND_TOP_HUE_SATURATION = 0.30f

        /**
         * Saturation creeps up from backdrop to front wave, so the nearer layers look slightly
         * more tinted.
         */
        private const val BACKGROUND_CENTER_HUE_SATURATION = 0.30f
        private const val BACKGROUND_BOTTOM_HUE_SATURATION = 0.32f
        private const val WAVE_BACK_HUE_SATURATION = 0.30f
        private const val WAVE_MID_HUE_SATURATION = 0.33f
        private const val WAVE_FRONT_HUE_SATURATION = 0.36f

        /** HSL lightness of the derived progress colours. */
        private const val PROGRESS_TRACK_LIGHTNESS = 0.92f

        /**
         * The fill's centre is the darkest stop, and its ends are a little lighter.
         */
        private const val PROGRESS_START_LIGHTNESS = 0.58f
        private const val PROGRESS_CENTER_LIGHTNESS = 0.52f
        private const val PROGRESS_END_LIGHTNESS = 0.56f

        /** Hue shifts of the progress fill's start and end colours, relative to the accent. */
        private const val PROGRESS_START_HUE_SHIFT = -30f

        /**
         * The fill sweeps from 30 degrees below the accent hue to 35 above it. For example, hue
         * 225 runs from 195 to 260.
         */
        private const val PROGRESS_END_HUE_SHIFT = 35f

        /** HSL saturation of the text colours. */
        private const val TITLE_HUE_SATURATION = 0.45f
        /**
         * The subtitle and status are kept near-grey, while the title carries more of the hue.
         */
        private const val SUBTITLE_HUE_SATURATION = 0.16f
        private const val STATUS_HUE_SATURATION = 0.15f
    }
}

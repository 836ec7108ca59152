/*
 * Checks that PLYTextRenderer.render fills user attributes, defaults, price and countdown tags and
 * leaves unknown tags untouched, and that bind then turns markdown into styled text on a TextView.
 */
package io.fenteno.views.presentation

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import io.fenteno.FentenoTestSupport
import io.fenteno.FentenoTestSupport.app
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLYTextRendererTest {
    @After
    fun cleanUp() = FentenoTestSupport.cleanUp()

    /**
     * Amounts are in millionths: 39_990_000 renders as €39.99 and the offer's 19_990_000 as
     * €19.99, giving -50%; 39.99 over 12 months gives €3.33.
     */
    private val yearly = PLYPlan("yearly", "premium.yearly", "Yearly", 39_990_000, "EUR", "P1Y", PLYPromoOffer("yearly_intro", "intro", 19_990_000, "P1Y", "P1Y"))

    @Test
    fun render_fillsUserCountdownAndPriceTags_thenMarkdown() {
        Fenteno.setUserAttribute("name", "Ann")
        val template = "**Hi {{ user.name }}** {{user.plan | default: \"guest\"}}: ~~{{PRICE}}~~ {{OFFER_PRICE}} (-{{DISCOUNT_PERCENTAGE}}, " +
            "{{MONTHLY_AMOUNT}} a month), {{COUNTDOWN_DAYS}}d {{COUNTDOWN_HOURS}}:{{COUNTDOWN_MINUTES}}:{{COUNTDOWN_SECONDS}} left {{other}}"
        // 26 h 3 min 4 s after nowMillis 0, so the countdown shows 1 day and the remaining
        // 02:03:04.
        val end = ((26 * 60 + 3) * 60 + 4) * 1000L

        assertEquals(
            "**Hi Ann** guest: ~~€39.99~~ €19.99 (-50%, €3.33 a month), 1d 02:03:04 left {{other}}",
            PLYTextRenderer.render(template, yearly, end, nowMillis = 0)
        )

        val view = TextView(app)
        PLYTextRenderer.bind(view, "**Hi {{user.name}}**, [terms](https://example.com/terms)", yearly, null)
        assertEquals("Hi Ann, terms", view.text.toString())
        val bold = (view.text as Spanned).getSpans(0, view.text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        // Bold covers "Hi Ann", the first six characters once the asterisks are gone.
        assertEquals(6, (view.text as Spanned).getSpanEnd(bold))
    }
}

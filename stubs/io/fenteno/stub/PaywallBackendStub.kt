// Stand-in for the paywall backend that the io.fenteno SDK talks to (a server that can't be had
// here). It answers the SDK's calls from a small catalogue of placements, plans and promo codes:
// presentations are built from the request (placement or presentation id), receipts are checked
// against the promo codes, and web checkouts are never paid (there is no payment provider here).
package io.fenteno.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class PaywallBackendStub(val apiKey: String = "stub-api-key") {
    data class Offer(val storeOfferId: String, val amountMicros: Long, val period: String, val duration: String)
    data class Plan(val vendorId: String, val productId: String, val name: String, val amountMicros: Long, val currency: String, val period: String, val offer: Offer? = null)
    /** A placement: its headline, its plans and the placement that its "see more" button opens. */
    data class Placement(val id: String, val title: String, val plans: List<Plan>, val nextPlacementId: String? = null)
    private data class PromoCode(val expiresAtMillis: Long, val email: String)

    private val placements = ConcurrentHashMap<String, Placement>()
    private val promoCodes = ConcurrentHashMap<String, PromoCode>()
    private val seenReceipts = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpServer? = null
    lateinit var baseUrl: String
        private set

    init {
        val monthly = Plan("monthly", "premium.monthly", "Monthly", 4_990_000, "EUR", "P1M")
        val yearly = Plan("yearly", "premium.yearly", "Yearly", 39_990_000, "EUR", "P1Y", Offer("intro", 19_990_000, "P1Y", "P1Y"))
        addPlacement(Placement("onboarding", "Welcome to Premium", listOf(monthly, yearly), nextPlacementId = "premium_button"))
        addPlacement(Placement("onfocus", "Come back to Premium", listOf(yearly)))
        addPlacement(Placement("premium_button", "Go Premium", listOf(monthly, yearly), nextPlacementId = "onboarding"))
        addPlacement(Placement("deeplink", "Your Premium offer", listOf(Plan("weekly", "premium.weekly", "Weekly", 1_990_000, "EUR", "P1W"))))
    }

    fun addPlacement(placement: Placement) {
        placements[placement.id] = placement
    }

    /** A promo code that redeems (as a receipt id) until the given time; past it, the email gets a new link. */
    fun addPromoCode(code: String, expiresAtMillis: Long, email: String) {
        promoCodes[code] = PromoCode(expiresAtMillis, email)
    }

    /** Starts on a free localhost port and returns the base URL to give the SDK. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, buildJsonObject { put("error", e.toString()) })
            }
        }
        http.start()
        server = http
        baseUrl = "http://localhost:${http.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // the pages that presentations link to: the web checkout (never paid here) and the terms
        if (!path.startsWith("/v1/")) {
            val text = if (path.startsWith("/checkout/")) "No payment provider here: this checkout stays unpaid." else "Terms of use of the paywall stand-in."
            return replyText(exchange, 200, "<html><body><p>$text</p></body></html>")
        }
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $apiKey") {
            return reply(exchange, 401, buildJsonObject { put("error", "invalid API key") })
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/v1/app" -> reply(exchange, 200, buildJsonObject { put("app", "stub"); put("placements", placements.size) })
            path == "/v1/presentations" -> {
                val placementId = query["placement_id"] ?: query["presentation_id"]?.removePrefix("pres_")
                val placement = placements[placementId] ?: return reply(exchange, 404, buildJsonObject { put("error", "no placement $placementId") })
                reply(exchange, 200, presentation(placement))
            }
            path.startsWith("/v1/receipts/") -> reply(exchange, 200, receipt(path.removePrefix("/v1/receipts/")))
            path.startsWith("/v1/web-checkouts/") -> reply(exchange, 200, buildJsonObject { put("paid", false) })
            else -> reply(exchange, 404, buildJsonObject { put("error", "no route $path") })
        }
    }

    /** A receipt is pending when first asked for, then validated, expired or invalid by its promo code. */
    private fun receipt(receiptId: String): JsonObject = buildJsonObject {
        val code = promoCodes[receiptId]
        when {
            seenReceipts.add(receiptId) -> put("status", "pending")
            code == null -> put("status", "invalid")
            code.expiresAtMillis < System.currentTimeMillis() -> {
                put("status", "expired")
                put("email_hint", code.email.replaceBefore('@', code.email.take(1) + "***"))
            }
            else -> put("status", "validated")
        }
    }

    private fun presentation(placement: Placement): JsonObject = buildJsonObject {
        val offerPlan = placement.plans.firstOrNull { it.offer != null }
        put("id", "pres_${placement.id}")
        put("placement_id", placement.id)
        put("type", "normal")
        put("background_color", "#FFFFFF")
        put("close_button_color", "#212121")
        if (offerPlan != null) put("countdown_end", System.currentTimeMillis() + 2 * 86_400_000L)
        putJsonArray("texts") {
            text("**${placement.title}**, {{user.name | default: \"friend\"}}")
            placement.plans.forEach { text("${it.name}: {{PRICE}} per {{PERIOD}}", it) }
            if (offerPlan != null) text("~~{{PRICE}}~~ *{{OFFER_PRICE}} for {{OFFER_DURATION}}*, ends in {{COUNTDOWN_DAYS}}d {{COUNTDOWN_HOURS}}:{{COUNTDOWN_MINUTES}}:{{COUNTDOWN_SECONDS}}", offerPlan)
            text("[Terms of use]($baseUrl/terms)")
        }
        putJsonArray("plans") {
            placement.plans.forEach { plan ->
                addJsonObject {
                    put("vendor_id", plan.vendorId); put("product_id", plan.productId); put("name", plan.name)
                    put("amount_micros", plan.amountMicros); put("currency", plan.currency); put("period", plan.period)
                    plan.offer?.let { putJsonObject("offer") { put("vendor_id", "${plan.vendorId}_${it.storeOfferId}"); put("store_offer_id", it.storeOfferId); put("amount_micros", it.amountMicros); put("period", it.period); put("duration", it.duration) } }
                }
            }
        }
        putJsonArray("buttons") {
            placement.plans.forEach { plan -> button("Subscribe {{PRICE}}") { put("type", "purchase"); put("plan", plan.vendorId) } }
            button("Pay on the web") { put("type", "web_checkout"); put("provider", "stripe"); put("url", "$baseUrl/checkout/${placement.plans.first().vendorId}") }
            button("Restore purchases") { put("type", "restore") }
            button("Redeem a code") { put("type", "promo_code") }
            button("Log in") { put("type", "login") }
            placement.nextPlacementId?.let { next ->
                button("See more") { put("type", "open_placement"); put("placement_id", next) }
                button("Next step") { put("type", "open_flow_step"); put("flow_action_id", "next"); put("transition", "modal") }
            }
            button("Close") { put("type", "close") }
        }
        placement.nextPlacementId?.let { next -> putJsonObject("flow_steps") { put("next", "pres_$next") } }
    }

    private fun JsonArrayBuilder.text(text: String, plan: Plan? = null) =
        addJsonObject { put("text", text); plan?.let { put("plan", it.vendorId) } }

    private fun JsonArrayBuilder.button(title: String, action: JsonObjectBuilder.() -> Unit) =
        addJsonObject { put("title", title); putJsonObject("action", action) }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) = send(exchange, status, body.toString(), "application/json")

    private fun replyText(exchange: HttpExchange, status: Int, body: String) = send(exchange, status, body, "text/html")

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Serves the catalogue with one live and one expired promo code: `PaywallBackendStub [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = PaywallBackendStub()
            stub.addPromoCode("WELCOME", System.currentTimeMillis() + 30L * 86_400_000, "ann@example.com")
            stub.addPromoCode("SPRING", System.currentTimeMillis() - 86_400_000, "bob@example.com")
            println("Paywall backend stand-in at ${stub.start(args.firstOrNull()?.toInt() ?: 0)} (API key ${stub.apiKey})")
        }
    }
}

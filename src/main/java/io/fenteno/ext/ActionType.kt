package io.fenteno.ext

/** The action kinds of a presentation, named as the backend sends them. */
@Suppress("EnumEntryName")
enum class ActionType {
    close, close_all, login, navigate, open_presentation, open_placement, open_flow_step, promo_code, purchase, restore, web_checkout
}

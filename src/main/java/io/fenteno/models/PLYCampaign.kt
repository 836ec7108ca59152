package io.fenteno.models

/** A campaign the SDK runs: its id names it. */
data class PLYCampaign(val id: String)

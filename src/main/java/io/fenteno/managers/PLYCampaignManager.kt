package io.fenteno.managers

import io.fenteno.models.PLYCampaign

object PLYCampaignManager {
    /** The key a campaign is kept under: its id. */
    @JvmStatic fun keyOf(campaign: PLYCampaign): String = campaign.id
}

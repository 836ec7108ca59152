package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's activities that host the web app (MainActivity, OnFocusActivity,
 * DeepLinkActivity, ShowInformationFromUrlActivity). The bridge also calls it WebAppActivity,
 * HostActivity and BillingHost.
 */
open class WebAppHost : AppCompatActivity()

typealias HostActivity = WebAppHost
typealias BillingHost = WebAppHost

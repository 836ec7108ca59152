package unnamed

import android.content.Context
import com.google.firebase.FirebaseApp

/** Sets Firebase up from the app's google-services values (res/values/firebase.xml) before the SDKs start. */
object SdkInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context) ?: AppLog.warning("[start] Firebase values missing, Firebase not set up")
        }
    }
}

package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** An activity whose back dispatcher is tied to the platform's back-invoked dispatcher (API 33+). */
open class BackActivity : ComponentActivity() {
    companion object {
        /**
         * Hands [dispatcher] the activity's back-invoked dispatcher once the activity is created.
         */
        @JvmStatic
        fun addObserverForBackInvoker(owner: BackActivity, dispatcher: OnBackPressedDispatcher) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_CREATE) {
                    dispatcher.setOnBackInvokedDispatcher(owner.onBackInvokedDispatcher)
                }
            })
        }
    }
}

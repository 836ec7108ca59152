package unnamed

/** A JavaScript interface that other code registers in WebViewFragment.customJsInterfaces; prepared before it is added. */
interface JsInterface {
    fun prepare()
}

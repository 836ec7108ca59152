package unnamed

/** Common [RequestExtras.Key]s with their default values. */
object RequestKeys {
  /** The HTTP method */
  @JvmField
  val METHOD_KEY: RequestExtras.Key<String> = RequestExtras.Key("GET")

  /** Key with [RequestHeaders.EMPTY] as its default. */
  @JvmField
  val DEFAULT_KEY: RequestExtras.Key<RequestHeaders> = RequestExtras.Key(RequestHeaders.EMPTY)

  /** Key without a default value. */
  @JvmField
  val OPTIONAL_KEY: RequestExtras.Key<Any?> = RequestExtras.Key(null)
}

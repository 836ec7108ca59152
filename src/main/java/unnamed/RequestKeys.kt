package unnamed

/** Common [TypedOptions.Key]s with their default values. */
object RequestKeys {
  /** The HTTP method */
  @JvmField
  val METHOD_KEY: TypedOptions.Key<String> = TypedOptions.Key("GET")

  /** Key with [RequestHeaders.EMPTY] as its default. */
  @JvmField
  val HEADERS_KEY: TypedOptions.Key<RequestHeaders> = TypedOptions.Key(RequestHeaders.EMPTY)

  /** Key without a default value. */
  @JvmField
  val OPTIONAL_KEY: TypedOptions.Key<Any?> = TypedOptions.Key(null)
}

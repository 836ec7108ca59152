package unnamed

/** The value made by DefaultValueFactory; it holds nothing. */
class DefaultValue

package unnamed

/** The result made by ResultSupplier; it holds nothing. */
class SupplierResult

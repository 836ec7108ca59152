package unnamed

/** An api that an ApiPredicate is asked about. */
interface B4Api

package unnamed

/** An item that Labeled gives a label to. */
interface Item

package unnamed

/** Scope that suspend health-tracking steps run in. */
interface TaskScope

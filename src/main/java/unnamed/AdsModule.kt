package unnamed

import java.util.concurrent.Executor

/** The ads DI module, reaching the root component's executor through its outer component. */
class AdsModule(@JvmField val outer: Outer) {
    class Outer(@JvmField val root: Root)

    class Root(@JvmField val executor: Executor?)
}

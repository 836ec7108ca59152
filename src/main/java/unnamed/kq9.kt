package unnamed

@xu1(
    c = "kotlinx.coroutines.selects.UnbiasedSelectBuilderImpl\$initSelectResult\$1",
    f = "SelectOld.kt",
    l = [67],
    m = "invokeSuspend",
    v = 1
)
/**
 * create, invoke and invokeSuspend always throw NullPointerException.
 */
internal class kq9 protected constructor() : ty8(0, null), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: nf1): nf1 {
        throw NullPointerException()
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Any?): Any? {
        throw NullPointerException()
    }
}

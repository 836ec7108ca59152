@file:JvmName("ScopeFilters")

package unnamed

/** A scope that a list is filtered in (ContextReducer cases 11 and 12). */
class Scope(val name: String)

/** The items of a list that a scope's filter kept. */
class ScopeMatch(val scope: Scope, val items: List<Any?>)

enum class SequenceOptions { DEFAULT }

/** A copy of [list] to filter, so the list itself stays as it is. */
fun copyOf(options: SequenceOptions, list: List<*>, mutable: Boolean): ArrayList<Any?> = ArrayList(list)

/** The items that pass [predicate], as a match in [scope]; null when none does. */
fun filterWith(scope: Scope, items: List<Any?>, predicate: (Any?) -> Boolean): ScopeMatch? =
    items.filter(predicate).takeIf { it.isNotEmpty() }?.let { ScopeMatch(scope, it) }

/** ContextReducer's filters: 1 keeps the non-null items, 2 those that occur once in [list]. */
class ListPredicate(private val case: Int, private val list: List<*>) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = if (case == 1) item != null else list.count { it == item } == 1
}

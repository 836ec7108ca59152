/*
 * Records registered elements in parallel lists, so position i in names, descriptors, children and
 * optionality describes the same element. Each register call appends exactly one entry to each of
 * those lists and starts the element with an empty child list.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

// Collects the names, descriptors, child lists and optionality of the registered elements
class ElementRegistry(val name: String) {
    var namesArray: List<Any?> = emptyList()
    val names: MutableList<String> = mutableListOf()
    val nameSet: MutableSet<String> = HashSet()
    val descriptors: MutableList<SerialDescriptor> = mutableListOf()
    val children: MutableList<List<Any?>> = mutableListOf()
    val optionality: MutableList<Boolean> = mutableListOf()

    fun register(fieldName: String, descriptor: SerialDescriptor, isOptional: Boolean) {
        // nameSet.add returns false for a name already seen, so require throws
        // IllegalArgumentException before any list is touched, which keeps the lists the same
        // length.
        require(nameSet.add(fieldName)) { "Element with name '$fieldName' is already registered in $name" }
        names.add(fieldName)
        descriptors.add(descriptor)
        children.add(emptyList())
        optionality.add(isOptional)
    }
}

package unnamed

// Applies transform to a mutable copy of the given preferences and returns that copy
internal fun editTransform(transform: suspend (zu5) -> Unit): suspend (sv6) -> zu5 = { preferences ->
    val mutablePreferences = zu5(LinkedHashMap(preferences.a()), false)
    transform(mutablePreferences)
    mutablePreferences
}

package velrato.android.common.extensions

/** The text with its first letter in upper case, e.g. "water" to "Water". */
fun String.toFirstUpperCase(): String = replaceFirstChar { it.uppercaseChar() }

/** A key-like word as a label: underscores as spaces, first letter in upper case, e.g. "kcal" to "Kcal". */
fun String.toDisplayText(): String = replace('_', ' ').toFirstUpperCase()

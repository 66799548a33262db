/*
 * Groups handbook care categories by their parent plant type and names each group. Known type
 * values have Chinese labels and a fixed order; any other non-blank value is its own group under
 * its own text, and a missing value falls into the "other" group.
 */
package com.example.androidemptyproject.data

object CareParentTypeLabels {
    private const val OTHER = "other"

    /** Known types in display order, with their labels. */
    private val LABELS = linkedMapOf(
        "woody" to "木本花卉",
        "foliage" to "观叶植物",
        "orchid" to "兰科植物",
        "succulent" to "多肉植物",
        "bulb" to "球根花卉",
        "fern" to "蕨类植物",
        "annual" to "一二年生草花",
        "vegetable" to "阳台果蔬",
        OTHER to "其他",
    )

    /** For example " Woody " gives "woody", and null or blank gives "other". */
    fun groupKey(value: String?): String =
        value?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: OTHER

    /** The label of a group key or raw type value; unknown values are shown as they are. */
    fun label(key: String?): String {
        val k = groupKey(key)
        return LABELS[k] ?: key!!.trim()
    }

    /** Known keys in their fixed order, then unknown keys alphabetically, "other" last. */
    fun sortKeys(keys: Collection<String>): List<String> {
        val order = LABELS.keys.toList()
        return keys.sortedWith(
            compareBy<String> { if (it == OTHER) 2 else if (it in order) 0 else 1 }
                .thenBy { order.indexOf(it) }
                .thenBy { it }
        )
    }
}

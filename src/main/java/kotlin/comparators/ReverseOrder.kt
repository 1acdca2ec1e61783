package kotlin.comparators

/**
 * A [Comparator] that sorts the elements in the order *opposite* to their [natural ordering][Comparable].
 */
internal object ReverseOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // The arguments are swapped: compare(1, 2) is positive, so 2 sorts before 1.
        return b.compareTo(a)
    }

    /**
     * Returns a comparator that imposes the reverse ordering of this comparator.
     */
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}

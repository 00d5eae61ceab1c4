package apex.jorje.semantic.compiler;

/**
 * A range of package versions, from min to max inclusive, as the host exports them per location.
 */
public final class StructuredVersionRange {
    private final StructuredVersion min;
    private final StructuredVersion max;

    public StructuredVersionRange(StructuredVersion min, StructuredVersion max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Whether version lies in the range, both ends included.
     */
    public boolean contains(StructuredVersion version) {
        return min.compareTo(version) <= 0 && version.compareTo(max) <= 0;
    }

    @Override
    public String toString() {
        return min + "-" + max;
    }
}

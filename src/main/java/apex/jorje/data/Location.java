package apex.jorje.data;

import com.google.common.base.MoreObjects;

/**
 * A place in the source: 1-based line and column of the first character, and the start (inclusive)
 * and end (exclusive) character indexes in the source text. Synthetic locations are in Locations.
 */
public final class Location {
    private final int line;
    private final int column;
    private final int startIndex;
    private final int endIndex;

    public Location(int line, int column, int startIndex, int endIndex) {
        this.line = line;
        this.column = column;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        Location that = (Location) o;
        return line == that.line && column == that.column && startIndex == that.startIndex && endIndex == that.endIndex;
    }

    @Override
    public int hashCode() {
        return ((line * 31 + column) * 31 + startIndex) * 31 + endIndex;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("line", line)
                .add("column", column)
                .add("startIndex", startIndex)
                .add("endIndex", endIndex)
                .toString();
    }
}

/*
 * Syntax nodes for the version part of Package.Version: either a fixed major.minor pair or
 * Request. A caller finds the kind by passing a MatchBlock to match, which calls the case for the
 * node's own class. The private constructor leaves the two nested classes as the only kinds.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * The version in Package.Version.
 */
public abstract class VersionRef extends Node {
    private VersionRef(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(StructuredVersion x);
        R _case(RequestVersion x);
    }

    /** major.minor */
    public static final class StructuredVersion extends VersionRef {
        /**
         * For 1.2, major is 1 and minor is 2.
         */
        public final int major;
        public final int minor;

        public StructuredVersion(Location loc, int major, int minor) {
            super(loc);
            this.major = major;
            this.minor = minor;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Request */
    public static final class RequestVersion extends VersionRef {
        /**
         * Carries no numbers; only its class tells it apart from StructuredVersion.
         */
        public RequestVersion(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}

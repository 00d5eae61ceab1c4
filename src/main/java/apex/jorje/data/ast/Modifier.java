/*
 * Closed set of modifier nodes: one final class per keyword, plus Annotation. A private
 * constructor lets MatchBlock list every kind. Keyword classes carry only their location, so the
 * class alone tells which keyword was written; Annotation alone also has a name and parameters.
 * match dispatches to the overload for the node's own type, so a caller can turn a list of
 * modifiers into results without instanceof checks.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * A modifier keyword or an annotation; PrinterBlocks prints it back.
 */
public abstract class Modifier extends Node {
    /**
     * Private, so only the nested classes here can extend Modifier, keeping MatchBlock's 16 cases
     * complete.
     */
    private Modifier(Location loc) {
        super(loc);
    }

    /**
     * Each subclass implements this as matchBlock._case(this), and overload resolution on the
     * subclass's type picks the case.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Unlike Expr, there is no default adapter here, so every implementation handles all 16 kinds
     * itself.
     */
    public interface MatchBlock<R> {
        R _case(PublicModifier x);
        R _case(PrivateModifier x);
        R _case(ProtectedModifier x);
        R _case(GlobalModifier x);
        R _case(StaticModifier x);
        R _case(FinalModifier x);
        R _case(AbstractModifier x);
        R _case(VirtualModifier x);
        R _case(OverrideModifier x);
        R _case(TransientModifier x);
        R _case(TestMethodModifier x);
        R _case(WebServiceModifier x);
        R _case(WithSharingModifier x);
        R _case(WithoutSharingModifier x);
        R _case(InheritedSharingModifier x);
        R _case(Annotation x);
    }

    /** public */
    public static final class PublicModifier extends Modifier {
        /**
         * Keyword modifiers have no fields; the class says which keyword was written and the
         * location says where.
         */
        public PublicModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** private */
    public static final class PrivateModifier extends Modifier {
        public PrivateModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** protected */
    public static final class ProtectedModifier extends Modifier {
        public ProtectedModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** global */
    public static final class GlobalModifier extends Modifier {
        public GlobalModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** static */
    public static final class StaticModifier extends Modifier {
        public StaticModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** final */
    public static final class FinalModifier extends Modifier {
        public FinalModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** abstract */
    public static final class AbstractModifier extends Modifier {
        public AbstractModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** virtual */
    public static final class VirtualModifier extends Modifier {
        public VirtualModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** override */
    public static final class OverrideModifier extends Modifier {
        public OverrideModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** transient */
    public static final class TransientModifier extends Modifier {
        public TransientModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** testMethod */
    public static final class TestMethodModifier extends Modifier {
        public TestMethodModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** webService */
    public static final class WebServiceModifier extends Modifier {
        public WebServiceModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** with sharing */
    public static final class WithSharingModifier extends Modifier {
        /**
         * A two-word keyword still gets a single node, so "with sharing" is one modifier, not two.
         */
        public WithSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** without sharing */
    public static final class WithoutSharingModifier extends Modifier {
        public WithoutSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** inherited sharing */
    public static final class InheritedSharingModifier extends Modifier {
        public InheritedSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** @name or @name(parameters) */
    public static final class Annotation extends Modifier {
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            super(loc);
            this.name = name;
            this.parameters = parameters;
        }

        /**
         * Since Annotation is a Modifier, annotations and keywords share the same List<Modifier>
         * in declarations such as MethodDecl.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}

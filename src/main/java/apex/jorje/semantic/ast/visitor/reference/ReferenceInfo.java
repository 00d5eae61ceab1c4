/*
 * An immutable value that records how a reference was made: the variable, the DML operation,
 * whether it went through a foreign key, and the isLast flag. Instances are made only through
 * Builder. Fields left unset on the builder stay null or false. The package-private constants each
 * set only a DML operation, and empty() returns one shared instance with every field unset.
 * Equality and hashing use all four fields, so infos built with the same values are
 * interchangeable as map or set keys.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.common.base.ObjectHash;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public class ReferenceInfo {
    /**
     * These presets each carry only a DML operation, so each one equals any info built with that
     * operation and nothing else set.
     */
    static final ReferenceInfo DELETE =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.DELETE).build();
    static final ReferenceInfo INSERT =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.INSERT).build();
    static final ReferenceInfo MERGE =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.MERGE).build();
    static final ReferenceInfo UNDELETE =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.UNDELETE).build();
    static final ReferenceInfo UPDATE =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.UPDATE).build();
    static final ReferenceInfo UPSERT =
            ReferenceInfo.builder().setDmlOperation(DmlOperation.UPSERT).build();

    /**
     * This all-default instance is shared by every call to empty(), so no new object is made per
     * call.
     */
    private static final ReferenceInfo EMPTY = ReferenceInfo.builder().build();

    private final Variable variable;
    private final DmlOperation dmlOperation;
    private final boolean referencedViaForeignKey;
    private final boolean isLast;

    /**
     * The builder's fields are copied when build() runs, so changing or reusing the builder
     * afterwards does not affect infos already built.
     */
    private ReferenceInfo(Builder builder) {
        this.variable = builder.variable;
        this.dmlOperation = builder.dmlOperation;
        this.referencedViaForeignKey = builder.referencedViaForeignKey;
        this.isLast = builder.isLast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ReferenceInfo empty() {
        return EMPTY;
    }

    public Variable getVariable() {
        return variable;
    }

    public boolean isLast() {
        return isLast;
    }

    public boolean isReferencedViaForeignKey() {
        return referencedViaForeignKey;
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, which keeps equal infos in the same
        // hash bucket.
        return ObjectHash.hash(variable, dmlOperation, referencedViaForeignKey, isLast);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        ReferenceInfo that = (ReferenceInfo) o;
        // The enum is compared by identity. The booleans are boxed for Objects.equals, which gives
        // the same result as comparing them with ==.
        return Objects.equals(variable, that.variable)
                && dmlOperation == that.dmlOperation
                && Objects.equals(referencedViaForeignKey, that.referencedViaForeignKey)
                && Objects.equals(isLast, that.isLast);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("variable", variable)
                .add("dmlOperation", dmlOperation)
                .add("referencedViaForeignKey", referencedViaForeignKey)
                .add("isLast", isLast)
                .toString();
    }

    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    /**
     * The builder is mutable and each setter returns it for chaining. A builder can call build()
     * repeatedly, and each call yields a separate snapshot of its current values.
     */
    public static class Builder {
        private Variable variable;
        private DmlOperation dmlOperation;
        private boolean referencedViaForeignKey;
        private boolean isLast;

        private Builder() {
        }

        public ReferenceInfo build() {
            return new ReferenceInfo(this);
        }

        public Builder setDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperation = dmlOperation;
            return this;
        }

        public Builder setVariable(Variable variable) {
            this.variable = variable;
            return this;
        }

        public Builder setLast(boolean last) {
            this.isLast = last;
            return this;
        }

        public Builder setReferencedViaForeignKey(boolean referencedViaForeignKey) {
            this.referencedViaForeignKey = referencedViaForeignKey;
            return this;
        }
    }
}

/*
 * Holds the result of compiling one type: its TypeInfo, the generated bytes, a BitSet of lines,
 * optional trigger details, and the outputs of its inner types keyed by bytecode name. Instances
 * come only from the nested Builder, which gathers these values through chained setters; build()
 * then hands them to an object that has no setters. addInnerType asserts that an inner output has
 * no inner outputs of its own, so nesting stays one level deep.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreMaps;

import java.util.BitSet;
import java.util.Map;
import java.util.Set;

public class CompilationOutput {
    private final TypeInfo type;
    /**
     * This stays null unless setTriggerInfo was called on the builder.
     */
    private final ExtendedTriggerInfo triggerInfo;
    private final byte[] bytes;
    private final Map<String, CompilationOutput> innerOutputs;
    private final BitSet lines;

    private CompilationOutput(Builder builder) {
        this.type = builder.type;
        this.triggerInfo = builder.triggerInfo;
        this.bytes = builder.bytes;
        // The builder's map is passed through MoreMaps.toEmptyMap rather than stored directly.
        this.innerOutputs = MoreMaps.toEmptyMap(builder.innerOutputs);
        this.lines = builder.lines;

    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        // The array itself is returned, not a copy, so changes made by a caller are seen by every
        // holder of this output.
        return bytes;
    }

    @SfdcCalled
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    @SfdcCalled
    public BitSet getLines() {
        // The same mutable BitSet passed to setLines is returned, so it is shared rather than
        // copied.
        return lines;
    }

    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("innerOutputs", innerOutputs)
            .toString();
    }

    /**
     * Pairs the SObject type a trigger targets with its set of usages. The private constructor
     * means it is only created through Builder.setTriggerInfo, and the usages set is stored as
     * given.
     */
    public static class ExtendedTriggerInfo {
        private final SObjectTypeInfo entityTypeInfo;
        private final Set<TriggerUsage> usages;

        private ExtendedTriggerInfo(SObjectTypeInfo entityTypeInfo, Set<TriggerUsage> usages) {
            this.entityTypeInfo = entityTypeInfo;
            this.usages = usages;
        }

        @SfdcCalled
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        @SfdcCalled
        public Set<TriggerUsage> getUsages() {
            return usages;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("target", entityTypeInfo)
                .add("usages", usages)
                .toString();
        }
    }

    public static class Builder {
        private final TypeInfo type;
        private final Map<String, CompilationOutput> innerOutputs;
        private ExtendedTriggerInfo triggerInfo;
        private byte[] bytes;
        private BitSet lines;

        private Builder(TypeInfo type) {
            this.type = type;
            this.innerOutputs = MoreMaps.newCaseInsensitiveMap();
        }

        /**
         * build() can be called repeatedly; each result shares the builder's bytes array and
         * BitSet references.
         */
        public CompilationOutput build() {
            return new CompilationOutput(this);
        }

        public Builder addInnerType(Compilation innerType) {
            // The entry is keyed by the inner type's bytecode name, so a later inner type whose
            // name matches under the map's key comparison replaces the earlier one.
            innerOutputs.put(innerType.getOutput().getType().getBytecodeName(), innerType.getOutput());
            // This check only runs with assertions enabled, and it runs after the put, so the
            // offending entry is already stored when it fails.
            assert innerType.getOutput().getInnerOutputs().isEmpty() : "inner type cannot have inner types";
            return this;
        }

        public Builder setTriggerInfo(SObjectTypeInfo entityTypeInfo, Set<TriggerUsage> usages) {
            this.triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setLines(BitSet lines) {
            this.lines = lines;
            return this;
        }
    }
}

/*
 * Builds flow interview types. Build derives the Apex and bytecode names from the namespace and
 * flow name, then fixes the kind, global modifiers and methods, and lets setResolvedDefaults fill
 * the rest. Because those values are set before the defaults, the defaults never replace them.
 * Parents stay Object unless the caller sets them.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.FlowInterviewMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The type of a flow interview, Flow.Interview.name, built by the host's SymbolProvider. Its names
 * come from the namespace (set first) and the flow name; it has the built-in start() method.
 */
public class FlowInterviewTypeInfo extends AbstractTypeInfo {

    private FlowInterviewTypeInfo(Builder builder) {
        super(builder);
    }

    @SfdcCalled
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, FlowInterviewTypeInfo> {
        private String flowName;

        private Builder() {}

        public Builder setFlowName(String flowName) {
            this.flowName = flowName;
            return this;
        }

        @Override
        public FlowInterviewTypeInfo build() {
            // Checked only when Java assertions are enabled. Otherwise a missing flow name reaches
            // the name factory unchecked.
            assert flowName != null : "flow name must be defined";
            // Reads the namespace the caller set. A namespace set after build has no effect on
            // these names.
            setApexName(DynamicTypeNameFactory.createFlowInterviewApexName(getNamespace(), flowName));
            setBytecodeName(DynamicTypeNameFactory.createFlowInterviewBytecodeName(getNamespace(), flowName));
            setBasicType(BasicType.FLOW_INTERVIEW);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.ONLY_GLOBAL);
            setMethods(FlowInterviewMethods.methods());
            // Must come after the setters above, because it only fills values that are still null.
            setResolvedDefaults();
            return new FlowInterviewTypeInfo(this);
        }
    }
}

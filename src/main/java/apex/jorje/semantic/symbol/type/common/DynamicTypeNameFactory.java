/*
 * Builds dotted Apex names and slash-separated bytecode names for VF component and flow interview
 * types from an optional namespace and a type name. Each builder adds the namespace, in its
 * lower-case form, only when Namespace.isEmptyOrNull is false, so a name without a namespace has
 * one segment fewer.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;

import java.util.StringJoiner;

public class DynamicTypeNameFactory {
    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";
    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent";

    public static String createVfComponentApexName(Namespace namespace, String name) {
        StringJoiner joiner = new StringJoiner(".");
        joiner.add(Namespaces.VF_COMPONENT.toString());
        if (!Namespace.isEmptyOrNull(namespace)) {
            joiner.add(namespace.getNameLower());
        }
        joiner.add(name);
        return joiner.toString();
    }

    /**
     * With namespace abc and name MyFlow this gives the FLOW namespace text followed by
     * .Interview.abc.MyFlow; the name keeps its case.
     */
    public static String createFlowInterviewApexName(Namespace namespace, String name) {
        StringJoiner joiner = new StringJoiner(".");
        joiner.add(Namespaces.FLOW.toString());
        joiner.add(INTERVIEW);
        if (!Namespace.isEmptyOrNull(namespace)) {
            joiner.add(namespace.getNameLower());
        }
        joiner.add(name);
        return joiner.toString();
    }

    /**
     * Unlike the Apex name, the bytecode name starts with the VF_COMPONENT path prefix and
     * lower-cases the type name, so MyComp becomes mycomp.
     */
    public static String createVfComponentBytecodeName(Namespace namespace, String name) {
        StringJoiner joiner = new StringJoiner("/");
        joiner.add(VF_COMPONENT);
        joiner.add(Namespaces.VF_COMPONENT.toString());
        if (!Namespace.isEmptyOrNull(namespace)) {
            joiner.add(namespace.getNameLower());
        }
        joiner.add(name.toLowerCase());
        return joiner.toString();
    }

    public static String createFlowInterviewBytecodeName(Namespace namespace, String name) {
        StringJoiner joiner = new StringJoiner("/");
        joiner.add(Namespaces.FLOW.toString());
        joiner.add(INTERVIEW);
        if (!Namespace.isEmptyOrNull(namespace)) {
            joiner.add(namespace.getNameLower());
        }
        // Flow bytecode names keep the name's case but gain the dynamic_ prefix, giving the FLOW
        // text then /Interview/abc/dynamic_MyFlow.
        joiner.add(DYNAMIC + name);
        return joiner.toString();
    }
}

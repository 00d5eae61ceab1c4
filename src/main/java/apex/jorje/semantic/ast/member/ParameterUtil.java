/*
 * Builds Parameter lists from different sources: bare type lists, either named or unnamed, parsed
 * parameter references, or existing parameters rebound to another defining type. Each method
 * returns an immutable list that keeps the input order.
 */
package apex.jorje.semantic.ast.member;

import apex.common.base.WeakStringInterner;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.ParameterRefs;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

public class ParameterUtil {

  private ParameterUtil() {}

  /**
   * Names are positional, so the types (String, Integer) yield parameters arg0 and arg1; each name
   * passes through the interner.
   */
  public static List<Parameter> toNamed(TypeInfo definingType, List<TypeInfo> parameterTypes) {
    ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
    for (int i = 0; i < parameterTypes.size(); i++) {
      builder.add(
          Parameter.builder()
              .setDefiningType(definingType)
              .setName(WeakStringInterner.get().intern("arg" + i))
              .setType(parameterTypes.get(i))
              .build());
    }
    return builder.build();
  }

  /**
   * These parameters carry only a type and a defining type, with no name or modifiers.
   */
  public static List<Parameter> toHidden(TypeInfo definingType, List<TypeInfo> parameterTypes) {
    return parameterTypes
        .stream()
        .map(
            parameterType ->
                Parameter.builder().setType(parameterType).setDefiningType(definingType).build())
        .collect(MoreLists.toImmutableList(parameterTypes.size()));
  }

  /**
   * References that fail isValidParameterRef are dropped, so the result can be shorter than the
   * input, whose size serves only as a capacity hint. Each kept parameter gets its own modifier
   * group, holding the EXPLICIT_STATEMENT_EXECUTED marker plus the written modifiers, located at
   * its name.
   */
  public static List<Parameter> toParameter(
      TypeInfo definingType, List<ParameterRef> parameters) {
    return parameters
        .stream()
        .filter(ParameterRefs::isValidParameterRef)
        .map(
            parameter ->
                Parameter.builder()
                    .setDefiningType(definingType)
                    .setType(parameter.getType())
                    .setName(parameter.getName())
                    .setModifiers(
                        ModifierGroup.builder()
                            .setLoc(parameter.getName().getLoc())
                            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                            .addAstModifiers(parameter.getModifiers())
                            .build())
                    .build())
        .collect(MoreLists.toImmutableList(parameters.size()));
  }

  /**
   * Creates new parameters with the same type, name and modifiers, bound to the given defining
   * type.
   */
  public static List<Parameter> copy(TypeInfo definingType, List<Parameter> parameters) {
    return parameters
        .stream()
        .map(
            parameter ->
                Parameter.builder()
                    .setDefiningType(definingType)
                    .setType(parameter.getType())
                    .setName(parameter.getName())
                    .setModifiers(parameter.getModifierInfo())
                    .build())
        .collect(MoreLists.toImmutableList(parameters.size()));
  }
}

/*
 * Builds static lookup maps of predefined types when the class is initialized, by reflecting over
 * the public fields of TypeInfos, WrapperTypeInfos, AnnotationTypeInfos and ModifierTypeInfos.
 * Each map is keyed by bytecode or Apex name in a map from MoreMaps.newCaseInsensitiveMap and then
 * frozen. Any failure reading a field is rethrown as UnhandledException, which aborts
 * initialization of this class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.exception.UnhandledException;

import com.google.common.collect.MoreMaps;

import java.lang.reflect.Field;
import java.util.Map;

public final class TypeInfoTables {
  public static final Map<String, TypeInfo> TYPES_BY_BYTECODE_NAME;
  public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME;
  public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES;
  public static final Map<String, ModifierTypeInfo> MODIFIER_TYPES;
  public static final Map<String, TypeInfo> WRAPPER_TYPES;

  static {
      Field[] fields = TypeInfos.class.getFields();

      Map<String, TypeInfo> bytecodeNameBuilder = MoreMaps.newCaseInsensitiveMap();
      Map<String, TypeInfo> apexNameBuilder = MoreMaps.newCaseInsensitiveMap();

      for (Field field : fields) {
          // Only fields whose declared type is a TypeInfo subtype are read. getFields returns
          // public fields in no fixed order, so when two fields share a key, the one visited last
          // wins.
          if (TypeInfo.class.isAssignableFrom(field.getType())) {
              try {
                  // An instance field of a matching type would throw on get(null), which ends in
                  // UnhandledException.
                  TypeInfo type = (TypeInfo) field.get(null /*null for static fields*/);
                  bytecodeNameBuilder.put(type.getBytecodeName(), type);
                  apexNameBuilder.put(type.getApexName(), type);
              } catch (Exception x) {
                  throw new UnhandledException("Error in table initialization", x);
              }
          }
      }
      // These puts come after the reflective pass, so the two keys replace any entries collected
      // from fields.
      bytecodeNameBuilder.put("void", TypeInfos.VOID);
      bytecodeNameBuilder.put("system.id", TypeInfos.VOID);

      TYPES_BY_BYTECODE_NAME = MoreMaps.toImmutableMap(bytecodeNameBuilder);
      TYPES_BY_APEX_NAME = MoreMaps.toImmutableMap(apexNameBuilder);
      WRAPPER_TYPES = bytecodeNameMap(WrapperTypeInfos.class, TypeInfo.class);
      ANNOTATION_TYPES = apexNameMap(AnnotationTypeInfos.class, ModifierOrAnnotationTypeInfo.class);
      MODIFIER_TYPES = apexNameMap(ModifierTypeInfos.class, ModifierTypeInfo.class);
  }

  private TypeInfoTables() {}

    /**
     * Same as the Apex-name helper below, but keyed by bytecode name; the reflection and
     * duplicate-key rules match those in the static block.
     */
    public static <T extends TypeInfo> Map<String, T> bytecodeNameMap(
            Class<?> clazz, Class<T> assignable) {
        Field[] fields = clazz.getFields();
        Map<String, T> builder = MoreMaps.newCaseInsensitiveMap();

        for (Field field : fields) {
            if (assignable.isAssignableFrom(field.getType())) {
                try {
                    T type = assignable.cast(field.get(null /*null for static fields*/));
                    builder.put(type.getBytecodeName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }

        return MoreMaps.toImmutableMap(builder);
    }

    private static <T extends TypeInfo> Map<String, T> apexNameMap(
            Class<?> clazz, Class<T> assignable) {
        Field[] fields = clazz.getFields();
        Map<String, T> builder = MoreMaps.newCaseInsensitiveMap();

        for (Field field : fields) {
            if (assignable.isAssignableFrom(field.getType())) {
                try {
                    T type = assignable.cast(field.get(null /*null for static fields*/));
                    builder.put(type.getApexName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }

        return MoreMaps.toImmutableMap(builder);
    }
}

/*
 * Builds DynamicFieldInfo descriptors for fields whose reads and writes are compiled into emitted
 * instructions and method calls rather than plain field access. Each static method fills the same
 * builder with a defining type, a type, modifiers and a name. It then attaches a load emitter, a
 * lambda that receives the emitter, the built field info and a context and writes instructions
 * wherever the field is read. Only createVfProperty and createFlowProperty also attach a store
 * emitter; every other method here sets a load emitter alone.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ComponentEmitMethods;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.bcl.SObjectDynamicEmitMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

@SfdcCalled
public final class DynamicFieldInfoFactory {
    /**
     * Property whose value comes from a component getter keyed by two strings. The load pushes
     * propertyName and then the field's own name before calling the getter chosen for this info.
     * isAllowedInVfExpressions is recorded on the field, and createExpressionsTable in
     * DynamicFieldTables later checks it to accept or reject the field.
     */
    @SfdcCalled
    public static DynamicFieldInfo createVfProperty(
        TypeInfo definingType,
        TypeInfo type,
        ModifierGroup modifiers,
        String propertyName,
        String name,
        boolean isAllowedInVfExpressions) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(modifiers)
            .setName(name)
            .isAllowedInVfExpressions(isAllowedInVfExpressions)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    // Order matters: propertyName lies below the field name on the stack, so
                    // swapping these two pushes would swap the getter's arguments.
                    emitter.push(context.loc, propertyName);
                    emitter.push(context.loc, info.getName());
                    emitter.emit(
                        context.loc,
                        ComponentEmitMethods.vfPropGetter(info));
                })
            .setStoreEmitter(
                (emitter, info, context) -> {
                    // SWAP exchanges the two values already on the operand stack before the name
                    // is pushed; the store path passes only the field name, not propertyName, to
                    // the setter.
                    emitter.emit(context.loc, Opcodes.SWAP);
                    emitter.push(context.loc, info.getName());
                    emitter.emit(
                        context.loc,
                        ComponentEmitMethods.vfPropSetter(info));
                })
            .build();
    }

    /**
     * Flow-interview property: neither path pushes any string, so the getter and setter chosen
     * from this info work only on operands already on the stack. Both calls are tagged
     * Locations.NONE, while the store's SWAP uses the context location.
     */
    @SfdcCalled
    public static DynamicFieldInfo createFlowProperty(
        TypeInfo definingType,
        TypeInfo type,
        ModifierGroup modifiers,
        String name) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(modifiers)
            .setName(name)
            .setLoadEmitter(
                (emitter, info, context) ->
                    emitter.emit(
                        Locations.NONE,
                        ComponentEmitMethods.flowInterviewPropGetter(info)))
            .setStoreEmitter((emitter, info, context) -> {
                // Exchanges the two topmost stack values before the setter call consumes them.
                emitter.emit(context.loc, Opcodes.SWAP);
                emitter.emit(
                    Locations.NONE,
                    ComponentEmitMethods.flowInterviewPropSetter(info));
            })
            .build();
    }

    /**
     * Global static field whose load pushes the captured entityReference and calls
     * GET_SOBJECT_TYPE. createSObjectTypeDescribeResult repeats these two steps and then goes
     * further.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribe(
        TypeInfo definingType,
        TypeInfo type,
        String name,
        String entityReference) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.GLOBAL_STATIC)
            .setName(name)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    emitter.push(context.loc, entityReference);
                    emitter.emit(context.loc, DatabaseEmitMethods.GET_SOBJECT_TYPE);
                })
            .build();
    }

    /**
     * Global static field whose load emitter is NOOP, so a read adds no instructions of its own,
     * and no store emitter is set.
     */
    @SfdcCalled
    public static DynamicFieldInfo createNoValidationOrCodeGenNeededField(
        TypeInfo definingType,
        TypeInfo type,
        String name) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.GLOBAL_STATIC)
            .setName(name)
            .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
            .build();
    }

    /**
     * Unlike the other describe methods, this one takes caller-chosen modifiers. Its load pushes
     * entityName, entityFieldName and entityFieldNamespace, in that order, as the operands of
     * GET_APEX_FIELD_TOKEN, and every instruction is tagged Locations.NONE instead of context.loc.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectFieldDescribe(
        TypeInfo definingType,
        TypeInfo type,
        ModifierGroup modifiers,
        String name,
        String entityName,
        String entityFieldName,
        String entityFieldNamespace) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(modifiers)
            .setName(name)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    emitter.push(Locations.NONE, entityName);
                    emitter.push(Locations.NONE, entityFieldName);
                    emitter.push(Locations.NONE, entityFieldNamespace);
                    emitter.emit(
                        Locations.NONE,
                        DatabaseEmitMethods.GET_APEX_FIELD_TOKEN);
                })
            .build();
    }

    /**
     * Extends the load of createSObjectTypeDescribe: after GET_SOBJECT_TYPE it casts the result
     * and calls GET_TYPE_DESCRIBE on it, so the field yields what GET_TYPE_DESCRIBE returns rather
     * than what GET_SOBJECT_TYPE returns.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribeResult(
        TypeInfo definingType,
        TypeInfo type,
        String name,
        String entityReference) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.GLOBAL_STATIC)
            .setName(name)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    emitter.push(context.loc, entityReference);
                    emitter.emit(context.loc, DatabaseEmitMethods.GET_SOBJECT_TYPE);
                    // CHECKCAST narrows the static type of the returned reference to
                    // SCHEMA_SOBJECT_TYPE so the JVM verifier accepts the following call. At run
                    // time it throws ClassCastException if the value is some other type.
                    emitter.emitType(context.loc, Opcodes.CHECKCAST, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
                    emitter.emit(context.loc, SObjectDynamicEmitMethods.GET_TYPE_DESCRIBE);
                })
            .build();
    }

    /**
     * Fixed name "fields" with ONLY_GLOBAL modifiers. The load pushes nothing and emits
     * GET_FIELDS, so it consumes whatever value is already on the stack when the field is read.
     */
    @SfdcCalled
    public static DynamicFieldInfo createDescribeResultFields(TypeInfo definingType, TypeInfo type) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName("fields")
            .setLoadEmitter((emitter, info, context) -> emitter.emit(context.loc, SObjectDynamicEmitMethods.GET_FIELDS))
            .build();
    }

    /**
     * Same shape as createDescribeResultFields, but named "fieldsets" and emitting GET_FIELD_SETS.
     */
    @SfdcCalled
    public static DynamicFieldInfo createDescribeResultFieldSets(TypeInfo definingType, TypeInfo type) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName("fieldsets")
            .setLoadEmitter(
                (emitter, info, context) ->
                    emitter.emit(
                        context.loc,
                        SObjectDynamicEmitMethods.GET_FIELD_SETS))
            .build();
    }

    /**
     * fieldName serves both as the field's name and as the string constant pushed at load.
     * GET_FIELD_TYPE is emitted right after that push, and GET_FIELD_DESCRIBE then operates on its
     * result.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSchemaSObjectTypeFieldDescribe(
        TypeInfo definingType,
        TypeInfo type,
        String fieldName) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName(fieldName)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    emitter.push(context.loc, fieldName);
                    emitter.emit(context.loc, SObjectDynamicEmitMethods.GET_FIELD_TYPE);
                    emitter.emit(context.loc, SObjectDynamicEmitMethods.GET_FIELD_DESCRIBE);
                })
            .build();
    }

    /**
     * Like createSchemaSObjectTypeFieldDescribe, but it stops after GET_FIELD_SET_TYPE with no
     * describe call.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSchemaSObjectTypeFieldSetDescribe(
        TypeInfo definingType,
        TypeInfo type,
        String fieldName) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName(fieldName)
            .setLoadEmitter(
                (emitter, info, context) -> {
                    emitter.push(context.loc, fieldName);
                    emitter.emit(context.loc, SObjectDynamicEmitMethods.GET_FIELD_SET_TYPE);
                })
            .build();
    }

    /**
     * Field whose value is its own name: the load only pushes fieldName as a string constant and
     * calls nothing, so a field created with "abc" evaluates to "abc".
     */
    @SfdcCalled
    public static DynamicFieldInfo createNameField(TypeInfo definingType, TypeInfo type, String fieldName) {
        return DynamicFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName(fieldName)
            .setLoadEmitter((emitter, info, context) -> emitter.push(context.loc, fieldName))
            .build();
    }
}

/*
 * Declares the queries the semantic compiler puts to its host about permissions, namespaces,
 * packages, tests and whether named resources exist. Every member but the last answers with a
 * boolean, so an implementation decides each check on its own. The interface imposes no call order
 * and no shared state. Three members have default bodies that return false, so an implementation
 * that does not override them reports those capabilities as off.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public interface AccessEvaluator {
    boolean hasPermission(PlaceholderOrgPerm perm);

    boolean hasPermissionForPermGuard(Namespace namespace, String permGuard);

    boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    boolean hasInternalSfdc();

    boolean isTrustedApplication(TypeInfo type);

    boolean isReservedNamespace(Namespace namespace);

    /**
     * Overload of the one-argument check with an extra strict flag; what the flag changes is left
     * to the implementation.
     */
    @SfdcCalled
    boolean isReservedNamespace(Namespace namespace, boolean strict);

    boolean isAccessibleSystemNamespace(Namespace namespace);

    boolean isAccessibleOrTrustedNamespace(Namespace namespace);

    boolean isNamespaceGuardNamespace(Namespace namespace);

    boolean isRunningTests();

    boolean isReallyRunningTests();

    boolean isSfdc();

    boolean hasApexParameterizedTypes();

    boolean isValidPackageVersion(Namespace namespace, StructuredVersion version);

    boolean isManagedPackageInstalled(Namespace namespace);

    boolean isSetupEntityVisibleToType(SObjectTypeInfo setupEntity, TypeInfo type);

    boolean hasConnectDeserializer(TypeInfo type);

    boolean hasRemoteAction(TypeInfo type);

    boolean hasRemoteActionPerm();

    boolean isGlobalComponent(TypeInfo type);

    default boolean hasPersonAccountApiAvailable() {
        return false;
    }

    boolean useTestValueForAnonymousScriptLengthLimit();

    boolean isSecondGenerationPackagingNamespace(Namespace namespace);

    default boolean allowIdentifiersInSwitch() {
        return false;
    }

    boolean hasNamespaceGuardedAccess(Namespace namespace, String name);

    boolean doesLightningWebComponentExist(String name);

    default boolean isHammer() {
        return false;
    }

    boolean doesStaticResourceExist(String name);

    /**
     * Unlike every other member this returns a list of strings, so callers get zero or more
     * results for the method and capability instead of a single yes or no.
     */
    List<String> validateTypeWithCapabilityMetadata(MethodInfo method, String capability);
}

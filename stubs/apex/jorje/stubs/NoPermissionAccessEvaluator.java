/*
 * Every argument is ignored, so the answers never depend on the type, namespace or name passed,
 * and no state is kept between calls.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Stands in for the org's AccessEvaluator: an org without special permissions, not the vendor's
 * own, not running tests, with no managed packages, reserved namespaces, components, static
 * resources or capabilities. Every question answers false; the capability check lists nothing.
 */
public class NoPermissionAccessEvaluator implements AccessEvaluator {
    @Override public boolean hasPermission(PlaceholderOrgPerm perm) { return false; }
    @Override public boolean hasPermissionForPermGuard(Namespace namespace, String permGuard) { return false; }
    @Override public boolean hasPrivateApi() { return false; }
    @Override public boolean hasLocalizedTranslation() { return false; }
    @Override public boolean hasInternalSfdc() { return false; }
    @Override public boolean isTrustedApplication(TypeInfo type) { return false; }
    @Override public boolean isReservedNamespace(Namespace namespace) { return false; }
    @Override public boolean isReservedNamespace(Namespace namespace, boolean strict) { return false; }
    @Override public boolean isAccessibleSystemNamespace(Namespace namespace) { return false; }
    @Override public boolean isAccessibleOrTrustedNamespace(Namespace namespace) { return false; }
    @Override public boolean isNamespaceGuardNamespace(Namespace namespace) { return false; }
    @Override public boolean isRunningTests() { return false; }
    @Override public boolean isReallyRunningTests() { return false; }
    @Override public boolean isSfdc() { return false; }
    @Override public boolean hasApexParameterizedTypes() { return false; }
    @Override public boolean isValidPackageVersion(Namespace namespace, StructuredVersion version) { return false; }
    @Override public boolean isManagedPackageInstalled(Namespace namespace) { return false; }
    @Override public boolean isSetupEntityVisibleToType(SObjectTypeInfo setupEntity, TypeInfo type) { return false; }
    @Override public boolean hasConnectDeserializer(TypeInfo type) { return false; }
    @Override public boolean hasRemoteAction(TypeInfo type) { return false; }
    @Override public boolean hasRemoteActionPerm() { return false; }
    @Override public boolean isGlobalComponent(TypeInfo type) { return false; }
    @Override public boolean useTestValueForAnonymousScriptLengthLimit() { return false; }
    @Override public boolean isSecondGenerationPackagingNamespace(Namespace namespace) { return false; }
    @Override public boolean hasNamespaceGuardedAccess(Namespace namespace, String name) { return false; }
    @Override public boolean doesLightningWebComponentExist(String name) { return false; }
    @Override public boolean doesStaticResourceExist(String name) { return false; }
    @Override public List<String> validateTypeWithCapabilityMetadata(MethodInfo method, String capability) { return ImmutableList.of(); }
}

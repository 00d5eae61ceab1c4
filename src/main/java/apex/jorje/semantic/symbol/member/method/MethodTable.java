/*
 * Defines the contract of a method table. Methods are added with or without a duplicate check, and
 * the table is then resolved. After that, methods are found by exact signature or by approximate
 * name-and-argument lookup in a lookup mode, or listed by kind: constructors, statics or instance
 * methods.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;
import java.util.List;

public interface MethodTable {

	/**
	 * Looks up the method that best matches the given name and parameter
	 * types, using the given lookup mode.
	 */
	Result<MethodInfo> getApproximate(TypeInfo referencingType, String methodName, List<TypeInfo> parametersTypes, MethodLookupMode mode);

	MethodInfo get(Signature signature);

	MethodInfo remove(Signature signature);

	Result<Void> addNoDuplicatesAllowed(MethodInfo method);

	Result<Void> addDuplicatesAllowed(MethodInfo method);

	/**
	 * Callers use the returned table; MultipleMethodTable returns itself after resolving both of
	 * its halves.
	 */
	MethodTable resolve();

	boolean isResolved();

	Collection<MethodInfo> all();

    Collection<MethodInfo> getConstructors();

    Collection<MethodInfo> getUserConstructors();

    Collection<MethodInfo> getSystemConstructors();

    boolean hasConstructors();

    Collection<MethodInfo> getStatics();

    Collection<MethodInfo> getInstance();

    Collection<MethodInfo> getStaticsAndInstance();

}

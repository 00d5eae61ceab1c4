package apex.jorje.semantic.symbol.member.method;

import apex.common.base.WeakStringInterner;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds Java-level method names that encode the return and parameter types, so overloads that
 * differ only in fast-call types get distinct names. Punctuation in type names becomes a "$$"
 * escape.
 */
public class MethodNameMangler {
	private static final String TYPE_REFERENCE = "$$d";
	private static final String COMMA = "$$c";
	private static final String LEFT_ANGLE = "$$l";
	private static final String RIGHT_ANGLE = "$$r";
	private static final String COLON = "$$o";

	/**
	 * Mangles the name of the type. Type arguments are only included for maps
	 * and collections; other generic types are mangled as their root type.
	 */	
	static String mangleOnlyListSetMap(final TypeInfo type) {
		if (type.getTypeArguments().isEmpty()) {
			return mangle(type.getApexName(), 0);
		}

		String mangledApexName = mangle(GenericTypeInfoUtil.getRootType(type).getApexName(), 0);
		if (!CollectionTypeInfoUtil.isMapOrCollection(type)) {
			return mangledApexName;
		}

		// Arguments recurse with the same rule. For example, root name "List" with argument "Foo"
		// gives "List$$lFoo$$r".
		return type.getTypeArguments().stream()
				.map(MethodNameMangler::mangleOnlyListSetMap)
				.collect(Collectors.joining(COMMA, mangledApexName + LEFT_ANGLE, RIGHT_ANGLE));
	}

	static String mangleAnyType(final TypeInfo type, Namespace targetNamespace) {
		if (type.getTypeArguments().isEmpty()) {
			return mangle(type.getApexName(), getNamespaceLength(type, targetNamespace));
		}

		// Unlike mangleOnlyListSetMap, every generic type keeps its type arguments here.
		String mangledTypeName = mangle(GenericTypeInfoUtil.getRootType(type).getApexName(), getNamespaceLength(type, targetNamespace));
		return type.getTypeArguments().stream()
				.map(t -> mangleAnyType(t, targetNamespace))
				.collect(Collectors.joining(COMMA, mangledTypeName + LEFT_ANGLE, RIGHT_ANGLE));
	}

	/**
	 * Returns how many leading characters (the namespace and its separator)
	 * to skip from the type's name. This only applies to source based apex
	 * object types whose namespace is the target namespace or System;
	 * otherwise the full name is kept.
	 */
	private static int getNamespaceLength(final TypeInfo type, Namespace targetNamespace) {
		if (!Namespace.equals(type.getNamespace(), targetNamespace) && !Namespace.equals(type.getNamespace(), Namespaces.SYSTEM)) {
			return 0;
		}

		// The skip assumes the Apex name begins with the namespace followed by a one-character
		// separator.
		int length = type.getNamespace().toString().length();
		// An empty namespace gives 0, so the full name is kept.
		if (length == 0 || type.getBasicType() != BasicType.APEX_OBJECT || !type.getCodeUnitDetails().isApexSourceBased()) {
			return 0;
		}
		// For example, namespace "ns" gives 3, so "ns.Foo" is mangled from index 3 and yields
		// "Foo".
		return length + 1;
	}

	/**
	 * Characters before start are dropped and spaces are removed. For example, "Map<String,
	 * Integer>" gives "Map$$lString$$cInteger$$r", and "a.b" gives "a$$db".
	 */
	static String mangle(String name, final int start) {
		StringBuilder builder = new StringBuilder();
		for (int i = start; i < name.length(); i++) {
			final char ch = name.charAt(i);
			switch (ch) {
			case ',':
				builder.append(COMMA);
				break;

			case '<':
				builder.append(LEFT_ANGLE);
				break;

			case '>':
				builder.append(RIGHT_ANGLE);
				break;

			case ':':
				builder.append(COLON);
				break;

			case ' ':
				break;

			case '.':
				builder.append(TYPE_REFERENCE);
				break;

			default:
				builder.append(ch);
				break;
			}
		}
		return builder.toString();
	}

	private static String createMangledName(String name, TypeInfo returnType, List<TypeInfo> parametersTypes) {
		StringBuilder builder = new StringBuilder();
		// "_r" marks the return type, "_<index>" each parameter type.
		builder.append(name).append("_r").append(mangleOnlyListSetMap(returnType));
		for (int i = 0; i < parametersTypes.size(); i++) {
			builder.append("_").append(i).append(mangleOnlyListSetMap(parametersTypes.get(i)));
		}

		// This is checked only when assertions are enabled.
		assert (builder.length() < 65536) : "The java class file format has a max method length limit of 64k";
		// Interned so that equal mangled names share one instance.
		return WeakStringInterner.get().intern(builder.toString());
	}

	/**
	 * Returns true if the return type or any of the parameter types is a fast
	 * call type. Returns false if no fast-call type is found.
	 */
	private static boolean hasFastCallType(TypeInfo returnType, List<TypeInfo> parameters) {
		return TypeInfoUtil.isFastCallType(returnType) || TypeInfoUtil.hasFastCallType(parameters);
	}

	static boolean hasFastCallType(Signature signature) {
		return hasFastCallType(signature.getReturnType(), signature.getParameterTypes());
	}

	public static String getMangledName(MethodInfo methodInfo) {
		return getMangledName(methodInfo, methodInfo.getSignature().getName());
	}

	public static String getMangledCanonicalName(MethodInfo methodInfo) {
		return getMangledName(methodInfo, methodInfo.getCanonicalName());
	}

	/**
	 * Only user-defined, non-constructor methods with a fast-call type are mangled. All others
	 * keep the given name unchanged.
	 */
	static String getMangledName(MethodInfo methodInfo, String name) {
		if (isMangledName(methodInfo)) {
			return createMangledName(name, methodInfo.getReturnType(), methodInfo.getParameterTypes());
		}
		return name;
	}

	public static String getMangledName(String name, TypeInfo returnType, List<TypeInfo> parametersTypes) {
		// Unlike the MethodInfo overloads, this skips the user-defined and constructor checks and
		// mangles on fast-call types alone.
		if (hasFastCallType(returnType, parametersTypes)) {
			return createMangledName(name, returnType, parametersTypes);
		}
		return name;
	}

	/**
	 * Returns true if mangling should be applied to this method name.
	 */
	public static boolean isMangledName(MethodInfo methodInfo) {
		return methodInfo.getGenerated().isUserDefined() && !methodInfo.isConstructor() && hasFastCallType(methodInfo.getSignature());
	}

	public static String getGenericInterfaceMangled(TypeInfo interfaceType, Namespace targetNamespace, String name) {
		StringBuilder builder = new StringBuilder();
		builder.append(mangleAnyType(interfaceType, targetNamespace));
		// "_i" separates the mangled interface type from the method name.
		builder.append("_i");
		builder.append(name);

		assert (builder.length() < 65536) : "The java class file format has a max method length limit of 64k";
		return WeakStringInterner.get().intern(builder.toString());
	}
}

/*
 * Builds resolved method tables. Each method is added with duplicates rejected, and throwIfError
 * throws on the first clash. resolve() is always called last, so every returned table is ready for
 * lookup.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.MoreLists;

public class MethodTableFactory {
	private MethodTableFactory() {}

	public static MethodTable newMethodTable(MethodInfo ...methods) {
		// The varargs form always starts from a fresh, empty StandardMethodTable.
		return newMethodTable(new StandardMethodTable(), MoreLists.asImmutableList(methods));
	}

	public static MethodTable newMethodTable(MethodTable table, Iterable<MethodInfo> methods) {
		for (MethodInfo m : methods) {
			table.addNoDuplicatesAllowed(m).throwIfError();
		}

		return table.resolve();
	}

	public static MethodTable newMethodTableWithSuperTypeVirtualMethodTable(TypeInfo superType, MethodInfo additionalMethod) {
		MethodTable methodTable = new StandardMethodTable();

		// With a null superType the table holds only additionalMethod. Otherwise the super type's
		// virtual methods go in first, so an additionalMethod that clashes with one of them
		// throws.
		if (superType != null) {
			for (MethodInfo m : superType.virtualMethods().all()) {
				methodTable.addNoDuplicatesAllowed(m).throwIfError();
			}
		}

		methodTable.addNoDuplicatesAllowed(additionalMethod).throwIfError();

		return methodTable.resolve();
	}

}

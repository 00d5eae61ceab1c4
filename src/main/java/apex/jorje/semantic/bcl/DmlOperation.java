/*
 * The six DML operations, with immutable sets holding all or none of them.
 */
package apex.jorje.semantic.bcl;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

/**
 * The DML operations on SObjects.
 */
public enum DmlOperation {
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    UNDELETE,
    MERGE;

    /**
     * DatabaseEmitMethods builds its DML calls from ALL, so a new constant also gets a call named
     * after it.
     */
    public static final Set<DmlOperation> ALL = Sets.immutableEnumSet(EnumSet.allOf(DmlOperation.class));
    public static final Set<DmlOperation> EMPTY = Sets.immutableEnumSet(EnumSet.noneOf(DmlOperation.class));
}

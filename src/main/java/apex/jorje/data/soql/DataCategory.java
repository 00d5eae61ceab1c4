/*
 * Node for one data category filter: the category group, the operator, and the categories it
 * applies to. In the example, type is Geography__c, op is a DataCategoryAbove and categories holds
 * usa__c and uk__c.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * type op categories, e.g. Geography__c ABOVE (usa__c, uk__c).
 */
public final class DataCategory extends Node {
    public final FieldIdentifier type;
    public final DataCategoryOperator op;
    public final List<FieldIdentifier> categories;

    public DataCategory(Location loc, FieldIdentifier type, DataCategoryOperator op, List<FieldIdentifier> categories) {
        super(loc);
        this.type = type;
        this.op = op;
        this.categories = categories;
    }
}

// Replacement for DBFlow 4.x (not served by any registry): where the app's queries start.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Starts SELECT and DELETE queries.
 */
public class SQLite {

    /**
     * SELECT of the given columns, or of all columns when none are given.
     */
    public static Select select(IProperty... properties) {
        if (properties.length == 0) {
            return new Select("SELECT *");
        }
        StringBuilder query = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                query.append(',');
            }
            query.append(properties[i].getQuery());
        }
        return new Select(query.toString());
    }

    /**
     * Unlike the library's selectCountOf, takes no columns, so it always counts every row.
     */
    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    public static Delete delete() {
        return new Delete();
    }
}

// Replacement for DBFlow 4.x (not served by any registry): a column as queries name it.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table, written into queries as its backticked name.
 */
public interface IProperty {

    /**
     * Only getQuery is declared here; DBFlow's IProperty is generic and declares many more
     * methods.
     */
    String getQuery();
}

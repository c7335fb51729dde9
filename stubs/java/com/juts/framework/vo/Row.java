// Stand-in for the juts framework library, which no registry serves: one row, its values by column.
package com.juts.framework.vo;

import com.juts.framework.exp.JException;

import java.util.HashMap;

public class Row extends HashMap<String, String> {

    /** The column's value, or null when the row has no such column. */
    public String getString(String column) throws JException {
        return get(column);
    }
}

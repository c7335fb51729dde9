// Stand-in for the exchange engine library (com.exchange.android.engine), which no registry serves:
// the server's reply, a code (> 0 means success) and named data sets.
package com.exchange.android.engine;

import com.juts.framework.exp.JException;
import com.juts.framework.vo.DataSet;

import java.util.HashMap;
import java.util.Map;

public class Uoo {
    public int iCode;
    private final Map<String, DataSet> dataSets = new HashMap<String, DataSet>();

    public void setDataSet(String name, DataSet ds) {
        dataSets.put(name, ds);
    }

    public DataSet getDataSet(String name) throws JException {
        DataSet ds = dataSets.get(name);
        if (ds == null) {
            throw new JException("no data set " + name);
        }
        return ds;
    }
}

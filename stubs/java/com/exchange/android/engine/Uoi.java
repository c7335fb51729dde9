// Stand-in for the exchange engine library (com.exchange.android.engine), which no registry serves:
// a request to the app's server, a service name and the values sent with it.
package com.exchange.android.engine;

import java.util.LinkedHashMap;
import java.util.Map;

public class Uoi {
    public String sService;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Uoi(String service) {
        this.sService = service;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}

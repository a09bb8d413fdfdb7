/* Replaces ksoap2-android (not served here): a SOAP element with named properties, in order. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    public final String namespace;
    public final String name;
    public final List<String> names = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The value of the first property of that name, or null. */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        // Returns null when absent, where ksoap2 throws a RuntimeException for an unknown name.
        return i < 0 ? null : values.get(i);
    }
}

/* Replaces ksoap2-android (not served here): the request body going out and the reply body coming in. */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {

    public final int version;
    public Object bodyOut;
    public Object bodyIn;
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    /** The reply's first property, or null when it has none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        // Only the first; ksoap2 returns a Vector when several.
        return body == null || body.values.isEmpty() ? null : body.values.get(0);
    }
}

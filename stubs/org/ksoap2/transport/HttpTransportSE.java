/*
 * Replaces ksoap2-android (not served here): posts the SOAP 1.1 envelope of bodyOut over
 * HttpURLConnection and parses the reply into bodyIn; an HTTP error or a SOAP fault throws.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] request = write((SoapObject) envelope.bodyOut);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(request);
        }
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            envelope.bodyIn = read(in, status);
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    private static byte[] write(SoapObject body) throws IOException {
        StringWriter text = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(text);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.setPrefix("i", XSI);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.setPrefix("n0", body.namespace);
        xml.startTag(body.namespace, body.name);
        for (int i = 0; i < body.names.size(); i++) {
            Object value = body.values.get(i);
            xml.startTag("", body.names.get(i));
            if (value == null) {
                xml.attribute(XSI, "nil", "true");
            } else {
                // Writes bare text with no i:type attribute, which ksoap2 adds by default while
                // implicitTypes is false.
                xml.text(value.toString());
            }
            xml.endTag("", body.names.get(i));
        }
        xml.endTag(body.namespace, body.name);
        xml.endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the first element of the reply's Body, with its child elements as text properties. */
    private static SoapObject read(InputStream in, int status) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xml.setInput(in, "UTF-8");
        while (!(xml.next() == XmlPullParser.START_TAG && "Body".equals(xml.getName()))) {
            if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no SOAP body, HTTP status: " + status);
            }
        }
        xml.nextTag();
        SoapObject result = new SoapObject(xml.getNamespace(), xml.getName());
        int depth = xml.getDepth();
        while (xml.nextTag() == XmlPullParser.START_TAG || xml.getDepth() > depth) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                String name = xml.getName();
                // Keeps each child as a plain String, where ksoap2 builds nested SoapObjects and
                // SoapPrimitive values; nextText here throws on a child that has elements of its
                // own.
                result.addProperty(name, xml.nextText());
            }
        }
        if ("Fault".equals(result.name)) {
            // A fault throws IOException here, while ksoap2 stores a SoapFault in bodyIn and
            // throws it from getResponse.
            throw new IOException("SOAP fault: " + result.getProperty("faultstring"));
        }
        if (status >= 400) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        return result;
    }
}

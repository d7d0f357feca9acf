// Stand-in for ksoap2: writes a SoapObject request as SOAP 1.1 XML and reads the call's result element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** True: the call's properties are written in the call's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first element inside the answer's response element, or an empty "anyType" object when there is none. */
    public Object getResponse() {
        return bodyIn;
    }

    /** The request as a SOAP 1.1 document. */
    public String write() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        String tag = dotNet ? call.name : "n0:" + call.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(call.namespace)).append("\">");
        for (int i = 0; i < call.names.size(); i++) {
            sb.append('<').append(call.names.get(i)).append('>')
                    .append(escape(String.valueOf(call.values.get(i))))
                    .append("</").append(call.names.get(i)).append('>');
        }
        return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the answer into bodyIn; a SOAP Fault is thrown as an IOException carrying its faultstring. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            String fault = "SOAP Fault";
            while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                    fault = parser.nextText();
                }
            }
            throw new IOException(fault);
        }
        bodyIn = new SoapObject(parser.getNamespace(), "anyType");
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            String namespace = parser.getNamespace(), name = parser.getName();
            String text = parser.nextText();
            if (!text.isEmpty()) {
                bodyIn = new SoapPrimitive(namespace, name, text);
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

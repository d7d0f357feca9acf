// Stand-in for ksoap2: the SOAP envelope, holding the request body and the answer.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request object to send. */
    public Object bodyOut;
    /** The answer read from the reply's body. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

// Stand-in for ksoap2's SoapEnvelope (outside code that no registry serves): the SOAP version.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

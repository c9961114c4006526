// Stand-in for ksoap2's SoapSerializationEnvelope (outside code that no registry serves): writes
// the request body for its SoapObject and reads the result out of the answer.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return response;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String toXml() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			body.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + request.name + " xmlns=\"" + request.namespace + "\">" + body + "</" + request.name + ">"
				+ "</soap:Body></soap:Envelope>";
	}

	/** Takes the text of the first element inside the Body's response element as the result. */
	public void parse(java.io.InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = firstElement(envelope);
		Element answer = body == null ? null : firstElement(body);
		Element result = answer == null ? null : firstElement(answer);
		if (answer == null || "Fault".equals(answer.getLocalName())) {
			throw new Exception("SOAP fault");
		}
		response = result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

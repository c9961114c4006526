/*
 * Pulls the text out of a server reply by joining TEXT events until the root element's end tag. It
 * returns "" for null input, or for input that fails to parse or ends early.
 */
package com.lorbenix.lexing.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlParser {

	/**
	 * 服务器返回 &lt;string xmlns="http://tempuri.org/"&gt;{...}&lt;/string&gt;，取出其中的文本。
	 * 返回为空或无法解析时返回 ""。
	 */
	public static String pullXml(String xml) {
		if (xml == null) {
			return "";
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			StringBuilder text = new StringBuilder();
			// Text inside nested elements is joined too. The depth is 1 only at the root's
			// END_TAG, so the loop returns there; reaching END_DOCUMENT first, as with
			// "<string>{", falls through to "".
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					return text.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

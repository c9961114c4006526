/*
 * Builds a fixed sample packet and renders it as hex text. It then parses its body with
 * DataHandler and its first byte with InfoHandler, and prints the result.
 */
package com.lorbenix.lexing.utils;

import com.lorbenix.lexing.helper.DataHandler;
import com.lorbenix.lexing.helper.InfoHandler;

public class CertificationUtil {
	public static void getUserInfo(){
		byte[] buffer={(byte)0xB0,0x0B,1
	                  ,7,3,0x20,11,0x00
	                  ,0x40,5,0x00,0x00,0x4A};
	        final StringBuilder stringBuilder = new StringBuilder(buffer.length);
	        for (byte byteChar : buffer)
	            stringBuilder.append(String.format("%02X ", byteChar));
	        DataHandler dataHandler=new DataHandler(null, null);
	            // Each byte becomes three characters ("XX "), so taking 6 up to length-3 drops the
	            // first two bytes and the last one.
	            byte[] content=dataHandler.readProtocolDataBytes(dataHandler.hexToByte(stringBuilder.toString().substring(6,stringBuilder.toString().length()-3)));
	            String back=InfoHandler.getInfoFromBle(stringBuilder.toString().substring(0,2),content );
		System.out.println("back,back"+back);
	}
}

/*
 * Uploads an image through a SOAP web service. upload first has BitmapUtil.getimage write a
 * processed copy to a fixed temp.jpg under external storage. It then reads that copy fully into
 * memory, Base64-encodes it and sends it with the target file name in an UploadFile call. The
 * result is true only when that call completes without throwing.
 */
package com.lorbenix.lexing.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadImageUtil {
	private static boolean connectWebService(String methodName, String fileName,String filebuffer){
		boolean result=true;
	    String namespace="http://tempuri.org/";
        String sc="http://tempuri.org/UploadFile";
        SoapObject rpc=new SoapObject(namespace,methodName);
        rpc.addProperty("fileBytes",filebuffer);
        rpc.addProperty("fileName",fileName);
        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10); 
        // dotNet mode makes ksoap2 encode the parameters in the form an ASP.NET service expects.
        envelope.dotNet=true;
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE httpTranstation=new HttpTransportSE("http://www.app-server.example/WebService.asmx");
        try {
			// Any exception counts as failure, including a SOAP fault or a null response reaching
			// toString in the log call.
			httpTranstation.call(sc, envelope);
			Log.i("connectWebService", envelope.getResponse().toString());
		} catch (Exception e) {
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	public static boolean upload(File file,String fileName){
		boolean bln=false;
		FileInputStream fis=null;
		try {
			// The temp path is fixed, so each call overwrites the same temp.jpg and calls must not
			// overlap.
			BitmapUtil.getimage(file.getPath(), Environment
	                .getExternalStorageDirectory().getAbsolutePath()+"/Android/data/temp.jpg", Environment
	                .getExternalStorageDirectory().getAbsolutePath()+"/Android/data/");
			File ff=new File(Environment
	                .getExternalStorageDirectory().getAbsolutePath()+"/Android/data/temp.jpg");
			fis=new FileInputStream(ff);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int count=0;
			// read returns -1 at end of file, which ends the loop; a count of 0 writes nothing and
			// reading goes on.
			while((count=fis.read(buffer))>=0){
				baos.write(buffer, 0, count);
			}
			String uploadBuffer=new String(Base64.encode(baos.toByteArray()));
			String methodName="UploadFile";
			bln=connectWebService(methodName, fileName, uploadBuffer);
			Log.i("connectWebService", "start");
		} catch (Exception e) {
			// Any failure before the SOAP call, such as a missing temp file, leaves bln false.
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return bln;
	}
}

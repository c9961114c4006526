/*
 * Reads and writes the remote customer table through GET requests that carry either a table lookup
 * or SQL text in the query string. Lookup replies are unwrapped from XML by XmlParser.pullXml and
 * parsed as JSON. Update methods return the raw reply instead. getInfo also decrypts the stored
 * password with DESHelper. When nothing decrypts but the server did answer, it stores a not-found
 * message in the password's place.
 */
package com.lorbenix.lexing.utils;

import android.text.TextUtils;

import com.lorbenix.lexing.bean.LoginInfo;
import com.lorbenix.lexing.http.HttpConnectionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeXingHttpUtil {
	/**
	 * 根据用户名获取个人信息
	 * @param userName
	 * @return
	 */
	 public static LoginInfo getInfo(String userName){
		  StringBuffer url=new StringBuffer("http://www.app-server.example/bbq.asmx/SelectWhere?tableName=customer&items=*&col=name&op==&values=");
			try {
				// If encoding throws, no name is appended and the lookup runs with an empty value.
				url.append(URLEncoder.encode(userName,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		HttpConnectionHelper connUtil=HttpConnectionHelper.getInstance();
		String msg=connUtil.connectKeepSession(url.toString(), null, HttpConnectionHelper.HttpMethod.GET);
		String strXML = XmlParser.pullXml(msg);
		// If the reply is not valid JSON, the result is a fresh LoginInfo with no fields taken
		// from the server.
		LoginInfo loginInfo=getLoginInfo(strXML);
		DESHelper desHelper=new DESHelper("CHANGEME");
		String psw="";
		try {
			psw=desHelper.decrypt(loginInfo.getPasswod());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty password from a non-empty reply is treated as an unknown user. An empty reply
		// leaves psw empty, so LeXingHttpAPI reports a network problem instead.
		if(TextUtils.isEmpty(psw)&&!TextUtils.isEmpty(strXML)){
			psw="用户名不存在";
		}
		loginInfo.setPasswod(psw);
		return loginInfo;
		 
	 }
	 /**
	  *更新用户个人信息 
	  * @return
	  */
	 public static String updateLoginInfo(LoginInfo info){
		 String msg="";
		 StringBuffer url=new StringBuffer("http://www.app-server.example/bbq.asmx/ExecuteQuery?sqlString=");
		 // Quotes are doubled before URL encoding, so O'Neil becomes O''Neil in the SQL and
		 // O%27%27Neil in the URL. Every getter used here must return non-null: only
		 // UnsupportedEncodingException is caught, so a null throws NullPointerException to the
		 // caller.
		 try {
			// 单引号转义，防止SQL注入
			url.append("UPDATE%20customer%20set%20")
			.append("height='"+URLEncoder.encode(info.getHeight().replace("'", "''"),"utf-8")+"',")
			.append("weight='"+URLEncoder.encode(info.getWeight().replace("'", "''"),"utf-8")+"',")
			.append("age='"+URLEncoder.encode(info.getAge().replace("'", "''"),"utf-8") +"',")
			.append("photo='"+URLEncoder.encode(info.getImgageUrl().replace("'", "''"),"utf-8")+"',")
			.append("short_desc='"+URLEncoder.encode(info.getShort_desc().replace("'", "''"),"utf-8")+"'%20")
			.append("where%20id='"+URLEncoder.encode(info.getId().replace("'", "''"),"utf-8")+"'");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnectionHelper connUtil = HttpConnectionHelper.getInstance();
		msg = connUtil.connectKeepSession(url.toString(), null, HttpConnectionHelper.HttpMethod.GET);
		
		// Returns the raw reply without parsing it, and LeXingHttpAPI treats "" as a failed
		// request.
		return msg;
	 }
	 /**
	  * 根据用户id获取设备号
	  * @param id
	  * @return
	  */
	 public static String getDeviceId(String id){
		 StringBuffer url=new StringBuffer("http://www.app-server.example/bbq.asmx/ExecuteQuery?sqlString=");
		 try {
		
		// Quotes are handled the same way as in updateLoginInfo, and id must be non-null.
		url.append("SELECT%20device_id%20From%20customer%20")
		.append("where%20id='"+URLEncoder.encode(id.replace("'", "''"),"utf-8")+"'");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnectionHelper connUtil=HttpConnectionHelper.getInstance();
		String msg=connUtil.connectKeepSession(url.toString(), null, HttpConnectionHelper.HttpMethod.GET);
		String strXML = XmlParser.pullXml(msg);
		return getDeviceIdFormJson(strXML);
	 }
	 /**
		 * 根据设备号获取id
		 * @param deviceId设备号
		 * @return
		 */
		 public static String getId(String deviceId){
			 StringBuffer url=new StringBuffer("http://www.app-server.example/bbq.asmx/ExecuteQuery?sqlString=");
			 try {
			url.append("SELECT%20id%20From%20customer%20")
			.append("where%20device_id='"+URLEncoder.encode(deviceId.replace("'", "''"),"utf-8")+"'");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpConnectionHelper connUtil=HttpConnectionHelper.getInstance();
			String msg=connUtil.connectKeepSession(url.toString(), null, HttpConnectionHelper.HttpMethod.GET);
			String strXML = XmlParser.pullXml(msg);
			return getIdFormJson(strXML);
		 }
	/**
	 * 更新设备号
	 * @param id
	 * @param deviceId
	 * @return
	 */
	 public static String updateDeviceId(String id,String deviceId){
		 String msg="";
		 StringBuffer url=new StringBuffer("http://www.app-server.example/bbq.asmx/ExecuteQuery?sqlString=");
		 try {
			url.append("UPDATE%20customer%20set%20")
			.append("device_id='"+URLEncoder.encode(deviceId.replace("'", "''"),"utf-8")+"'%20")
			.append("where%20id='"+URLEncoder.encode(id.replace("'", "''"),"utf-8")+"'");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnectionHelper connUtil=HttpConnectionHelper.getInstance();
		msg=connUtil.connectKeepSession(url.toString(), null, HttpConnectionHelper.HttpMethod.GET);
		
		return msg;
	 
	 }
	 /**
	  * 设备号从Json解析（只取第一条）
	  * @param jsonData
	  * @return
	  */
	 public static String getDeviceIdFormJson(String jsonData){
		 String deviceId="";
			 
				try {
					JSONObject jsonObject=new JSONObject(jsonData);
					JSONArray jsonObjs=jsonObject.getJSONArray("Table");
					// No rows and a blank device_id both return "0". Only malformed JSON, or a
					// missing "Table" or "device_id" key, returns "".
					if(jsonObjs.length()>0){
						JSONObject jsonObj=jsonObjs.getJSONObject(0);
						if("".equals(jsonObj.getString("device_id"))){
							deviceId="0";
						}else{
						deviceId=jsonObj.getString("device_id");
						}
					}else{
						deviceId="0";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					deviceId="";
				}
		 
		 return deviceId;
		
	 }
	 /**
	  * id从json解析
	  * @param jsonData
	  * @return
	  */
	 public static String getIdFormJson(String jsonData){
		 String id="";
		 try {
				JSONObject jsonObject=new JSONObject(jsonData);
				JSONArray jsonObjs=jsonObject.getJSONArray("Table");
				// Each row overwrites id, so with several matches the last row's id wins; with no
				// rows the result is "".
				for(int i=0;i<jsonObjs.length();i++){
					JSONObject jsonObj=jsonObjs.getJSONObject(i);
					id=jsonObj.getString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				id="";
			}
		 return id;
	 }
	 /**
	  * 登录信息从Json解析
	  * @return
	  */
	 public static LoginInfo getLoginInfo(String jsonData) {

			LoginInfo loginInfo=new LoginInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonObjs = jsonObject.getJSONArray("customer");
				// Each row overwrites every field, so only the last customer row is kept. A
				// missing key throws partway through a row, and the fields already set stay in
				// place.
				for (int i = 0; i < jsonObjs.length(); i++) {

					JSONObject jsonObj = jsonObjs.getJSONObject(i);
					loginInfo.setId(jsonObj.getString("id"));
					loginInfo.setPasswod(jsonObj.getString("password"));
					loginInfo.setImgageUrl(jsonObj.getString("photo"));
					loginInfo.setHeight(jsonObj.getString("height"));
					loginInfo.setWeight(jsonObj.getString("weight"));
					loginInfo.setGender(jsonObj.getString("gender"));
					loginInfo.setAge(jsonObj.getString("age"));
					loginInfo.setShort_desc(jsonObj.getString("short_desc"));
					loginInfo.setName(jsonObj.getString("name"));
				}
			return loginInfo;
			} catch (JSONException e) {

				e.printStackTrace();
			}

		
			// Reached only after a JSONException, and returns whatever fields were set before the
			// failure.
			return loginInfo;
		}
}

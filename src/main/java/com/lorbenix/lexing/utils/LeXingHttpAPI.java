/*
 * Wraps the LeXingHttpUtil calls and turns an empty reply into a message. The message is
 * TEXT_NETWORK_ERROR when NetworkHelper reports status 0, and TEXT_NETWORK_EXCEPTION for any other
 * status.
 */
package com.lorbenix.lexing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorbenix.lexing.bean.LoginInfo;
import com.lorbenix.lexing.http.HttpConstant;
import com.lorbenix.lexing.http.NetworkHelper;

public class LeXingHttpAPI {
	
	/**
	 * 用户名验证
	 * @param currentContext
	 * @param userName
	 * @return
	 */
	public static LoginInfo getInfo(Context currentContext,String userName){
		LoginInfo loginInfo=new LoginInfo();
		try {
			loginInfo=LeXingHttpUtil.getInfo(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The password field also carries the outcome: after a failed or empty lookup it holds the
		// network message, so callers read errors from getPasswod().
		if(TextUtils.isEmpty(loginInfo.getPasswod())){
			int networkState = NetworkHelper.getInstance().NetworkConnectStatus(currentContext);
			if(networkState==0){
				  loginInfo.setPasswod(HttpConstant.TEXT_NETWORK_ERROR);
			}else{
				loginInfo.setPasswod(HttpConstant.TEXT_NETWORK_EXCEPTION);
			}
		}
		return loginInfo;
	}
	
	/**
	 * 更新用户个人信息
	 * @param currentContext
	 * @param info
	 * @return
	 */
	public static String updateInfo(Context currentContext,LoginInfo info){
		String result="";
		try {
			result=LeXingHttpUtil.updateLoginInfo(info);
			if("".equals(result)){
				int networkState = NetworkHelper.getInstance().NetworkConnectStatus(currentContext);
				if(networkState==0){
					result=HttpConstant.TEXT_NETWORK_ERROR;
					}else{
						result=HttpConstant.TEXT_NETWORK_EXCEPTION;
					}
			}
		} catch (Exception e) {
			// If the request throws, the method returns "" and sets no network message.
			e.printStackTrace();
		}
		return result;
	}
}

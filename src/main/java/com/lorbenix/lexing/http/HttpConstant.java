/*
 * User-facing error texts for the two ways a network request can fail.
 */
package com.lorbenix.lexing.http;

public class HttpConstant {
	/** 没有可用的网络 */
	public static final String TEXT_NETWORK_ERROR = "网络未连接，请检查网络设置";
	/** 网络可用，但请求失败 */
	public static final String TEXT_NETWORK_EXCEPTION = "网络请求失败，请稍后重试";
}

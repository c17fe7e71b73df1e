package com.bradania.app;

public class Const {

	/** 接口令牌，作为请求头 TOKEN 发送 */
	public static final String APPTOKEN = "bradania-app-token";

	/** 接口地址 */
	public static String HTTP_HEAD = "http://127.0.0.1:8080";
}

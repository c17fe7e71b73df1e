/*
 * Account data read from preferences; requests send its openid as user_openid.
 */
package com.bradania.app.fragment.bean;

public class UserDao {
	private String openid;
	private String likename;
	private String email;
	private String mobile;

	public String getOpenid() {
		return openid;
	}

	public String getLikename() {
		return likename;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}
}

/*
 * Generic server reply with a state code, a message and per-field error lists; BaoliaoActivity
 * treats state 1 as success.
 */
package com.bradania.app.fragment.bean;

public class CommError {
	private int state;
	private String message;
	private Errors errors;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public Errors getErrors() {
		return errors;
	}

	/**
	 * Each array holds the messages for one field and stays null when the reply has none for it.
	 */
	public static class Errors {
		private String[] platform;
		private String[] user_openid;
		private String[] info_key;

		public String[] getPlatform() {
			return platform;
		}

		public String[] getUser_openid() {
			return user_openid;
		}

		public String[] getInfo_key() {
			return info_key;
		}
	}
}

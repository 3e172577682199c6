/*
 * Holds a server reply made of a return code and a list of past contacts, each carrying a real
 * name and a user name, all read through getters.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

/**
 * 历史联系人列表
 */
public class HistoryContactsList {

	public int getReturnCode() {
		return returnCode;
	}

	public ArrayList<HistoryContacts> getList() {
		return list;
	}

	public int returnCode; // 返回码
	public ArrayList<HistoryContacts> list;

	/**
	 * 历史联系人
	 */
	public static class HistoryContacts {
		private String realname; // 真实姓名
		private String username; // 用户名

		public String getRealname() {
			return realname;
		}

		public String getUsername() {
			return username;
		}
	}

}

/*
 * Holds one page of a microblog reply: a return code, the page's starting index and its posts.
 * Each post keeps the author name, content, source, retweeted text, time, avatar url and page url
 * as strings, exposed by getters only.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

/**
 * 微博快讯列表
 */
public class WeboList {

	public int getReturnCode() {
		return returnCode;
	}

	public int getIndex() {
		return index;
	}

	public ArrayList<Webo> getList() {
		return list;
	}

	public int returnCode; // 返回码
	public int index; // 本页起始位置
	public ArrayList<Webo> list;

	/**
	 * 一条微博
	 */
	public static class Webo {
		private String id;
		private String username;
		private String content;
		private String from; // 来自
		private String retweet; // 转发的内容
		private String createTime;
		private String icon; // 头像地址
		private String url; // 微博页面地址

		public String getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getContent() {
			return content;
		}

		public String getFrom() {
			return from;
		}

		public String getRetweet() {
			return retweet;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getIcon() {
			return icon;
		}

		public String getUrl() {
			return url;
		}
	}

}

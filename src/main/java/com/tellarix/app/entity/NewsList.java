/*
 * Holds one page of a news or video list reply: a return code, the page's starting index and its
 * items. Each item keeps its id, title, summary, thumbnail url, full and short times and source as
 * plain strings, exposed only by getters with no setters.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

/**
 * 资讯列表（新闻、视频）
 */
public class NewsList {

	public int getReturnCode() {
		return returnCode;
	}

	public int getIndex() {
		return index;
	}

	public ArrayList<News> getList() {
		return list;
	}

	public int returnCode; // 返回码
	public int index; // 本页起始位置
	public ArrayList<News> list;

	/**
	 * 资讯
	 */
	public static class News {
		private String id;
		private String title;
		private String summary; // 摘要
		private String cutImgUrl; // 缩略图地址
		private String createTime;
		private String simpleTime; // 简短时间
		private String source; // 来源

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getSummary() {
			return summary;
		}

		public String getCutImgUrl() {
			return cutImgUrl;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getSimpleTime() {
			return simpleTime;
		}

		public String getSource() {
			return source;
		}
	}

}

/*
 * Holds a push notification as a title, a description and a nested MyMessage that carries four
 * more text values. Nothing here parses, checks or sends anything, so callers fill it either
 * through the setters or by assigning the public fields directly.
 */
package com.tellarix.app.entity;

public class PushMessage {
	/**
	 * This field is public and mutable, so code can replace it without calling setCustom_content.
	 * It stays null until it is set.
	 */
	public MyMessage custom_content;
	public String description;
	public String title;

	public MyMessage getCustom_content() {
		return custom_content;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public void setCustom_content(MyMessage custom_content) {
		this.custom_content = custom_content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static class MyMessage {

		private String data;
		/**
		 * This is text rather than a boolean, so callers must read its state by comparing string
		 * values.
		 */
		private String isTest;
		private String messageTitle;
		private String type;

		public String getData() {
			return data;
		}

		public String getIsTest() {

			return isTest;
		}

		public String getMessageTitle() {
			return messageTitle;
		}

		public String getType() {
			return type;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setIsTest(String isTest) {
			this.isTest = isTest;
		}

		public void setMessageTitle(String messageTitle) {
			this.messageTitle = messageTitle;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

}

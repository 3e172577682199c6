/*
 * Holds a display name and its sort letter, both set and read through plain accessors with no
 * checks or defaults.
 */
package com.tellarix.app.model;

/**
 * 通讯录联系人：名字及其拼音首字母
 */
public class SortModel {

	private String name; // 显示的名字
	private String sortLetters; // 拼音首字母，非字母为 "#"

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

/*
 * Holds a list of market quotes, one per trading market, with every price and the volume kept as
 * text as received; only the color field can be written.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

/**
 * 比特币行情列表
 */
public class PriceList {

	public ArrayList<Price> getList() {
		return list;
	}

	public ArrayList<Price> list;

	/**
	 * 一个交易市场的行情
	 */
	public static class Price {
		private String source; // 市场
		private String last; // 最新价
		private String buy; // 买一价
		private String sell; // 卖一价
		private String high; // 最高价
		private String low; // 最低价
		private String vol; // 成交量
		private String dollar; // 美元价
		/**
		 * Not sent by the server: PriceListAdapter sets it when the price rises or falls. 0 until
		 * then.
		 */
		private int color;

		public String getSource() {
			return source;
		}

		public String getLast() {
			return last;
		}

		public String getBuy() {
			return buy;
		}

		public String getSell() {
			return sell;
		}

		public String getHigh() {
			return high;
		}

		public String getLow() {
			return low;
		}

		public String getVol() {
			return vol;
		}

		public String getDollar() {
			return dollar;
		}

		public int getColor() {
			return color;
		}

		/**
		 * Stores the value as given; nothing in this class checks it or resets it between
		 * refreshes.
		 */
		public void setColor(int color) {
			this.color = color;
		}
	}

}

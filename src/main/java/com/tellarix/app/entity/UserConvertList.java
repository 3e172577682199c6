/*
 * Holds a return code, a type and a list of ConvertList rows. Each row carries its amounts and
 * rate as text, plus an integer type and status, and the classes only store values through
 * getters, setters and public fields.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

/**
 * 用户转化列表
 */
public class UserConvertList {

	public ArrayList<ConvertList> getList() {
		return list;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getType() {
		return type;
	}

	public void setList(ArrayList<ConvertList> list) {
		this.list = list;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int returnCode; // 返回码
	/**
	 * Defaults to 0 until it is set, like returnCode. This list-level type is separate from the
	 * type that each row holds.
	 */
	public int type;
	public ArrayList<ConvertList> list;

	/**
	 * 转化列表
	 */
	public static class ConvertList {
		private String id; // 记录id
		/**
		 * Amounts and the rate are kept as strings, so any sum or conversion needs parsing first,
		 * and a missing value reads as null rather than zero.
		 */
		private String amount; // 比特币数量
		private int type; // 类型
		private String createTime; // 创建时间
		private String rmbAmount; // 人民币数量
		private String partAmount; // 部分成交比特币
		private String partRmbAmount;// 部分成交人民币
		private String rate; // 币种汇率
		/**
		 * Defaults to 0 when a row never sets it, as type does.
		 */
		private int status;

		public String getAmount() {
			return amount;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getId() {
			return id;
		}

		public String getPartAmount() {
			return partAmount;
		}

		public String getPartRmbAmount() {
			return partRmbAmount;
		}

		public String getRate() {
			return rate;
		}

		public String getRmbAmount() {
			return rmbAmount;
		}

		public int getStatus() {
			return status;
		}

		public int getType() {
			return type;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setPartAmount(String partAmount) {
			this.partAmount = partAmount;
		}

		public void setPartRmbAmount(String partRmbAmount) {
			this.partRmbAmount = partRmbAmount;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public void setRmbAmount(String rmbAmount) {
			this.rmbAmount = rmbAmount;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

}

/*
 * Wraps a return code and a list of Account records, each a row of text and number values with a
 * getter and a setter per field. Only getAmount does any work: it turns a missing or empty amount
 * into an empty string and hands any other value to Tools.trimTrailingZeros. toString prints the
 * code and the list together.
 */
package com.tellarix.app.entity;

import java.util.ArrayList;

import com.tellarix.app.util.Tools;

public class UserAccountList {
	public ArrayList<Account> getList() {
		return list;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setList(ArrayList<Account> list) {
		this.list = list;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	@Override
	public String toString() {
		// ArrayList prints each element through that element's own toString. Account does not
		// override toString, so each entry shows as its class name and hash code rather than its
		// fields.
		return "UserAccount [returnCode=" + returnCode + ", list=" + list + "]";
	}

	public int returnCode;
	/**
	 * Null until assigned, so toString then prints list=null and callers iterating getList must
	 * check for null first.
	 */
	public ArrayList<Account> list;

	public static class Account {

		/**
		 * These fields have package access, so code in this package can read amount raw and skip
		 * the conversion that getAmount applies.
		 */
		String createTime;
		String title;
		String confirmNum;
		String targetId;
		String amountCny;
		long id;
		int status;
		String payType;
		String amountType;
		String amount;
		String target;
		String shopType;
		String billId;
		String remark;
		String content;
		String offline;
		String username;

		public String getAmount() {
			// For example, null and "" both give "", so this getter never returns null. Any other
			// string, including " " or "0", goes to Tools.trimTrailingZeros.
			if (amount != null && !amount.equals(""))
				return Tools.trimTrailingZeros(amount);
			else
				return "";
		}

		public String getAmountCny() {
			return amountCny;
		}

		public String getAmountType() {
			return amountType;
		}

		public String getBillId() {
			return billId;
		}

		int billType;

		public int getBillType() {
			return this.billType;
		}

		public String getConfirmNum() {
			return confirmNum;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		public long getId() {
			return id;
		}

		public String getOffline() {
			return offline;
		}

		public String getPayType() {
			return payType;
		}

		public String getRealname() {
			return realname;
		}

		public String getRemark() {
			return remark;
		}

		public String getShopType() {
			return shopType;
		}

		public int getStatus() {
			return status;
		}

		public String getTarget() {
			return target;
		}

		public String getTargetId() {
			return targetId;
		}

		public String getTitle() {
			return title;
		}

		public String getUsername() {
			return username;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setAmountCny(String amountCny) {
			this.amountCny = amountCny;
		}

		public void setAmountType(String amountType) {
			this.amountType = amountType;
		}

		public void setBillId(String billId) {
			this.billId = billId;
		}

		public void setBillType(int billType) {
			this.billType = billType;
		}

		public void setConfirmNum(String confirmNum) {
			this.confirmNum = confirmNum;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setOffline(String offline) {
			this.offline = offline;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setShopType(String shopType) {
			this.shopType = shopType;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		String realname;
	}

}

/*
 * Carries one bill's details as received: title, type name, status, counterparty, goods, serial
 * number, amounts, wallet address, transaction id, names and bank number, all as text with getters
 * only. No field is parsed or checked here, so a caller turning amount, rmbAmount or billType into
 * numbers must handle null or non-numeric text itself.
 */
package com.tellarix.app.entity;

/**
 * 账单详情
 */
public class UserAccount {
	private String title;
	private String billName; // 账单类型名称
	private String createTime;
	private String status; // 状态文字
	private String target; // 收款方用户名
	private String shopType; // "1" 或 "0"：商户图标
	private String pname; // 商品名称
	private String serialNumber; // 交易号
	private String payType; // "0" 比特币
	private String amount;
	private String address; // 钱包地址
	private String txId;
	/**
	 * Kept apart from amount; nothing here relates or converts the two.
	 */
	private String rmbAmount;
	private String remark;
	private String realName;
	private String userName;
	private String bankNo;
	/**
	 * Kept as text; AccountDetailActivity parses it and treats a non-number as a failed load.
	 */
	private String billType;

	public String getTitle() {
		return title;
	}

	public String getBillName() {
		return billName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public String getTarget() {
		return target;
	}

	public String getShopType() {
		return shopType;
	}

	public String getPname() {
		return pname;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getPayType() {
		return payType;
	}

	public String getAmount() {
		return amount;
	}

	public String getAddress() {
		return address;
	}

	public String getTxId() {
		return txId;
	}

	public String getRmbAmount() {
		return rmbAmount;
	}

	public String getRemark() {
		return remark;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserName() {
		return userName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBillType() {
		return billType;
	}
}

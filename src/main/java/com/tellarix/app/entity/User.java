/*
 * Carries one flat set of values used across many results, from names and contact details to
 * balances, limits, bill data and a return code, with a getter and a setter for each. It holds no
 * logic: setters store whatever they are given, unset numbers read as zero and unset strings read
 * as null. The list field nests further User objects inside maps, so one instance can hold a tree
 * of them.
 */
package com.tellarix.app.entity;

import java.util.List;
import java.util.Map;

public class User {
	private String id;
	private String userName;
	private String mobile;
	private String email;
	private String remark;
	private int type;
	private String userId;
	private String msg;
	private int force;
	private String upgradeversion;
	private int googleAuth;
	private int openLimit;
	/**
	 * Kept as text, unlike amountCNY and amountBTC, which are doubles, so any arithmetic across
	 * them needs parsing first.
	 */
	private String amount;
	/**
	 * Stored exactly as given. Nothing in this class checks that min is at most max, or that
	 * either value is positive.
	 */
	private double min;// 下单最小限额
	private double max;// 下单最大限额
	private String realName;

	private double amountCNY;
	private double frozenBTC;
	/**
	 * A String rather than a boolean, so its state has to be read by comparing text.
	 */
	private String hasTransPwd;
	private double rate;
	private double amountBTC;

	private String createTime;

	private int confirmNum;

	private int flag;
	private String content;
	/**
	 * Each map value is another User, so a caller walking this list may meet nested lists again.
	 * It is null, not empty, until setList is called.
	 */
	private List<Map<String, User>> list;
	private int billId;
	private String ticker;
	private String pname;

	private String toUrl;
	private String btcAddress;
	private String billName;
	/**
	 * Reached through two getter names, getRealNameAuth and getRealnameAuth, and two matching
	 * setters. Both pairs read and write this same field, so a value set through one pair is seen
	 * through the other.
	 */
	private String realnameAuth;// 是否通过实名认证
	private int anonymous;
	private int amountLimit; // 交易限额
	private int status;
	private String billType;

	/**
	 * Defaults to 0 when never set, so a zero alone cannot tell an unset code from one that was
	 * set to 0.
	 */
	private int returnCode;
	private String title;
	/**
	 * A float, while rate and realRate are doubles, so copying values between them widens or
	 * narrows the precision.
	 */
	private float priceRate;
	private String serialNumber; // 获取的串号
	private String icon;
	private String mobileBind;
	private int isSetLoginPassword;// 是否设置登录密码
	private String activ;

	public String getActiv() {
		return activ;
	}

	public String getAmount() {
		return amount;
	}

	public double getAmountBTC() {
		return amountBTC;
	}

	public double getAmountCNY() {
		return amountCNY;
	}

	public int getAmountLimit() {
		return amountLimit;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getBillId() {
		return billId;
	}

	public String getBillName() {
		return billName;
	}

	public String getBillType() {
		return billType;
	}

	public String getBtcAddress() {
		return btcAddress;
	}

	public int getConfirmNum() {
		return confirmNum;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEmail() {
		return email;
	}

	public int getFlag() {
		return flag;
	}

	public int getForce() {
		return force;
	}

	public double getFrozenBTC() {
		return frozenBTC;
	}

	public int getGoogleAuth() {
		return googleAuth;
	}

	public String getHasTransPwd() {
		return hasTransPwd;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public int getIsSetLoginPassword() {
		return isSetLoginPassword;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through the result show
	 * up in this object.
	 */
	public List<Map<String, User>> getList() {
		return list;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMobileBind() {
		return mobileBind;
	}

	public String getMsg() {
		return msg;
	}

	public int getOpenLimit() {
		return openLimit;
	}

	public String getPname() {
		return pname;
	}

	public float getPriceRate() {
		return priceRate;
	}

	public double getRate() {
		return rate;
	}

	public String getRealName() {
		return realName;
	}

	/**
	 * Returns the same field as getRealnameAuth below.
	 */
	public String getRealNameAuth() {
		return realnameAuth;
	}

	/**
	 * Reads realRate, which is declared at the end of the class. Java allows a field to be used
	 * before its declaration inside a class body.
	 */
	public double getRealRate() {
		return realRate;
	}

	public String getRealnameAuth() {
		return realnameAuth;
	}

	public String getRemark() {
		return remark;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getStatus() {
		return status;
	}

	public String getTicker() {
		return ticker;
	}

	public String getTitle() {
		return title;
	}

	public String getToUrl() {
		return toUrl;
	}

	public int getType() {
		return type;
	}

	public String getUpgradeversion() {
		return upgradeversion;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setActiv(String activ) {
		this.activ = activ;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAmountBTC(double amountBTC) {
		this.amountBTC = amountBTC;
	}

	public void setAmountCNY(double amountCNY) {
		this.amountCNY = amountCNY;
	}

	public void setAmountLimit(int amountLimit) {
		this.amountLimit = amountLimit;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public void setBtcAddress(String btcAddress) {
		this.btcAddress = btcAddress;
	}

	public void setConfirmNum(int confirmNum) {
		this.confirmNum = confirmNum;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public void setFrozenBTC(double frozenBTC) {
		this.frozenBTC = frozenBTC;
	}

	public void setGoogleAuth(int googleAuth) {
		this.googleAuth = googleAuth;
	}

	public void setHasTransPwd(String hasTransPwd) {
		this.hasTransPwd = hasTransPwd;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSetLoginPassword(int isSetLoginPassword) {
		this.isSetLoginPassword = isSetLoginPassword;
	}

	/**
	 * Keeps the caller's list object, not a copy, so later edits made by the caller also change
	 * this User.
	 */
	public void setList(List<Map<String, User>> list) {
		this.list = list;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileBind(String mobileBind) {
		this.mobileBind = mobileBind;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOpenLimit(int openLimit) {
		this.openLimit = openLimit;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPriceRate(float priceRate) {
		this.priceRate = priceRate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Writes the same field as setRealnameAuth, so whichever of the two is called later wins.
	 */
	public void setRealNameAuth(String realnameAuth) {
		this.realnameAuth = realnameAuth;
	}

	public void setRealRate(double realRate) {
		this.realRate = realRate;
	}

	public void setRealnameAuth(String realnameAuth) {
		this.realnameAuth = realnameAuth;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpgradeversion(String upgradeversion) {
		this.upgradeversion = upgradeversion;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Declared after the methods that use it, and reads 0.0 until setRealRate is called.
	 */
	private double realRate;
}

/*
 * Adapts SetPasswordActivity to the transaction password. It supplies the label, the action, the
 * query builder and whether an old password is already set, read from the cached security_result.
 */
package com.tellarix.app.activity;

import com.tellarix.app.entity.User;
import com.google.gson.Gson;

/**
 * 修改/设置交易密码。两个入口都不带参数：已设置交易密码（security_result 的 hasTransPwd 为 "1"，
 * PasswdManageActivity 此时打开本页）时输入原交易密码、新交易密码和确认密码；未设置（SecurityActivity
 * 此时打开本页）时只输入新交易密码和确认密码（原密码以 "" 发送）。
 */
public class ModifyTradePasswordActivity extends SetPasswordActivity {

	@Override
	protected boolean readHasSetPassword() {
		// An empty cached string makes Gson return null, so a missing cache counts as no password
		// set.
		User securityInfo = new Gson().fromJson(dataHelper.getUserPreferences()
				.getString("security_result", ""), User.class);
		return securityInfo != null && "1".equals(securityInfo.getHasTransPwd());
	}

	@Override
	protected String passwordName() {
		return "交易密码";
	}

	@Override
	protected String action() {
		return "setTranPassword.action?";
	}

	@Override
	protected String buildQuery(String newPsw, String oldPsw) {
		return dataHelper.buildChangeTradePasswordQuery(dataHelper.getUserId(),
				newPsw, oldPsw);
	}
}

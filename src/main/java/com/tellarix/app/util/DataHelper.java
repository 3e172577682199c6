package com.tellarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellarix.app.entity.User;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataHelper {

    // salt appended to every signInfo before hashing
    private static final String keyCode = "YOUR_SIGN_KEY";

    private static DataHelper instance = null;
    private Context context;

    private String userId;
    private SharedPreferences appPreferences;
    private SharedPreferences userPreferences;

    private DataHelper(Context context) {
        this.context = context;
        appPreferences = AppSharedPreferencesUtils.getInstance()
                .getPreferences(this.context);
    }

    public static DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper(context);
        }
        return instance;
    }

    public String buildUserMobileQuery(String mobile) {
        String signInfo = userId + "&" + mobile + "&" + keyCode;
        signInfo = "userId=" + userId + "&mobile=" + mobile + "&signInfo="
                + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildPageQuery(String maxId, int pagesize, int index) {
        String signInfo = "userId=" + userId + "&pagesize=" + pagesize
                + "&index=" + index + "&maxId=" + maxId + "&signInfo="
                + MD5Utils.md5(userId + "&" + keyCode);
        return signInfo;
    }

    public String buildLoginQuery(String username, String password) {
        String pwd = MD5Utils.md5(password);
        String signInfo = username + "&" + pwd + "&" + keyCode;
        signInfo = "userName=" + username + "&passwd=" + pwd + "&signInfo="
                + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildAddressQuery(String realname, String identity,
                                    String address) {
        String signInfo = userId + "&" + realname + "&" + identity + "&"
                + address + "&" + keyCode;
        signInfo = MD5Utils.md5(signInfo);
        try {
            realname = URLEncoder.encode(realname, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        signInfo = "userId=" + userId + "&realName=" + realname + "&identity="
                + identity + "&address=" + address + "&signInfo=" + signInfo;
        return signInfo;
    }

    public String buildTransferQuery(String password, String tobid,
                                     String value, String memo, String msgCode, String cnyvalue, String exgRate, int type, int flag) {
        String tpwd = MD5Utils.md5(password);
        String signInfo = userId + "&" + tpwd + "&" + tobid + "&" + value
                + "&" + keyCode;
        signInfo = MD5Utils.md5(signInfo);
        signInfo = "userId=" + userId + "&trapasswd=" + tpwd + "&receiver="
                + tobid + "&amount=" + value + "&remark=" + URLEncoder.encode(memo)
                + "&msgCode=" + msgCode + "&signInfo=" + signInfo + "&rmbAmount=" + cnyvalue + "&rate=" + exgRate + "&flag=" + type + "&anonymous=" + flag;
        return signInfo;
    }

    public void loadCurrentUserId() {
        userId = appPreferences.getString("current_user_id", "");
        if (StringUtil.isNotEmpty(userId)) {
            userPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        } else {
            userPreferences = null;
        }
    }

    public User getLoginUser() {
        User result = null;
        if (userPreferences != null) {
            String userJsonStr = userPreferences.getString("loginUserResult", null);
            Gson gson = new Gson();
            result = gson.fromJson(userJsonStr, User.class);
        }
        return result;
    }

    public String buildUserIdQuery(String userId) {
        String signInfo = userId + "&" + keyCode;
        signInfo = "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildNicknameQuery(String openId, String nickname) {
        String signInfo = openId + "&" + keyCode;
        signInfo = MD5Utils.md5(signInfo);
        signInfo = "openId=" + openId + "&nickName=" + URLEncoder.encode(nickname) + "&signInfo=" + signInfo;
        return signInfo;
    }

    public String buildVerifyCodeQuery(String userId, String mobile, String msgCode) {
        String signInfo = mobile + "&" + userId + "&" + msgCode + "&" + keyCode;
        signInfo = "userId=" + userId + "&mobile=" + mobile + "&msgCode=" + msgCode + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public SharedPreferences getAppPreferences() {
        return appPreferences;
    }

    public String buildMobileQuery(String mobile) {
        String signInfo = mobile + "&" + keyCode;
        signInfo = "mobile=" + mobile + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildChangePasswordQuery(String userId, String newPsw, String oldPsw) {
        newPsw = MD5Utils.md5(newPsw);
        oldPsw = MD5Utils.md5(oldPsw);

        String signInfo = userId + "&" + newPsw + "&" + keyCode;
        signInfo = "userId=" + userId + "&trapasswd=" + newPsw + "&oldTrapasswd=" + oldPsw + "&signInfo=" + MD5Utils.md5(signInfo);

        return signInfo;
    }

    public SharedPreferences getUserPreferences() {
        return userPreferences;
    }

    public String buildModifyPasswordQuery(String userId, String newPsw, String oldPsw) {
        newPsw = MD5Utils.md5(newPsw);
        oldPsw = MD5Utils.md5(oldPsw);

        String signInfo = userId + "&" + oldPsw + "&" + newPsw + "&" + keyCode;
        signInfo = "userId=" + userId + "&oldPw=" + oldPsw + "&newPw=" + newPsw + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String buildCurrentUserQuery() {
        String signInfo = userId + "&" + keyCode;
        signInfo = "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

	public String buildVersionQuery() {
		String version = Tools.getAppVersion(context);
		String signInfo = version + "&" + keyCode;
		return "versionNum=" + version + "&signInfo=" + MD5Utils.md5(signInfo);
	}

    public String buildSessionQuery() {
        String signInfo = userId + "&" + keyCode;
        return "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
    }

}

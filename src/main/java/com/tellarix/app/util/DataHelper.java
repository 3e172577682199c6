/*
 * A process-wide singleton that builds signed query strings for server requests and exposes the
 * current user's preferences. Each build method joins chosen fields with "&", appends SIGN_KEY,
 * and takes the MD5 of that string as signInfo. It then returns key=value pairs joined by "&",
 * with signInfo among them. Methods that read the userId field depend on loadCurrentUserId having
 * run; before that, userId is null and concatenation writes the literal "null". Passwords are only
 * ever sent as MD5 hashes.
 */
package com.tellarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellarix.app.entity.User;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataHelper {

    // salt appended to every signInfo before hashing
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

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

    /**
     * The context from the first call is kept for the life of the singleton, and later calls
     * ignore their argument.
     */
    public static DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper(context);
        }
        return instance;
    }

    public String buildUserMobileQuery(String mobile) {
        // The hash covers userId, then mobile, then the key, in that order.
        String signInfo = userId + "&" + mobile + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&mobile=" + mobile + "&signInfo="
                + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildPageQuery(String maxId, int pagesize, int index) {
        // Only userId is signed; pagesize, index and maxId are sent without being covered by
        // signInfo.
        String signInfo = "userId=" + userId + "&pagesize=" + pagesize
                + "&index=" + index + "&maxId=" + maxId + "&signInfo="
                + MD5Utils.md5(userId + "&" + SIGN_KEY);
        return signInfo;
    }

    public String buildLoginQuery(String username, String password) {
        String pwd = MD5Utils.md5(password);
        String signInfo = username + "&" + pwd + "&" + SIGN_KEY;
        signInfo = "userName=" + username + "&passwd=" + pwd + "&signInfo="
                + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildAddressQuery(String realname, String identity,
                                    String address) {
        String signInfo = userId + "&" + realname + "&" + identity + "&"
                + address + "&" + SIGN_KEY;
        // The hash is taken over the raw values before realname and address are URL-encoded, and
        // identity is never encoded. If utf-8 encoding throws, the raw values are sent.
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

    public String buildTransferQuery(String password, String receiver,
                                     String value, String memo, String msgCode, String rmbAmount, String rate, int authType, int anonymous) {
        String tradePassword = MD5Utils.md5(password);
        String signInfo = userId + "&" + tradePassword + "&" + receiver + "&" + value
                + "&" + SIGN_KEY;
        // The signed fields are userId, the hashed trade password, receiver and amount; memo,
        // msgCode, rmbAmount, rate, flag and anonymous are sent unsigned.
        signInfo = MD5Utils.md5(signInfo);
        // memo goes through the one-argument URLEncoder.encode, which uses the platform default
        // charset.
        signInfo = "userId=" + userId + "&trapasswd=" + tradePassword + "&receiver="
                + receiver + "&amount=" + value + "&remark=" + URLEncoder.encode(memo)
                + "&msgCode=" + msgCode + "&signInfo=" + signInfo + "&rmbAmount=" + rmbAmount + "&rate=" + rate + "&flag=" + authType + "&anonymous=" + anonymous;
        return signInfo;
    }

    public void loadCurrentUserId() {
        // An empty stored id clears userPreferences, so getLoginUser then returns null.
        userId = appPreferences.getString("current_user_id", "");
        if (StringUtil.isNotEmpty(userId)) {
            // Each user gets a separate preferences file named after their id.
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
            // Gson returns null for a null JSON string, so a user with no saved "loginUserResult"
            // also yields null.
            result = gson.fromJson(userJsonStr, User.class);
        }
        return result;
    }

    public String buildUserIdQuery(String userId) {
        // The parameter shadows the field, so this signs the passed id rather than the loaded one.
        String signInfo = userId + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildNicknameQuery(String openId, String nickname) {
        String signInfo = openId + "&" + SIGN_KEY;
        signInfo = MD5Utils.md5(signInfo);
        signInfo = "openId=" + openId + "&nickName=" + URLEncoder.encode(nickname) + "&signInfo=" + signInfo;
        return signInfo;
    }

    public String buildVerifyCodeQuery(String userId, String mobile, String msgCode) {
        // Unlike the query order, the hash puts mobile before userId.
        String signInfo = mobile + "&" + userId + "&" + msgCode + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&mobile=" + mobile + "&msgCode=" + msgCode + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public SharedPreferences getAppPreferences() {
        return appPreferences;
    }

    public String buildMobileQuery(String mobile) {
        String signInfo = mobile + "&" + SIGN_KEY;
        signInfo = "mobile=" + mobile + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String buildChangeTradePasswordQuery(String userId, String newPsw, String oldPsw) {
        newPsw = MD5Utils.md5(newPsw);
        oldPsw = MD5Utils.md5(oldPsw);

        // Only the new password is signed; the old password's hash is sent but is not covered by
        // signInfo.
        String signInfo = userId + "&" + newPsw + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&trapasswd=" + newPsw + "&oldTrapasswd=" + oldPsw + "&signInfo=" + MD5Utils.md5(signInfo);

        return signInfo;
    }

    public SharedPreferences getUserPreferences() {
        return userPreferences;
    }

    public String buildModifyPasswordQuery(String userId, String newPsw, String oldPsw) {
        newPsw = MD5Utils.md5(newPsw);
        oldPsw = MD5Utils.md5(oldPsw);

        // Here both hashes are signed, old before new, matching the order of the query.
        String signInfo = userId + "&" + oldPsw + "&" + newPsw + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&oldPw=" + oldPsw + "&newPw=" + newPsw + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String buildCurrentUserQuery() {
        String signInfo = userId + "&" + SIGN_KEY;
        signInfo = "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
        return signInfo;
    }

	public String buildVersionQuery() {
		String version = Tools.getAppVersion(context);
		// The app version string from Tools is the only signed value.
		String signInfo = version + "&" + SIGN_KEY;
		return "versionNum=" + version + "&signInfo=" + MD5Utils.md5(signInfo);
	}

    public String buildSessionQuery() {
        String signInfo = userId + "&" + SIGN_KEY;
        return "userId=" + userId + "&signInfo=" + MD5Utils.md5(signInfo);
    }

}

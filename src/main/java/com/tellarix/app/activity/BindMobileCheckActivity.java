/*
 * Collects an 11-digit mobile number, shown in 3-4-4 groups, and asks the server whether it can be
 * bound. A TextWatcher formats the input and enables the check button only at 13 characters. The
 * button runs checkTask on a new thread, which posts message 1 for a loading dialog and sends the
 * number, without spaces, as "validateMobile.action?". setResult parses the reply into a User.
 * Return code 0 leads to message 2, which opens BindMobileVerifyCodeActivity with the number and
 * finishes; any other code leads to message 3, which shows a toast.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

/**
 * 判断手机号是否已经存在
 *
 */
public class BindMobileCheckActivity extends BaseActivity implements
        HttpCallback {

    BindMobileCheckActivity self;
    EditText mobileInput;
    ImageView clearButton;
    Button checkButton;
    DefineLoadingDialog loadingDialog;
    /**
     * Toast text for message 3, set by setResult before that message is sent.
     */
    String message;
    /**
     * The number without spaces, set by checkTask. Handler case 2 passes it on as the "mobile"
     * extra.
     */
    String mobile;
    /**
     * The latest formatted input text, rewritten both by the watcher and by readMobile.
     */
    String mobileText = "";
    DataHelper dataHelper;

    private ActionBarUtil actionBar;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null) {
                        // Any earlier dialog is cancelled before a new one is shown, so repeated
                        // checks leave only one dialog open.
                        loadingDialog.cancel();
                    }
                    loadingDialog = new DefineLoadingDialog(self);
                    loadingDialog.show();
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", mobile);
                    Intent intent = new Intent();
                    intent.setClass(self, BindMobileVerifyCodeActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // With no connection, the fixed connection toast is shown. Otherwise the
                    // server message is shown, centered unless it contains the phrase checked
                    // here.
                    if (!NetState.isNetworkAvailable(self)) {
                        Tools.showToast(self, R.string.checkNetIsConn);
                    } else {
                        if (!message.contains("网络不给力")) {
                            Tools.showToast(self, message, Tools.gravityCenter);
                        } else {
                            Tools.showToast(self, message);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 截取手机号(除掉空格)
     */
    final String readMobile() {
        // Also refreshes mobileText. For example, "123 4567 8901" yields "12345678901".
        mobileText = mobileInput.getText().toString();
        return mobileText.replace(" ", "");
    }

    public void initViews() {

        actionBar = new ActionBarUtil(BindMobileCheckActivity.this);
        actionBar.initTitleBar("手机绑定");

        dataHelper = DataHelper.getInstance(self);
        mobileInput = (EditText) this.findViewById(R.id.et_mobile);
        clearButton = (ImageView) this.findViewById(R.id.iv_clear_mobile);
        checkButton = (Button) this.findViewById(R.id.btn_check_mobile);

        /**
         * 手机号输入框字符改变监听
         */

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mobileText = mobileInput.getText().toString();
                int length = mobileText.length();
                // At 4 characters, a trailing space means a digit after it was deleted ("123 "
                // becomes "123"). Otherwise a space is inserted after the third digit ("1234"
                // becomes "123 4"). Length 9 does the same after the eighth character. setText
                // re-enters this watcher, but the new length (3, 5, 8 or 10) matches neither
                // branch, so the change stops there.
                if (length == 4) {
                    if (mobileText.substring(3).equals(" ")) {
                        mobileText = mobileText.substring(0, 3);
                        mobileInput.setText(mobileText);
                        mobileInput.setSelection(mobileText.length());
                    } else {
                        mobileText = mobileText.substring(0, 3) + " "
                                + mobileText.substring(3);
                        mobileInput.setText(mobileText);
                        mobileInput.setSelection(mobileText.length());
                    }
                } else if (length == 9) {
                    if (mobileText.substring(8).equals(" ")) {
                        mobileText = mobileText.substring(0, 8);
                        mobileInput.setText(mobileText);
                        mobileInput.setSelection(mobileText.length());
                    } else {
                        mobileText = mobileText.substring(0, 8) + " "
                                + mobileText.substring(8);
                        mobileInput.setText(mobileText);
                        mobileInput.setSelection(mobileText.length());
                    }
                }

                if (StringUtil.isEmpty(mobileText)) {
                    // The text size is 14 while the field is empty and 18 once it has text, and
                    // the clear button shows only when there is text.
                    mobileInput.setTextSize(14);
                    clearButton.setVisibility(View.GONE);
                } else {
                    mobileInput.setTextSize(18);
                    clearButton.setVisibility(View.VISIBLE);
                }

                // 13 characters is 11 digits plus two spaces, the only length at which the check
                // button can be tapped.
                if (mobileText.length() == 13) {
                    checkButton.setClickable(true);
                    checkButton.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.orange_button_color_selector));
                } else {
                    checkButton
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.unclickable_button_color_selector));
                    checkButton.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobileInput.setText("");

            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(checkTask).start();
            }
        });

        // The button cannot be tapped until the watcher sees a full-length number.
        checkButton.setClickable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        self = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bind_check);
        initViews();
    }

    /**
     * 获取手机号是否已绑定的Runnable
     */
    Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);

            // Read on the worker thread just before the request, so the number sent is the same
            // one handler case 2 forwards.
            mobile = readMobile();

            String queryString = dataHelper.buildMobileQuery(mobile);

            new HttpsClient("validateMobile.action?", queryString, BindMobileCheckActivity.this)
                    .start();

        }
    };

    @Override
    public void setResult(String result, String action) {

        Gson gson = new Gson();
        // An empty reply is treated as a network failure, and message 3 is sent directly without
        // parsing.
        if (StringUtil.isEmpty(result)) { // 网络异常
            message = getResources().getString(R.string.checkNetIsConn);
            handler.sendEmptyMessage(3);
            return;
        }
        User user = gson.fromJson(result, User.class);
        message = user.getMsg();

        if (action.equals("validateMobile.action?")) {
            // Return code 0 means the number passed the check and moves on to code verification.
            // Every other code shows the server's message.
            if (user.getReturnCode() == 0) {
                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }.start();

            }

        }
    }
}

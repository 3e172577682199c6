/*
 * Shows a progress dialog with a custom layout, an optional message and a content panel of
 * adjustable opacity. The message and alpha live in fields and are only applied in onCreate, so
 * they must be set before the dialog is first shown.
 */
package com.tellarix.app.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.util.StringUtil;

/**
 * 自定义等待进度框
 */
public class DefineLoadingDialog extends ProgressDialog {

	public DefineLoadingDialog(Context context) {
		super(context);
	}

	public DefineLoadingDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_progress_msg);
		messageView = (TextView) findViewById(R.id.difine_msg);

		// A null or empty message hides the text view with GONE, so it takes no layout space.
		if (StringUtil.isNotEmpty(message)) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		contentLayout = (LinearLayout) findViewById(R.id.ll_dialog_content);
		contentLayout.setAlpha(backgroundAlpha);
	}

	/**
	 * 设置背景透明度(0.0~1.0)
	 */
	public void setAlpha(float alpha) {
		// The value is only stored, with no range check; onCreate reads it once.
		backgroundAlpha = alpha;
	}

	// attrs
	private String message;

	private TextView messageView;

	private LinearLayout contentLayout;

	// 背景透明度(0.0~1.0)，默认是0.7(半透明)
	private float backgroundAlpha = 0.7f;

}

/*
 * Dialog that shows a title, a message, a confirm button and an optional cancel button. initViews
 * runs from onCreate and builds the views from the stored texts. It hides the cancel button when
 * cancelText is null or blank, and attaches click listeners that forward to a
 * RemindDialogButtonClickListener. Neither click dismisses the dialog, so the listener has to do
 * that. Because the views only exist after onCreate, calls that touch them must come after the
 * dialog is created.
 */
package com.tellarix.app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellarix.app.R;

/**
 * 带有按钮点击回调接口的提示弹窗
 *
 */

public class RemindDialog extends Dialog {
	// 提示框内容
	private TextView messageView;
	// 标题
	private TextView titleView;
	// 确定按钮
	private Button ensureButton;
	// 取消按钮
	private Button cancelButton;
	private String message;
	private String title;
	//确定按钮的文字
	private String ensureText;
	//取消按钮的文字
	private String cancelText;
	/**
	 * Both button handlers call this without a null check, so it must be set before a button can
	 * be clicked.
	 */
	RemindDialogButtonClickListener listener;

	/**
	 * Leaves cancelText null, so this form shows only the confirm button.
	 */
	public RemindDialog(Context context, int theme,String title,String message,String ensureText) {
		super(context, theme);
		this.title = title;
		this.message = message;
		this.ensureText = ensureText;
	}
	
	public RemindDialog(Context context, int theme,String title,String message,String ensureText,String cancelText) {
		super(context, theme);
		this.title = title;
		this.message = message;
		this.ensureText = ensureText;
		this.cancelText = cancelText;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_remind,(ViewGroup) 
						findViewById(R.id.remindDialog));
		messageView = (TextView) dialogView.findViewById(R.id.tv_remind_msg);// 提示信息
		messageView.setText(message);
		titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);//
		titleView.setText(title);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		ensureButton = (Button) dialogView.findViewById(R.id.btn_ensure);
		ensureButton.setText(ensureText);
		// Whitespace-only text counts as empty here, so it also hides the cancel button.
		if(StringUtil.isEmpty(cancelText)){//判断如果取消按钮的文字为空的话，就隐藏取消按钮
			cancelButton.setVisibility(View.GONE);
		}else{
			cancelButton.setText(cancelText);
		}
		// Asks for a minimum width larger than any screen, so the content takes as much width as
		// the dialog window allows.
		dialogView.setMinimumWidth(10000);
		setContentView(dialogView);
		// 点击取消按钮，回调监听器
		cancelButton.setOnClickListener(new CancelClickListener(this));
		ensureButton
				.setOnClickListener(new EnsureClickListener(this));
	}

	
	public void setButtonClickListener(RemindDialogButtonClickListener listener){
		this.listener = listener;
	}
	/**
	 * cancelButton is only assigned in initViews, so this must be called after onCreate has run.
	 * Hiding the button also stops the back key from cancelling the dialog, and showing it allows
	 * that again.
	 */
	public void setCancelButtonVisible(boolean isVisible){
		if(isVisible){
			cancelButton.setVisibility(View.VISIBLE);
			this.setCancelable(true);
		}else{
			cancelButton.setVisibility(View.GONE);
			this.setCancelable(false);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
	}
	
	/**
	 * Callbacks for the two buttons; the dialog stays open after either one.
	 */
	public interface RemindDialogButtonClickListener
	{
		public abstract void onCancel();

		public abstract void onEnsure();
	}

	static class CancelClickListener implements View.OnClickListener {
		final RemindDialog dialog;

		CancelClickListener(RemindDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View view) {
			this.dialog.listener.onCancel();
		}
	}

	static class EnsureClickListener implements View.OnClickListener {
		final RemindDialog dialog;

		EnsureClickListener(RemindDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View view) {
			this.dialog.listener.onEnsure();
		}
	}
}

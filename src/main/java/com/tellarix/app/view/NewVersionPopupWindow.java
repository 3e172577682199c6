/*
 * Builds a full-screen popup with a transparent background from popup_new_version that shows the
 * version and release notes. The update button starts DownloadNewVersionService and closes the
 * popup. The cancel button is hidden when the update is forced; otherwise it closes the popup and
 * then calls the CancelListener given to setCancelListener. The constructor writes the version
 * into the static updateVersion first, so the last popup built sets it for every reader.
 */
package com.tellarix.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.service.DownloadNewVersionService;

/**
 * 发现新版本时弹出的窗口：显示新版本号和更新内容，立即更新或以后再说（强制升级时不能取消）
 */
public class NewVersionPopupWindow extends PopupWindow {

	/** 要下载的版本号，DownloadNewVersionService用它命名安装包 */
	public static String updateVersion;

	/**
	 * Set by setCancelListener; on a popup that is not forced it must be set before the cancel
	 * button is pressed, since the click calls it without a check.
	 */
	private CancelListener cancelListener;

	public interface CancelListener {
		void doCancel();
	}

	public NewVersionPopupWindow(final Activity mContext, boolean isForce, String content, String versionName) {
		super(mContext);
		updateVersion = versionName;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.popup_new_version, null);
		setContentView(mMenuView);

		TextView versionText = (TextView) mMenuView.findViewById(R.id.tv_new_version_name);
		TextView contentText = (TextView) mMenuView.findViewById(R.id.tv_new_version_content);
		Button updateButton = (Button) mMenuView.findViewById(R.id.btn_new_version_update);
		Button cancelButton = (Button) mMenuView.findViewById(R.id.btn_new_version_cancel);

		versionText.setText("发现新版本 " + versionName);
		contentText.setText(content);
		// Lets long release notes scroll inside the text view instead of stretching the popup.
		contentText.setMovementMethod(new ScrollingMovementMethod());

		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startService(new Intent(mContext, DownloadNewVersionService.class));
				dismiss();
			}
		});

		if (isForce) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Runs after dismiss, so the listener sees the popup already closed.
					cancelListener.doCancel();
				}
			});
		}

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// 不可获取焦点，返回键仍由Activity处理，弹窗只能通过按钮关闭
		setFocusable(false);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}

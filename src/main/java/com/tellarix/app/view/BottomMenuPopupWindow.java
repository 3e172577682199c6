/*
 * Builds a popup window that fills its parent, shows the inflated menu layout as its content and
 * uses the AnimBottom animation style.
 */
package com.tellarix.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tellarix.app.R;

/**
 * 自定义PopupWindow，适用于显示在底端的Menu菜单
 */
public class BottomMenuPopupWindow extends PopupWindow {

	public BottomMenuPopupWindow(Activity mContext) {
		super(mContext);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_purse_addr_menu, null);
		setContentView(mMenuView);
		
		// Both dimensions are MATCH_PARENT, so the popup spans the whole window instead of
		// wrapping its content.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(false);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// Alpha 0 makes the drawable fully transparent, so its color value never shows.
		dw.setAlpha(0);
		setBackgroundDrawable(dw);
	}
	
	private View mMenuView;

}

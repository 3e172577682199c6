/*
 * Replaces the activity's action bar with an inflated custom title bar that holds a title, a back
 * button, a right image button and a scan area. initTitleBar must run first, because it inflates
 * the view and looks up the child views that every other setter uses; calling a setter earlier
 * dereferences null fields. The right button and the scan area start hidden and only appear when
 * setClickRightListener or setScanIntent is called. The back button always shows, and either
 * defers to a GoBackListener or finishes the activity.
 */
package com.tellarix.app.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;

public class ActionBarUtil {

    Activity activity;

    private View titleBarView;
    private TextView tvTitle;
    ImageView btnRight;
    ImageView btnGoBack;
    private LinearLayout btnScan;
    ClickRightListener clickRightListener;
    GoBackListener goBackListener;
    private ActionBar actionBar;

    public ActionBarUtil(Activity activity) {
        this.activity = activity;
    }

    public void setRightImage(int resId) {
        // The drawable is resolved against the activity's resources, and the button keeps whatever
        // visibility it already has.
        btnRight.setImageDrawable(activity.getResources().getDrawable(resId));
    }

    public void setScanIntent(final Intent intent) {
        // Shown here because initTitleBar hides it; each click then opens the given intent with a
        // left-slide transition.
        btnScan.setVisibility(View.VISIBLE);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    public void setClickRightListener(ClickRightListener clickRightListener) {
        this.clickRightListener = clickRightListener;
        // Visibility is tied to registering the listener, since the click handler set up in
        // initTitleBar calls clickRightListener without a null check.
        btnRight.setVisibility(View.VISIBLE);
    }

    public void setGoBackListener(GoBackListener goBackListener){
        this.goBackListener = goBackListener;
    }

    public interface ClickRightListener {
        public void onRightClick(Activity activity);
    }

    public interface GoBackListener{
        public void goBack(Activity activity);
    }

    public void initTitleBar(String title) {
        // Inflated with a null parent because the action bar takes the view over through
        // setCustomView below.
        titleBarView = activity.getLayoutInflater().inflate(
                R.layout.title_bar, null);
        tvTitle = (TextView) titleBarView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        btnGoBack = (ImageView) titleBarView.findViewById(R.id.btn_go_back);
        btnRight = (ImageView) titleBarView.findViewById(R.id.btn_right);

        btnScan = (LinearLayout) titleBarView.findViewById(R.id.btn_scan);
        btnScan.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);

        // Filling both directions makes the custom view span the whole bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT,
                Gravity.CENTER_HORIZONTAL);
        actionBar = activity.getActionBar();
        actionBar.setCustomView(titleBarView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        // With the built-in title, logo, up arrow and home icon all turned off, only the custom
        // view remains visible.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered GoBackListener fully replaces the default, so it has to finish the
                // activity itself if that is wanted.
                if (goBackListener != null){
                    goBackListener.goBack(activity);
                }else{
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightListener.onRightClick(activity);
            }
        });
    }

    public void setTitle(String title) {
        // Only valid after initTitleBar has set tvTitle.
        this.tvTitle.setText(title);
    }

}

/*
 * Runs the app once for a person to look at, not to check: it walks from the launcher to the tab
 * host, prints the action-bar title, whether the login button shows and each tab with the checked
 * one marked, then writes the picture and stops the server.
 */
package com.tellarix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): the app in its host, Robolectric, against
 * the server replacement on a local port (-Dport=..., default a free one). The launcher runs, the
 * app goes on by itself; this prints the screen it reached and saves its picture to target/ (drawn
 * when the run asks for native graphics: -Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// A port of 0, used when none is given, lets the system pick a free one.
		Host.serve(Integer.getInteger("port", 0));
		System.out.println("server replacement at " + Host.server.base());
		Activity activity = Host.startApp();
		// Gives the tab host's first requests three seconds of looper time to answer before the
		// screen is read.
		Host.idle(3000);
		View bar = activity.getActionBar().getCustomView();
		System.out.println("title: " + ((TextView) bar.findViewById(R.id.tv_title)).getText());
		System.out.println("login button shown: "
				+ (bar.findViewById(R.id.mainTab_btn_login).getVisibility() == View.VISIBLE));
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_radio);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			System.out.println("tab: " + tab.getText() + (tab.isChecked() ? " (selected)" : ""));
		}
		Host.picture(activity, "target/start-screen.png");
		System.out.println("picture: target/start-screen.png");
		Host.stop();
	}
}

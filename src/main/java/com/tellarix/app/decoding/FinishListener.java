package com.tellarix.app.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the given activity when a dialog is clicked
 * or cancelled, or when run.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, Runnable {

	/**
	 * Held as a strong reference, so the activity stays reachable for as long as a dialog or queue
	 * keeps this listener.
	 */
	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	@Override
	public void run() {
		activityToFinish.finish();
	}

}

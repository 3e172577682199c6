package com.tellarix.app.util;

/**
 * onCancel answers the cancel button and onEnsure the ensure button.
 */
public interface RemindDialog$RemindDialogButtonClickListener
{
  public abstract void onCancel();

  public abstract void onEnsure();
}

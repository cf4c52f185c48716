/*
 * Wraps an Android ProgressDialog so a message, optional title, cancel flag and dim level are
 * stored first and applied when show() builds the real dialog. Setters other than setMessage only
 * take effect on the next show(), while setMessage also updates a dialog already built.
 */
package com.socket.scsfamily.common.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;

public class ProgressDynDialog {

	private ProgressDialog progressDialog;
	private CharSequence title;
	private CharSequence message;
	private Context context;
	private boolean cancelable;
	private float dimAmount;

	public ProgressDynDialog(Context context, CharSequence message) {
		this.cancelable = false;
		this.dimAmount = 0.5f;
		this.context = context;
		this.message = message;
	}

	/**
	 * The passed dimAmount replaces the 0.5f default, e.g. 0.8f darkens the background more.
	 */
	public ProgressDynDialog(Context context, CharSequence message,
			float dimAmount) {
		this.cancelable = false;
		this.dimAmount = 0.5f;
		this.context = context;
		this.message = message;
		this.dimAmount = dimAmount;
	}

	public ProgressDynDialog(Context context, CharSequence title,
			CharSequence message) {
		this.cancelable = false;
		this.dimAmount = 0.5f;
		this.context = context;
		this.message = message;
		this.title = title;
	}

	public float getDimAmount() {
		return dimAmount;
	}

	public void setDimAmount(float dimAmount) {
		this.dimAmount = dimAmount;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public CharSequence getMessage() {
		return message;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (this.progressDialog != null) {
			this.progressDialog.setMessage(message);
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * False until show() has built a dialog; afterwards it asks the held dialog, which stays
	 * referenced after dismiss().
	 */
	public boolean isShowing() {
		return this.progressDialog != null ? this.progressDialog.isShowing()
				: false;
	}

	/**
	 * Dismissing first means a second show() never leaves the previous dialog on screen.
	 */
	public void show() {
		this.dismiss();
		this.progressDialog = this.initAndShowProgressDialog(this.context,
				this.title, this.message);
	}

	public void dismiss() {
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
	}

	/**
	 * 生成并开启进度圈
	 * 
	 * @param message
	 *            进度圈下显示的文字
	 */
	private ProgressDialog initAndShowProgressDialog(Context context,
			CharSequence title, CharSequence message) {
		// With a title the platform factory builds and shows the dialog, and the dim settings from
		// the other branch are not applied to it.
		if (title != null) {
			this.progressDialog = ProgressDialog.show(context, title, message);
		} else {
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setMessage(message);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setMax(100);
			this.progressDialog.incrementProgressBy(30);
			this.progressDialog.incrementSecondaryProgressBy(70);
			this.progressDialog.setCancelable(this.cancelable);
			// The dim flag is added before show() and the amount written to the window attributes
			// after it, so dimAmount, 0.5f unless changed, sets how dark the content behind
			// becomes.
			this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			this.progressDialog.show();

			WindowManager.LayoutParams lp = progressDialog
					.getWindow().getAttributes();
			lp.dimAmount = this.dimAmount;
			progressDialog.getWindow().setAttributes(lp);
		}
		// Back dismisses the dialog here; returning false still lets the dialog handle the key
		// itself.
		if (this.cancelable) {
			// 将进度圈中的back事件监听到
			this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						progressDialog.dismiss();
					}
					return false;
				}
			});
		}

		return this.progressDialog;
	}
}

package com.arcsoft.closeli.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * Base of the settings dialogs that open over a settings screen (details, sensitivity, private
 * share, faces, night vision, rotate). A dialog is built with the listener that receives its result
 * and the activity it shows on; showDialog adds it, and the activity passes its key-up events to
 * handleKeyUp while the dialog is open.
 */
public class SettingDialog extends DialogFragment {
	protected SettingResultListener resultListener;
	protected Context context;
	private FragmentActivity hostActivity;
	private ProgressDialog progressDialog;

	public SettingDialog() {
		super();
	}

	public SettingDialog(SettingResultListener resultListener, FragmentActivity activity) {
		super();
		this.resultListener = resultListener;
		this.hostActivity = activity;
		this.context = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Only the dialog's own buttons and the back key close it, so its result always arrives.
		setCancelable(false);
	}

	/**
	 * Back reaches handleKeyEvent on release instead of cancelling the dialog window.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return handleKeyEvent(keyCode, event);
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		return dialog;
	}

	/**
	 * Adds the dialog to its activity. A finishing activity gets nothing.
	 */
	public void showDialog() {
		if (hostActivity == null || hostActivity.isFinishing()) {
			return;
		}
		show(hostActivity.getSupportFragmentManager(), getClass().getSimpleName());
	}

	/**
	 * Removes the dialog if it is shown. It may be called after the activity saved its state.
	 */
	public void dismissDialog() {
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Key-up events from the activity. Only an open dialog handles them.
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		if (!isAdded() || isFinished()) {
			return false;
		}
		return handleKeyEvent(keyCode, event);
	}

	/**
	 * Back closes the dialog; other keys are left to the activity.
	 */
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissDialog();
			return true;
		}
		return false;
	}

	/**
	 * True once the dialog was removed or its activity is going away, when replies must not touch
	 * its views.
	 */
	public boolean isFinished() {
		return isRemoving() || isDetached() || getActivity() == null || getActivity().isFinishing()
				|| getView() == null;
	}

	protected void showProgress() {
		if (getActivity() == null) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.connecting_message), true, false);
		} else {
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands a result to the listener given at construction.
	 */
	protected void sendResult(Bundle bundle) {
		if (resultListener != null) {
			resultListener.onResult(bundle);
		}
	}

	private final Handler replyHandler = new Handler(Looper.getMainLooper());
	private String settingSrcId;

	/**
	 * Sends one camera setting (command 1793 with the setting type) and reports the camera's
	 * answer to onSettingResult on the UI thread.
	 */
	protected void sendSetting(String srcId, int type, Object value) {
		settingSrcId = srcId;
		showProgress();
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(srcId, type, value, settingPurchaseCallback);
		} else {
			XmppClient.send(srcId, new XmppMessage2(1793, type, value), settingXmppCallback);
		}
	}

	/**
	 * The camera's answer to sendSetting. A refusal is reported with a toast.
	 */
	protected void onSettingResult(int type, boolean success) {
		hideProgress();
		if (!success && getActivity() != null) {
			AppUtils.showToast(getActivity(), R.string.setting_failed);
		}
	}

	private void postSettingResult(String srcId, int command, final int type, final boolean success) {
		if (command != 1793 || srcId == null || !srcId.equalsIgnoreCase(settingSrcId)) {
			return;
		}
		replyHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinished()) {
					onSettingResult(type, success);
				}
			}
		});
	}

	private final XmppCallback settingXmppCallback = new XmppCallback() {
		@Override
		public void onResponse(String srcId, XmppMessage message, XmppResponse response) {
			postSettingResult(srcId, response.getCommand(), response.getSubType(), response.getResultCode() == 0);
		}
	};

	private final PurchaseCallback settingPurchaseCallback = new PurchaseCallback() {
		@Override
		public void onResult(String srcId, int command, int type, Object data, int result) {
			postSettingResult(srcId, command, type, result == 0);
		}
	};
}

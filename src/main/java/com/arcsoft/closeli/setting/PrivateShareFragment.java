/*
 * Loads the camera's shared accounts from PurchaseManager on a background task into the accounts
 * list, which the list adapter reads directly. Sharing with a new address, or removing one by long
 * press, also runs in the background under a progress indicator. On success the whole list is
 * reloaded from PurchaseManager rather than edited locally. Each task drops its result once
 * isFinished() reports true, and closing by title or back sends an empty bundle.
 */
package com.arcsoft.closeli.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Private sharing of one camera: the accounts it is shared with, an address field to share it with
 * one more, and a long press that stops sharing with an account. Back or the title returns.
 */
public class PrivateShareFragment extends SettingDialog {
	private String srcId;
	/**
	 * The adapter is built on this same list, so refilling it and then calling
	 * notifyDataSetChanged is how the rows update.
	 */
	private final ArrayList<String> accounts = new ArrayList<String>();
	private ArrayAdapter<String> accountAdapter;
	private EditText accountEdit;

	public PrivateShareFragment() {
		super();
	}

	public PrivateShareFragment(SettingResultListener resultListener, FragmentActivity activity) {
		super(resultListener, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			srcId = args.getString("com.closeli.cotcloud.aws.src");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.camera_setting_private_share, container, false);
		accountEdit = (EditText) root.findViewById(R.id.private_share_et_account);
		ListView accountList = (ListView) root.findViewById(R.id.private_share_lv_accounts);
		accountAdapter = new ArrayAdapter<String>(getActivity(), R.layout.setting_option_item, accounts);
		accountList.setAdapter(accountAdapter);
		accountList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the account on the pressed row; returning true consumes the press so no
				// click follows it.
				runShareTask(accounts.get(position), false);
				return true;
			}
		});
		root.findViewById(R.id.private_share_btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				// The check only asks for an @ somewhere in the trimmed text; for example "a@b"
				// passes and "ab" fails.
				if (TextUtils.isEmpty(account) || !account.contains("@")) {
					AppUtils.showToast(getActivity(), R.string.invalid_email);
					return;
				}
				runShareTask(account, true);
			}
		});
		root.findViewById(R.id.private_share_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(new Bundle());
			}
		});
		loadAccounts();
		return root;
	}

	final void loadAccounts() {
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				return PurchaseManager.getSharedAccounts(srcId);
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Once the fragment reports it is finished, the reply is dropped and the list is
				// left alone.
				if (isFinished()) {
					return;
				}
				// A null reply means the load failed; the previous rows stay in place.
				if (result == null) {
					AppUtils.showToast(getActivity(), R.string.msg_18);
					return;
				}
				accounts.clear();
				for (String account : result) {
					accounts.add(account);
				}
				accountAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Shares the camera with the account (share true) or stops sharing it, then reloads the list.
	 */
	final void runShareTask(final String account, final boolean share) {
		showProgress();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				if (share) {
					return PurchaseManager.shareToAccount(srcId, account);
				}
				return PurchaseManager.removeSharedAccount(srcId, account);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Progress is hidden before the finished check, so it is cleared even when the
				// reply is then dropped.
				hideProgress();
				if (isFinished()) {
					return;
				}
				if (result.booleanValue()) {
					if (share) {
						// A successful share clears the field, ready for the next address.
						accountEdit.setText("");
					} else {
						AppUtils.showToast(getActivity(), R.string.setting_camera_share_cancelled);
					}
					loadAccounts();
				} else {
					// On failure the list is left as is; sharing and removing each show their own
					// message.
					AppUtils.showToast(getActivity(), share ? R.string.msg_18 : R.string.setting_shareCancelFailed);
				}
			}
		}.execute();
	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendResult(new Bundle());
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}
}

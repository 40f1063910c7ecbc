/*
 * Collects an identity number, sends it with the "tips" value from the launching intent through
 * LoginApi.checkSmsAccount, and closes once the server accepts it. The confirm button stays
 * disabled while the field is blank. A pending LoginJsBridge callback, looked up by the intent's
 * "key" extra, is told the outcome on success, on a failed response and on a transport error. On
 * success the response data is also parsed into a UserAccount and stored in SessionManager as
 * SMS-type user info.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.jsbridge.LoginJsBridge;
import com.lanrovan.android.loginregistersdk.model.DataResponse;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

public class LrRong360Activity extends BaseActionBarActivity {

	private EditText identityInput;
	private TextView confirmButton;
	/**
	 * Both this and sessionKey are read from the launching intent in onCreate and are null when
	 * the extra is absent.
	 */
	private String tips;
	private  String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lr_act_rong360);

		identityInput = (EditText) findViewById(R.id.lr_edt_identity);
		identityInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A trimmed value with no characters, such as input made only of spaces, keeps the
				// button disabled.
				if(identityInput.getText().toString().trim().matches("")) {
					confirmButton.setEnabled(false);
				} else {
					confirmButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirmButton = (TextView) findViewById(R.id.lr_360btn_ok);
		confirmButton.setOnClickListener(this);
		// Starts disabled because the watcher only runs after the first edit.
		confirmButton.setEnabled(false);

		Intent intent =getIntent();
		tips = intent.getStringExtra("tips");
		sessionKey = intent.getStringExtra("key");
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == R.id.lr_360btn_ok) {
			// Sent untrimmed; the watcher only checks that the trimmed text is non-empty.
			String idNo = identityInput.getText().toString();
			NeutronCallBack tempFinalCallback = null;
			// The callback stays null when the map is null, empty or has no entry for sessionKey;
			// the handlers below then skip the bridge and only update this screen.
			if(LoginJsBridge.pendingCallbacks != null && !(LoginJsBridge.pendingCallbacks.size() == 0)){
				tempFinalCallback = LoginJsBridge.pendingCallbacks.get(sessionKey);
			}
			final NeutronCallBack finalCallback = tempFinalCallback;

			LoginApi.checkSmsAccount(idNo,
					tips,
					new Response.Listener<DataResponse>() {
						@Override
						public void onResponse(DataResponse response) {
							if (response.isSuccess()) {
								if(finalCallback!=null){
									finalCallback.onDone(response.data.toString());
								}

								UserAccount resp = new UserAccount();
								resp.parse(response.data);
								WacUserInfo userInfo = new WacUserInfo(resp,LoginType.SMS);
								SessionManager.getInstance().setUserInfo(userInfo);
								finish();
							} else {
								// A non-success response leaves the activity open for another try,
								// and the bridge receives a bare Error with no detail.
								if(finalCallback!=null){
									finalCallback.onError(new Error());
								}
								LoginUtils.showToastResId(R.string.lr_network_error);
							}
						}
					}, new WacErrorListener() {
						@Override
						public void onErrorResponse(WacError wacError) {
							// Transport failures pass the WacError on as the cause and show its
							// message; the screen stays open.
							if(finalCallback!=null){
								finalCallback.onError(new Error(wacError));
							}
							LoginUtils.showToast(wacError.getMessage());
						}
					});
		} else {
			super.onClick(v);
		}
	}
}

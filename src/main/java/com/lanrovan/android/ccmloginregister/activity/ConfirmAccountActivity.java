/*
 * Shows the user name passed in the "extra_user_name" extra and reports the user's choice back to
 * the launching activity. Login returns RESULT_OK with the launching intent plus
 * "extra_login_mode" 0. Register returns result code -2 and clears CcmLoginActivity.loginStarted.
 * Back goes through onBackPressed.
 */
package com.lanrovan.android.ccmloginregister.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ccmloginregister.R;

/**
 * 确认登陆或注册页面
 */
public class ConfirmAccountActivity extends Activity implements View.OnClickListener {

	private TextView userNameView;
	private String userName;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clr_confirm_account_activity);
		initViews();
	}

	public void initViews(){
		intent = getIntent();
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		userName = getIntent().getStringExtra("extra_user_name");
		userNameView.setText(userName);
	}

	@Override
	public void onClick(View v){
        final int vId = v.getId();
		if(R.id.btn_login == vId){
			intent.putExtra("extra_login_mode", 0);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else if(R.id.btn_register == vId){
			// -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
			// register choice apart from both.
			setResult(-2);
            CcmLoginActivity.loginStarted = false;
			finish();
		}else if(R.id.back == vId){
			onBackPressed();
		}
	}
}

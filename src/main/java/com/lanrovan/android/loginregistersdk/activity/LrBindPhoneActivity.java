package com.lanrovan.android.loginregistersdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.jalvotra.point.tracking.TrackingKey;

@TrackingKey(value = "LrBindPhoneActivity")
public class LrBindPhoneActivity extends BaseActionBarActivity {
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView sendCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_activity_bindphone);
        phoneEditText = (EditText) findViewById(R.id.etPhone);
        codeEditText = (EditText) findViewById(R.id.etCode);
        sendCodeButton = (TextView) findViewById(R.id.btnCode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number never reaches the router; only a toast is shown.
                if (!Validator.isPhoneNumber(phoneEditText.getText().toString())) {
                    LoginUtils.showToastResId(R.string.lr_invalid_phonenum);
                } else {
                    NeutronBundle bundle = BundleFactory.getInstance()
                            .createBundle("nt://sdk-user/getSMSVercodeForBindMobileNumber?mobNum=" + phoneEditText.getText());
                    bundle.setCallBack(new NeutronCallBack() {
                        @Override
                        public void onDone(Object data) {
                            LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
                        }

                        @Override
                        public void onError(Error error) {
                            LoginUtils.showToast(error.getMessage());
                        }

                    });
                    NeutronRouter.getInstance().dispatch2(bundle);
                }
            }
        });
    }

    @Override
    protected String getMenuText() {
        // Text of the action-bar menu item whose click runs onMenuClicked.
        return "绑定";
    }

    @Override
    protected void onMenuClicked(int menuId) {
        super.onMenuClicked(menuId);

        // The checks run in order, phone format first and then a non-empty code, so an empty form
        // reports the phone error.
        if (!Validator.isPhoneNumber(phoneEditText.getText().toString())) {
            LoginUtils.showToastResId(R.string.lr_invalid_phonenum);
        } else if(TextUtils.isEmpty(codeEditText.getText())){
            LoginUtils.showToast("请输出验证码");
        } else {
            // Both values are formatted into the query in this order: mobNum, then vercode.
            String bind = String.format("nt://sdk-user/bindMobileNumberWithVercode?mobNum=%s&vercode=%s",
                    phoneEditText.getText(), codeEditText.getText());
            NeutronBundle bundle = BundleFactory.getInstance().createBundle(bind);
            bundle.setCallBack(new NeutronCallBack() {
                @Override
                public void onDone(Object data) {
                    LoginUtils.showToast("手机号绑定成功！");
                    // The activity finishes only on success, which keeps the form open for another
                    // attempt after an error.
                    LrBindPhoneActivity.this.finish();
                }

                @Override
                public void onError(Error error) {
                    LoginUtils.showToast(error.getMessage());
                }

            });
            NeutronRouter.getInstance().dispatch2(bundle);
        }
    }
}

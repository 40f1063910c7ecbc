/*
 * Confirms that a mail was sent to the address given in the intent. When the user acknowledges, it
 * returns RESULT_OK, which makes the email recovery screen and the route menu behind it close as
 * well.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;

@TrackingKey(value = "LrEmailVerifySucActivity")
public class LrEmailVerifySucActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_act_email_verify_suc);
        inflateBaseLayout();
    }


    private void inflateBaseLayout() {
        String email = getIntent().getStringExtra("extra-key-email");
        // A missing address is shown as an empty string rather than as the text null.
        if (email == null)
            email = "";
        TextView tvEmailSent = (TextView) findViewById(R.id.tvEmailSent);
        tvEmailSent.setText(getString(R.string.lr_email_sent, email));
        findViewById(R.id.tvGotIt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.tvGotIt == vId) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onClick(v);
        }

    }
}

/*
 * Menu of password recovery routes, by phone or by email, where each route opens its own activity
 * for a result. The email route is hidden when the intent's "disableMail" flag is true. When
 * either route returns RESULT_OK, this screen finishes too, so the user does not land back on the
 * menu.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;

@TrackingKey(value = "LrChooseFindPwdWayActivity")
public class LrChooseFindPwdWayActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_act_choose_find_pwd_way);
        inflateBaseLayout();
    }

    private void inflateBaseLayout() {
        boolean disableMail = getIntent().getBooleanExtra("disableMail",false);
        if(disableMail)
            findViewById(R.id.findByEmailLayout).setVisibility(View.GONE);
        findViewById(R.id.findByPhoneLayout).setOnClickListener(this);
        findViewById(R.id.findByEmailLayout).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.findByPhoneLayout == vId) {
            Intent intent = new Intent(this, LrFindPwdByPhoneActivity.class);
            // Request codes 100 and 101 are the ones matched in onActivityResult.
            startActivityForResult(intent,100);
        } else if (R.id.findByEmailLayout == vId) {
            Intent intent = new Intent(this, LrFindPwdByEmailActivity.class);
            startActivityForResult(intent,101);
        }
        // After the routes are handled, the click is also passed on to the base class.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (100 == requestCode ||
                    101 == requestCode) {
                finish();
            }
        }
    }
}

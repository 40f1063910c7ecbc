package com.lanrovan.android.loginregistersdk.activity;

import android.os.Bundle;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;

@TrackingKey(value = "LrCopyRight")
public class LrCopyRight extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_copyright);
    }
}

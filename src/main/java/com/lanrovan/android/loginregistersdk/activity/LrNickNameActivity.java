/*
 * Edits the current user's nickname. The field is prefilled from the session's user info, and the
 * menu item is labelled save. Tapping it URL-encodes the field text into a router URI and
 * dispatches it with this activity attached.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;

/**
 * 编辑用户昵称
 */
@TrackingKey(value = "LrNickNameActivity")
public class LrNickNameActivity extends BaseActionBarActivity {
    private EditText nickNameInput;
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_activity_nickname);
        nickNameInput = (EditText) findViewById(R.id.et_nickname);
        nickName = SessionManager.getInstance().getUserInfo().getNickName();
        nickNameInput.setText(nickName);
        // Placing the cursor at the prefilled text's length lets the user append or delete right
        // away.
        nickNameInput.setSelection(nickName.length());
    }

    @Override
    protected String getMenuText() {
        return "保存";
    }

    @Override
    protected void onMenuClicked(int menuId) {
        super.onMenuClicked(menuId);
        // Uri.encode escapes reserved characters, so "a b&c" becomes "a%20b%26c" and cannot split
        // the query string.
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/updateNickName?nickName=" + Uri.encode(nickNameInput.getText().toString()));
        bundle.setActivity(this);
        NeutronRouter.getInstance().dispatch(bundle);
    }
}

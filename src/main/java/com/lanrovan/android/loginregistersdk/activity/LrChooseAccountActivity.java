/*
 * Shows a list of user accounts passed in by intent and returns the one the user taps. onCreate
 * builds the layout only when the intent carries a non-empty account list; otherwise it shows a
 * parse-error toast and finishes. Each row is built by a view holder that hides any empty field
 * and tags its root with the bound account. A row click notifies the AccountChooser listener, if
 * one is set, then returns the account and the caller's login type as the activity result.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.AccountChooser;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.e.FileUtils;

import java.util.ArrayList;

@TrackingKey(value = "LrChooseAccountActivity")
public class LrChooseAccountActivity extends BaseActionBarActivity {

    /**
     * 参加选择的账号列表
     */
    private ArrayList<UserAccount> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns false, finish() has already been called, so the content view and list
        // are skipped.
        if (inflateBaseLayout()) {
            setContentView(R.layout.lr_act_choose_account);
            initListView();
        }
    }

    /**
     * Returns true only when the intent exists and holds a non-empty list under
     * "extra_key_accounts_input"; in every other case it toasts and finishes.
     */
    private boolean inflateBaseLayout() {
        boolean shouldFinish = true;
        Intent intent = getIntent();
        if (intent == null) {
            LoginUtils.showToastResId(R.string.lr_parse_error);
            finish();
        } else {
            ArrayList<UserAccount> users = intent.getParcelableArrayListExtra("extra_key_accounts_input");
            if (FileUtils.isEmpty(users)) {
                LoginUtils.showToastResId(R.string.lr_parse_error);
                finish();
            } else {
                // The adapter is later built from this same list in initListView.
                accounts = users;
                shouldFinish = false;
            }
        }
        return !shouldFinish;
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.lvAccount);
        AccountAdapter adapter = new AccountAdapter(accounts);
        listView.setAdapter(adapter);

    }

    /**
     * 完成Activity并返回
     */
    private void finishWithAccount(UserAccount account) {
        // The listener hears of the choice before the result is set, and only when one is
        // registered.
        if(AccountChooser.getInstance().getListener() != null) {
            AccountChooser.getInstance().getListener().onAccountChosen(account);
        }
        Intent intent = new Intent();
        intent.putExtra("extra_key_accounts_output", account);
        // The login type is passed through from the starting intent, defaulting to the value of
        // LoginType.NORMAL when absent.
        intent.putExtra("extra_key_login_type",
                getIntent().getIntExtra("extra_key_login_type", LoginType.NORMAL.getValue()));
        setResult(RESULT_OK, intent);
        LrChooseAccountActivity.this.finish();
    }

    private class AccountAdapter extends BaseAdapter {

        private ArrayList<UserAccount> accounts;

        /**
         * Holds the list passed in, which is the same one the activity read from its intent.
         */
        public AccountAdapter(ArrayList<UserAccount> users) {
            accounts = users;
        }

        @Override
        public int getCount() {
            return FileUtils.sizeOf(accounts);
        }

        @Override
        public Object getItem(int position) {
            return FileUtils.getItemAt(accounts, position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;
            // A new row gets a holder stored as its tag and a recycled row reuses that holder.
            // Either way the row is rebound to the current position.
            if (convertView == null) {
                holder = new AccountViewHolder();
                convertView = holder.createView(getLayoutInflater());
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            holder.bind((UserAccount) getItem(position));
            return convertView;
        }
    }

    private class AccountViewHolder implements View.OnClickListener {
        private View rootView;
        private TextView tvAccount;
        private TextView tvPhone;
        private TextView tvEmail;
        private TextView tvLastLoginTime;
        private View lineView;

        public View createView(LayoutInflater inflater) {
            // The row is inflated without a parent, so the list supplies its layout params rather
            // than the item layout's root.
            View view = inflater.inflate(R.layout.lr_item_account, null);
            rootView = view;
            // The click listener sits on the root, so onClick receives the root view.
            rootView.setOnClickListener(this);
            tvAccount = (TextView) view.findViewById(R.id.tvAccount);
            tvPhone = (TextView) view.findViewById(R.id.tvPhone);
            tvEmail = (TextView) view.findViewById(R.id.tvEmail);
            tvLastLoginTime = (TextView) view.findViewById(R.id.tvLastLoginTime);
            lineView = view.findViewById(R.id.line);
            return view;
        }

        public void bind(UserAccount item) {
            // A null item changes nothing, so the row keeps whatever it showed before.
            if (item != null) {
                // A keyed tag on the root holds the bound account, so a click on a recycled row
                // reads the account it currently shows.
                rootView.setTag(R.id.chooseAccountLayout, item);
                // Each field is shown only when it is non-empty. For example, an account with a
                // phone number but no email shows the phone line and hides the email line.
                if (TextUtils.isEmpty(item.account)) {
                    tvAccount.setVisibility(View.GONE);
                } else {
                    tvAccount.setVisibility(View.VISIBLE);
                    tvAccount.setText(getString(R.string.lr_account_prefix, item.account));
                }

                if (TextUtils.isEmpty(item.mobNum)) {
                    tvPhone.setVisibility(View.GONE);
                } else {
                    tvPhone.setVisibility(View.VISIBLE);
                    tvPhone.setText(getString(R.string.lr_phone_prefix, item.mobNum));
                }

                if (TextUtils.isEmpty(item.email)) {
                    tvEmail.setVisibility(View.GONE);
                } else {
                    tvEmail.setVisibility(View.VISIBLE);
                    tvEmail.setText(getString(R.string.lr_email_prefix, item.email));
                }
                if (TextUtils.isEmpty(item.lastLoginTime)) {
                    tvLastLoginTime.setVisibility(View.GONE);
                } else {
                    tvLastLoginTime.setVisibility(View.VISIBLE);
                    tvLastLoginTime.setText(getString(R.string.lr_last_login_time, item.lastLoginTime));
                }
            }
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // Only a root whose id is chooseAccountLayout finishes with an account; clicks on any
            // other id are ignored.
            if (R.id.chooseAccountLayout == vId) {
                UserAccount account = (UserAccount) rootView.getTag(R.id.chooseAccountLayout);
                finishWithAccount(account);
            }
        }
    }
}

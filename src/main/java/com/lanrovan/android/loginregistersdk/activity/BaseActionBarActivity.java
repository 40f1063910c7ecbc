/*
 * Hides the platform action bar and, unless a subclass turns it off, wraps every layout passed to
 * setContentView in a shared title bar with a back area, title text, an optional menu label, an OK
 * icon and an underline. Subclasses change colours, menu and underline by overriding hook methods,
 * which are read once while the title bar is inflated, so they must return their final values
 * before setContentView runs. Clicks on the back area and the menu label come back through
 * onClick. The class also offers a lazily created loading dialog and a keyboard-hiding helper, and
 * dismisses the dialog in onDestroy.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.widget.LoadingDialog;

public class BaseActionBarActivity extends FragmentActivity implements View.OnClickListener {
    private View actionLayout;
    private ViewGroup contentLayout;
    protected ImageView backImage;
    private View backLayout;
    private TextView actionBackText;
    private TextView actionMenuText;
    protected ImageView okImage;
    private LoadingDialog loadingDialog;
    private int menuState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
    }

    protected void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Returning false gives the subclass a plain layout with no title bar, and findViewById then
     * searches the whole window.
     */
    protected boolean useBaseLayout() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Wraps the given layout inside the shared title bar layout
        if (useBaseLayout()) {
            // The base layout must be inflated first so contentLayout exists before the page
            // layout is attached to it; setContentView(View) is the overload not overridden here,
            // so this does not recurse.
            View rootView = inflateBaseLayout();
            getLayoutInflater().inflate(layoutResID, contentLayout, true);
            setContentView(rootView);
        } else {
            super.setContentView(layoutResID);
        }

        // The base layout paints its own backgrounds, so the window background is cleared.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public View findViewById(int id) {
        // Lookups only search the content area, so views in the title bar have to be fetched from
        // rootView inside inflateBaseLayout. Before the first setContentView, contentLayout is
        // null and the call falls back to the window.
        if (useBaseLayout() && contentLayout != null) {
            return contentLayout.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    private View inflateBaseLayout() {
        View rootView = getLayoutInflater().inflate(R.layout.lr_lay_base, null);

        // The accent resource is resolved to a colour once and used to tint the back icon, the
        // title text, the menu text and the OK icon.
        int colorAccent = getResources().getColor(getAccentColor());

        actionLayout = rootView.findViewById(R.id.actionLayout);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.contentLayout);

        backLayout = rootView.findViewById(R.id.llBack);
        backImage = (ImageView) rootView.findViewById(R.id.iv_back);
        okImage = (ImageView) rootView.findViewById(R.id.imgOK);
        actionBackText = (TextView) rootView.findViewById(R.id.tvActionBack);
        actionMenuText = (TextView) rootView.findViewById(R.id.tvActionMenu);

        backLayout.setOnClickListener(this);

        rootView.setBackgroundResource(getBackgroundColor());
        actionLayout.setBackgroundResource(getActionBarColor());
        contentLayout.setBackgroundResource(getContentBgColor());

        backImage.setColorFilter(colorAccent);
        actionBackText.setTextColor(colorAccent);
        actionMenuText.setTextColor(colorAccent);
        // With the blue accent, the title text is hidden and only the back icon remains.
        if(R.color.lr_blue == getAccentColor()){
          actionBackText.setVisibility(View.GONE);
        }

        CharSequence title = getTitle();
        // A title equal to the activity's full class name is shown as an empty title.
        if (title == null || getClass().getName().equals(title)) {
            title = "";
        }
        actionBackText.setText(title);

        okImage.setColorFilter(colorAccent);

        // The menu label is shown only when getMenuText is non-empty. Its id is stored as the view
        // tag, and onClick reads it back from there.
        if (TextUtils.isEmpty(getMenuText())) {
            actionMenuText.setVisibility(View.GONE);
        } else {
            actionMenuText.setVisibility(View.VISIBLE);
            actionMenuText.setText(getMenuText());
            actionMenuText.setTag(getMenuId());
            actionMenuText.setOnClickListener(this);
        }
        View underLine = rootView.findViewById(R.id.vActionUnderLine);
        underLine.setVisibility(showUnderline() ? View.VISIBLE : View.GONE);
        return rootView;
    }

    protected int getBackgroundColor() {
        return R.color.lr_white;
    }

    protected int getContentBgColor() {
        return R.color.lr_main_bg;
    }

    protected int getActionBarColor() {
        return R.color.lr_titlebar;
    }

    protected int getAccentColor() {
        return R.color.lr_titlebar_accent;
    }

    protected boolean showUnderline() {
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // If the title bar has not been inflated yet, the new title is still picked up later by
        // getTitle during inflation.
        super.setTitle(title);
        if (actionBackText != null) {
            actionBackText.setText(title);
        }
    }

    protected String getMenuText() {
        return "";
    }

    protected int getMenuId() {
        return R.id.menu_normal;
    }

    protected void onMenuClicked(int menuId) {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.llBack == vId) {
            onBackPressed();
        } else if (R.id.tvActionMenu == vId && (Integer) v.getTag() != -1) {
            onMenuClicked((Integer) v.getTag());
        }
    }

    /**
     * The dialog is created on first use. The message is applied only when the dialog was not
     * already showing, so a second call while it is visible changes nothing.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
           loadingDialog.show();
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setMessage(msg);
            }
        }
    }

    protected void showDefaultLoading() {
        showLoading("");
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the reference means the next showLoading builds a new dialog.
        loadingDialog = null;
    }

    protected void hideKeyboard() {
        InputMethodManager inputMsg = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and some view holds focus,
        // because the request needs that view's window token.
        if (inputMsg != null && inputMsg.isActive()) {
            View curView = getCurrentFocus();
            if (curView != null) {
                inputMsg.hideSoftInputFromWindow(curView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    protected boolean isFindPassword() {
        return getIntent().getBooleanExtra("extra-key-isFindPwd", false);
    }
}

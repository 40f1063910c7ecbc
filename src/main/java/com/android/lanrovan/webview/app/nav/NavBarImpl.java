/*
 * A navigation bar view that the web-view layer configures from WebViewOption values. Each init
 * call merges the given option into the bar's own options, then applies title visibility, theme
 * colors, title text and sizes, back and close icons, menu buttons and the divider. Every
 * constructor inflates the same layout and binds the child views, and the action bar container
 * starts hidden. Nothing is applied until update() has run once, because init returns early while
 * updatesEnabled is true. The back and close buttons reach the hosting Activity by unwrapping
 * ContextWrappers, and theme changes tint icons, text and the status bar, with an optional
 * animated background color.
 */
package com.android.lanrovan.webview.app.nav;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wacai.webview.BlankPage;
import com.android.lanrovan.webview.R;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewOption;
import com.android.wacai.webview.WebViewPlugin;
import com.android.lanrovan.webview.util.DisplayUtils;
import com.android.lanrovan.webview.util.ImageLoaderHelper;
import com.android.lanrovan.webview.utils.ArgbEvaluator;
import com.android.lanrovan.webview.utils.NavBarLauncher;
import com.android.lanrovan.webview.widget.ColorMaskImageView;
import com.android.lanrovan.webview.widget.StatusBarTinter;
import com.lanrovan.lib.common.device.ViewUtils;

public class NavBarImpl extends LinearLayout implements WebViewPlugin, NavBarUpdater {

    private ViewGroup menuContainer;
    private TextView mainTitle;
    private TextView subTitle;
    private View actionDivider;
    private ColorMaskImageView closeButton;
    private rx.functions.Func0<Boolean> backInterceptor;
    private WebViewContext webViewContext;
    private NavBarLauncher navHelper;
    /**
     * Accumulates every option merged through init. update re-applies this merged set.
     */
    private WebViewOption options = new WebViewOption();
    private NavBarThemes.NavStyle theme;
    private ViewGroup actionBarContainer;
    private ColorMaskImageView backButton;
    private boolean tintStatusBar = true;
    private String maintainedTitle;
    /**
     * Starts true and is set to false by update; no code here sets it back, so every init after
     * the first update applies its option.
     */
    private boolean updatesEnabled = true;

    public NavBarImpl(Context context) {
        super(context);
        inflateLayout();
    }

    public NavBarImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public NavBarImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public NavBarImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    @Override
    public void setWebViewContext(WebViewContext context) {
        webViewContext = context;
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.webv_actionbar, this);
        bindViews();
    }

    private void bindViews() {
        menuContainer = (ViewGroup) findViewById(R.id.wv_web_btn_container);
        mainTitle = (TextView) findViewById(R.id.wv_titleMain);
        subTitle = (TextView) findViewById(R.id.wv_titleSub);
        actionDivider = findViewById(R.id.action_divider);
        actionBarContainer = (ViewGroup) findViewById(R.id.abContainer);
        actionBarContainer.setVisibility(GONE);
        View backContainer = findViewById(R.id.back_container);
        // Tapping back calls the hosting activity's onBackPressed, so that activity's own back
        // handling decides what happens.
        backContainer.setOnClickListener(v -> onBackClicked(v));
        backButton = (ColorMaskImageView) ViewUtils.findView(backContainer, R.id.wv_iv_back);
        closeButton = (ColorMaskImageView) ViewUtils.findView(this, R.id.wv_iv_close);
    }

    void onBackClicked(View v) {
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A maintained title overrides whatever title is passed in. Otherwise a title that matches
        // Patterns.WEB_URL as a whole is ignored, so a bare web address never replaces the
        // heading.
        if (maintainedTitle != null) {
            setCustomTitle(maintainedTitle);
        } else if (title != null && !Patterns.WEB_URL.matcher(title).matches()) {
            setCustomTitle(title);
        }
    }

    public WebViewOption getOption() {
        return options;
    }

    /**
     * Passing null clears the override; the following setTitle(null) then changes nothing, so the
     * current text stays.
     */
    public void setMaintainTitle(String title) {
        maintainedTitle = title;
        setTitle(title);
    }

    @Override
    public NavBarLauncher getHelper() {
        // Created on the first call with the context held at that moment. A later
        // setWebViewContext does not reach a helper that already exists.
        if (navHelper == null) {
            navHelper = new NavBarLauncher(this, webViewContext);
        }
        return navHelper;
    }

    @Override
    public void update() {
        // Turns on option application, then re-applies the merged options. Because the argument is
        // the options field itself, the merge step is skipped.
        updatesEnabled = false;
        init(webViewContext, options);
    }

    @Override
    public void init(WebViewContext context, WebViewOption option) {
        // The merge happens before the early return, so options passed before update() are kept
        // and applied by the first update.
        if (option != options) {
            options.merge(option);
        }
        if (updatesEnabled) {
            return;
        }
        // titleEnabled has three states: null leaves the bar as it is, true shows it, and false
        // either slides it away (when cacheEnabled is set) or hides it at once.
        if (option.titleEnabled != null) {
            if (option.titleEnabled) {
                showBar();
            } else {
                if (option.cacheEnabled) {
                    hideBar();
                } else {
                    ViewUtils.hide(actionBarContainer);
                }
            }
        }
        if (option.theme != null) {
            applyTheme(option.theme, option.textSize, option.keepAlive);
        }
        if (option.titleText != null) {
            // The appended "-" plus backUrl feeds setCustomTitle's split, so titleText "Bill" with
            // backUrl "May" shows main "Bill" and sub "May". Because it becomes the maintained
            // title, later setTitle calls keep it.
            setMaintainTitle(option.titleText + (TextUtils.isEmpty(option.backUrl) ? "" : "-" + option.backUrl));
        }
        // width and height, when positive, override the title text sizes that setMaintainTitle has
        // just set. Any later setCustomTitle call resets the sizes to its fixed values.
        if (option.width > 0) {
            mainTitle.setTextSize(option.width);
        }
        if (option.height > 0) {
            subTitle.setTextSize(option.height);
        }
        if (option.leftItem != null) {
            applyBackButton(option);
        }
        if (option.rightItem != null) {
            applyCloseButton(option);
        }
        if (option.buttons != null) {
            addMenuButtons(option.buttons, context.getWebView());
        }
        // Integer.MIN_VALUE means unset; any other iconSize is used as a tint color for the icons
        // and the menu text.
        if (option.iconSize != Integer.MIN_VALUE) {
            tintViews(this, option.iconSize);
        }
        if (WebViewOption.isColorSet(option.iconColor)) {
            applyTitleTextColorTree(this, option.iconColor);
        }
        if (option.progressEnabled != null) {
            actionDivider.setVisibility(option.progressEnabled ? VISIBLE : GONE);
        }
        if (option.toolbarColor != Integer.MIN_VALUE) {
            actionDivider.setBackgroundColor(option.toolbarColor);
        }
    }

    private void setCustomTitle(CharSequence title) {
        // The blank page's file name and empty titles are ignored so they never erase the current
        // heading.
        if (TextUtils.equals(BlankPage.getFileName(), title)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Non-String CharSequences, such as styled text, pass the earlier checks but change
        // nothing.
        if (title instanceof String
                && mainTitle != null
                && subTitle != null) {
            // The title is split on every hyphen but only the first two pieces are shown, so
            // "A-B-C" displays "A" over "B". The two-line form uses 16 and 13 sp, and the single
            // line uses 18 sp.
            String[] spitTitle = ((String) title).split("-");
            if (spitTitle.length >= 2) {
                mainTitle.setTextSize(16.0F);
                subTitle.setTextSize(13.0F);
                mainTitle.setText(spitTitle[0].trim());
                subTitle.setText(spitTitle[1].trim());
                subTitle.setVisibility(VISIBLE);
                return;
            }
            mainTitle.setTextSize(18.0F);
            mainTitle.setText(((String) title).trim());
            subTitle.setVisibility(GONE);
        }
    }

    /**
     * From init, preferBackgroundColor comes from option.textSize and animate from
     * option.keepAlive. Integer.MIN_VALUE selects the theme's foreground color. An unknown style
     * makes createTheme return null, and then nothing changes.
     */
    private void applyTheme(WebViewOption.Theme style, int preferBackgroundColor, boolean animate) {
        NavBarThemes.NavStyle oldTheme = this.theme;
        NavBarThemes.NavStyle newTheme = createTheme(style);
        if (newTheme != null) {
            theme = newTheme;
            // Icons and menu text take the theme's getBackgroundColor, and the title text takes
            // getStatusBarColor, whatever values each style class defines.
            tintViews(this, theme.getBackgroundColor());
            applyTitleTextColorTree((ViewGroup) findViewById(R.id.titleContainer), theme.getStatusBarColor());
            backButton.setImageResource(R.drawable.webv_btn_back2);
            closeButton.setImageResource(R.drawable.webv_close);

            int prefBackgroundColor;
            if(preferBackgroundColor != Integer.MIN_VALUE){
                prefBackgroundColor = preferBackgroundColor;
            }else{
                prefBackgroundColor = theme.getForegroundColor();
            }

            int alpha;
            // The exact-class check gives status bar alpha 112 only to DarkNavStyle itself, not to
            // its subclasses; every other style uses 0.
            if (theme.getClass() == NavBarThemes.DarkNavStyle.class) {
                alpha = 112;
            } else {
                alpha = 0;
            }
            // The color animates only when a previous theme exists and animate is set; the first
            // theme is applied at once. The animator runs for 800 ms from the old foreground color
            // to the new color.
            if (oldTheme != null && animate) {
                final ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        oldTheme.getForegroundColor(),
                        prefBackgroundColor).setDuration(800);
                // When fullscreen is explicitly false, the final color is applied immediately and
                // the animator starts with no update listener.
                if (options.fullscreen != null && !options.fullscreen) {
                    applyBackground(prefBackgroundColor, alpha);
                } else {
                    anim.addUpdateListener(animation -> applyAnimatedColor(alpha, animation));
                }
                anim.start();
            } else {
                applyBackground(prefBackgroundColor, alpha);
            }
            actionDivider.setVisibility((theme.isDark()) ? VISIBLE : GONE);
            actionDivider.setBackgroundColor(theme.getDividerColor());
        }
    }

    void applyAnimatedColor(int alpha, ValueAnimator animation) {
        final int color = (Integer) animation.getAnimatedValue();
        applyBackground(color, alpha);
    }

    private void applyBackground(int prefBackgroundColor, int alpha) {
        actionBarContainer.setBackgroundColor(prefBackgroundColor);
        // The status bar is tinted only when the context is itself an Activity, not a wrapper, and
        // the color is non-zero.
        if (tintStatusBar && getContext() instanceof Activity && prefBackgroundColor != 0) {
            StatusBarTinter.tint((Activity) getContext(), prefBackgroundColor, alpha);
        }
    }

    private NavBarThemes.NavStyle createTheme(WebViewOption.Theme style) {
        if (style == WebViewOption.Theme.RED) {
            return new NavBarThemes.ErrorNavStyle();
        } else if (style == WebViewOption.Theme.WHITE) {
            return new NavBarThemes.DarkNavStyle();
        } else if (style == WebViewOption.Theme.BLUE) {
            return new NavBarThemes.LightNavStyle();
        }
        return null;
    }

    private void tintViews(ViewGroup viewGroup, int color) {
        tintImages(viewGroup, color);
        // Images are tinted under the given group, but text color is always applied under the menu
        // container, whatever group is passed in.
        applyTextColorTree((ViewGroup) findViewById(R.id.wv_web_btn_container), color);
    }

    private void tintImages(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ColorMaskImageView) {
                ((ColorMaskImageView) view).setMaskColor(color);
            }
            if (view instanceof ViewGroup) {
                tintImages((ViewGroup) view, color);
            }
        }
    }

    private void applyTextColorTree(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            if (view instanceof ViewGroup) {
                applyTextColorTree((ViewGroup) view, color);
            }
        }
    }

    private void applyTitleTextColorTree(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            if (view instanceof ViewGroup) {
                applyTitleTextColorTree((ViewGroup) view, color);
            }
        }
    }

    private void applyCloseButton(WebViewOption option) {
        View container = (View) ViewUtils.findView(this, R.id.close_container);
        // A null enabled flag leaves the close button untouched. An icon resource takes precedence
        // over the label, and the label is handed to the image loader as the image source.
        if (option.rightItem.enabled == null) {
            return;
        }
        if (option.rightItem.enabled) {
            ViewUtils.show(container);
            container.setOnClickListener(v -> onCloseClicked(v));
            if (option.rightItem.iconRes != 0) {
                closeButton.setImageResource(option.rightItem.iconRes);
            } else if (!TextUtils.isEmpty(option.rightItem.label)) {
                ImageLoaderHelper.getInstance().loadImage(closeButton, option.rightItem.label);
            }
        } else {
            ViewUtils.hide(container);
        }
    }

    private void onCloseClicked(View v) {
        // The interceptor can cancel the close. Otherwise the activity is finished directly
        // instead of going back.
        if (backInterceptor != null && backInterceptor.call()) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.finish();
        }
    }

    private void applyBackButton(WebViewOption option) {
        View container = (View) ViewUtils.findView(this, R.id.back_container);
        if (option.leftItem.enabled == null) {
            return;
        }
        if (option.leftItem.enabled) {
            ViewUtils.show(container);
            ColorMaskImageView backView = (ColorMaskImageView) container.findViewById(R.id.wv_iv_back);
            if (option.leftItem.iconRes != 0) {
                backView.setImageResource(option.leftItem.iconRes);
            } else if (!TextUtils.isEmpty(option.leftItem.label)) {
                ImageLoaderHelper.getInstance().loadImage(backView, option.leftItem.label);
            }
        } else {
            ViewUtils.hide(container);
        }
    }

    private void addMenuButtons(WebViewOption.Button[] data, WebView2 webview) {
        if (menuContainer != null) {
            // Old menu buttons are removed on every call, so an empty or null array leaves the bar
            // with no menu buttons.
            menuContainer.removeAllViews();
        }
        if (data == null || data.length == 0) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (final WebViewOption.Button menuBtn : data) {
            WebViewOption.Button.ButtonType btnType = menuBtn.getType();
            View view = null;
            LinearLayout.LayoutParams params = null;
            switch (btnType) {
                case IMAGE: {
                    // With imageResId 0 the image loads from imageUrl. Image buttons are 44 dp
                    // wide and full height, while text buttons wrap their width.
                    view = layoutInflater.inflate(getWebImageBtnRes(), null);
                    ImageView imageView = (ImageView) view;
                    if (menuBtn.imageResId != 0) {
                        imageView.setImageResource(menuBtn.imageResId);
                    } else {
                        ImageLoaderHelper.getInstance().loadImage(imageView, menuBtn.imageUrl);
                    }
                    params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 44f), -1);
                    break;
                }
                case TEXT: {
                    view = layoutInflater.inflate(getWebTextBtnRes(), null);
                    ((TextView) view).setText(menuBtn.text);
                    params = new LinearLayout.LayoutParams(-2, -1);
                    break;
                }
                // Button types other than IMAGE and TEXT add no view.
                default:
                    break;
            }
            if (view != null) {
                menuContainer.addView(view, params);
                view.setOnClickListener(v -> onMenuButtonClicked(menuBtn, webview, v));
            }
        }
        // The menu is re-tinted after the buttons are added so new buttons match: with iconSize
        // when it holds a set color, otherwise with the theme's background color.
        if (WebViewOption.isColorSet(options.iconSize)) {
            tintViews(this, options.iconSize);
        } else if (theme != null) {
            tintViews(this, theme.getBackgroundColor());
        }
    }

    /**
     * A click listener on the button takes precedence. Without one, the button id is run as
     * JavaScript in the web view, with no result callback.
     */
    static void onMenuButtonClicked(WebViewOption.Button menuBtn, WebView2 webview, View v) {
        if (menuBtn.clickListener != null) {
            menuBtn.clickListener.call(v);
        } else {
            webview.evaluateJavascript(menuBtn.id, null);
        }
    }

    private int getWebImageBtnRes() {
        return R.layout.webv_web_image_btn;
    }

    private int getWebTextBtnRes() {
        return R.layout.webv_web_text_btn;
    }

    /**
     * When hideBar has slid the parent up (y below 0), the parent's height is set back to
     * MATCH_PARENT and it animates to y 0 over 500 ms.
     */
    private void showBar() {
        ViewUtils.show(actionBarContainer);
        View parentView = (View) getParent();
        if (parentView.getY() < 0) {
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            params.height = -1;
            parentView.setLayoutParams(params);
            parentView.animate().y(0).setDuration(500).start();
        }
    }

    /**
     * Does nothing when the bar is already gone or the parent has already slid. Before layout,
     * when the height is 0, it simply hides the bar. Example: with a 56 px bar and a 1000 px
     * parent, the parent becomes 1056 px and slides to y -56, so the content still fills the
     * screen.
     */
    private void hideBar() {
        View parentView = (View) getParent();
        if (actionBarContainer.getVisibility() == GONE) {
            return;
        }
        if (parentView.getY() < 0) {
            return;
        }
        if (getHeight() == 0) {
            ViewUtils.hide(actionBarContainer);
            return;
        }
        if (parentView.getY() >= 0) {
            // grow the parent by the bar height and slide it up so the bar moves off screen
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            params.height = parentView.getHeight() + getHeight();
            parentView.setLayoutParams(params);
            parentView.animate().y(-getHeight()).setDuration(500).start();
        }
    }

    /**
     * Follows the chain of base contexts until it reaches an Activity, and returns null when the
     * chain ends without one.
     */
    Activity findActivity(Context context) {
        return context == null ? null
                : context instanceof Activity ? (Activity) context
                : context instanceof ContextWrapper ? findActivity(((ContextWrapper) context).getBaseContext()) : null;
    }

}

package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

/**
 * From API 23 the bar is tinted as on Lollipop; StatusBarLightMode then darkens its icons on light
 * colours.
 */
class MarshmallowStatusBar extends LollipopStatusBar {
}

/*
 * Shows message tabs in a pager with a tab strip and a toolbar. onCreate resolves the tab list,
 * builds the adapter, picks the starting tab from the new-message flags and only then clears those
 * flags. Each page is a NewMessageFragment from TabPagerAdapter, whose cache lets tab changes and
 * toolbar clicks reach the live fragment for a page. The onReadChanged callback shows or hides the
 * toolbar.
 */
package com.lanrovan.android.messagecentersdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvotra.point.tracking.EventTracker;
import com.lanrovan.android.messagecentersdk.util.PointTracker;
import com.lanrovan.android.messagecentersdk.widget.NonScrollableViewPager;
import com.lanrovan.android.messagecentersdk.widget.PagerSlidingTabStrip;
import com.lanrovan.android.messagecentersdk.widget.ToolbarController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * the message center act (backed with a viewPager)
 */
public class MessageCenterActivity extends FragmentActivity implements View.OnClickListener, MessageReadListener {

    NonScrollableViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    private MessageCenterActivity.TabPagerAdapter pagerAdapter;
    ViewGroup toolBarLayout;
    private ToolbarController toolBarController;
    private ArrayList<MessageCenterActivity.TabData> tabs;

    /**
     * if count != 0 the second tab is selected initially
     */
    public int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_act_message_center);

        count = getIntent().getIntExtra("count",0);

        // The list comes from the tab_data extra, then from the initializer's config, then from
        // the default tabs; an extra of the wrong type is caught and left to the fallbacks.
        try {
            //获取自定义的tag中信息
            tabs = (ArrayList<MessageCenterActivity.TabData>) getIntent().getSerializableExtra("tab_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tabs == null) {
            tabs = MessageCenterInitializer.getConfig().getTabs();
        }
        if (tabs == null) {
            tabs = MessageCenterInitializer.defaultTabs();
        }
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tab_layout);
        viewPager = (NonScrollableViewPager) this.findViewById(R.id.view_pager);
        pagerAdapter = new MessageCenterActivity.TabPagerAdapter(getSupportFragmentManager(), tabs);
        // A limit above the page count keeps every page's fragment alive, so badge refreshes and
        // clears act on fragments that stay in place.
        viewPager.setOffscreenPageLimit(tabs.size() + 1);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (pagerAdapter != null) {
                    new PointTracker().track("click_message_center_tab", String.valueOf(i));
                    // getItem returns the cached fragment for this page, the one recorded by
                    // instantiateItem, rather than creating a new one.
                    NewMessageFragment fragment = (NewMessageFragment) pagerAdapter.getItem(i);
                    fragment.refreshBadge();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        toolBarLayout = (ViewGroup) findViewById(R.id.tool_bar_layout);
        toolBarController = new ToolbarController(LayoutInflater.from(this), toolBarLayout, this);
        // Must run before clearNewMessageFlags because it reads those flags; clearing them first
        // would always select tab 0 unless count is set.
        selectInitialTab();
        MessageCenterManager.getInstance().clearNewMessageFlags();

        new PointTracker().track(2176);
    }

    private void selectInitialTab() {
        if (pagerAdapter != null && viewPager != null) {
            int finalIndex = 0;
            // Takes the last tab with new messages, but a system tab with new messages ends the
            // search. Example: new messages in tabs 0 and 2 give 2; new messages in tabs 0 and 1,
            // where 1 is system, give 1.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                MessageCenterActivity.TabData tabData = pagerAdapter.getTabData(i);
                String msgType = tabData.type;
                if (MessageCenterManager.getInstance().hasNewMessage(msgType)) {
                    finalIndex = i;
                    if ("system".equalsIgnoreCase(msgType)) {
                        break; // break for loop if the final tab is system
                    }
                }
            }

            if (count != 0) {
                finalIndex = 1;
            }
            viewPager.setCurrentItem(finalIndex, true);
        }
    }

    /**
     * Serializable so that a list of tabs can be passed through the tab_data intent extra.
     */
    public static class TabData implements Serializable {
        public TabData(String type, String title) {
            this.type = type;
            this.title = title;
        }

        public String  type;
        public String title;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.flBack) {
            new PointTracker().track(6279);
            onBackPressed();
        } else if (viewId == R.id.flClear) {
            new PointTracker().track(6281);
            // Clears messages only in the fragment of the tab currently shown.
            NewMessageFragment fragment = (NewMessageFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            fragment.clearMessages();
        }
    }

    @Override
    public void onReadChanged(boolean isShow) {
        toolBarController.show(isShow);
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<MessageCenterActivity.TabData> tabs;

        /**
         * Maps each page position to the fragment the pager actually uses, so callers of getItem
         * reach the live instance.
         */
        private Map<Integer, Fragment> fragmentCache = new HashMap<>();

        public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<TabData> tabData) {
            super(fragmentManager);
            this.tabs = tabData;
        }

        @Override
        public Fragment getItem(int position) {
            MessageCenterActivity.TabData data = tabs.get(position);
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = NewMessageFragment.newInstance(data.type);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may reuse a fragment found in the FragmentManager, for example
            // after recreation, without calling getItem; storing the returned fragment keeps the
            // cache pointing at it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        public MessageCenterActivity.TabData getTabData(int index) {
            // Returns null when there is no tab list; otherwise an index out of range throws, as
            // with any list.
            return tabs == null ? null : tabs.get(index);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking starts here and stops in onPause, so it covers only the time the activity is in
        // the foreground.
        EventTracker.track(this);
        new PointTracker().track(6284);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.untrack(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package com.lanrovan.android.messagecentersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.lanrovan.android.messagecentersdk.core.MessageStore;
import com.lanrovan.android.appcreditloanmanager.activity.LoanH5Activity;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.DaoProfile;
import com.lanrovan.android.messagecentersdk.model.LocalMessage;
import com.lanrovan.android.messagecentersdk.model.MsgBean;
import com.lanrovan.android.messagecentersdk.model.MsgListResult;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.extension.cache.DiskCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.MessageCenterServer;
import stubserver.StubServer;

/**
 * The message centre's jobs, reached as the app reaches them: the SDK as LoanApplication registered
 * it with SdkRegistry, the nt://sdk-message routes of the app's router (its shipped route table
 * and NeutronManages), the lists against the message server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobsTest {
    /**
     * Read once when the class loads; message times are set relative to it, so a smaller offset
     * means a newer message.
     */
    private static final long NOW = System.currentTimeMillis();

    /**
     * A resumed plain activity that routes are dispatched from; activities they start are read
     * from its shadow.
     */
    private Activity host;
    /**
     * JUnit makes a new instance for each test, so these lists start empty every time.
     */
    private final List<Object> answers = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    /**
     * Set only by open(); closeScreen tears it down when set.
     */
    private ActivityController<MessageCenterActivity> screen;

    @Before
    public void startLikeTheApp() {
        StubServer.start();
        MessageCenterServer.clear();
        // The app has started (LoanApplication registered "MessageCenterSDK" with SdkRegistry and
        // set up the router); the SDK itself starts at its first route.
        RuntimeEnvironment.getApplication();
        // The list was looked at for this account before (its first look starts from a clean
        // state), so what the test stores stays.
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        // Resets per-user state after the SDK is initialised.
        MessageContext.resetForUser();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closeScreen() {
        // Releases any replies a test left held, before the screen is destroyed.
        MessageCenterServer.release();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void showMessagesOpensBothTabsWithCachedThenServerPagesAndPagesOn() {
        // Twelve news items a minute apart: item i is (20 - i) minutes old, so news 12 is the
        // newest at 8 minutes and news 1 the oldest at 19.
        for (int i = 1; i <= 12; i++) {
            MessageCenterServer.add("news", "news " + i, "", NOW - (20 - i) * 60000L, "{\"url\":\"https://msgcenter.loanapp.example/n" + i + "\"}");
        }
        MsgListResult cached = new MsgListResult();
        cached.msgs = new ArrayList<>();
        cached.msgs.add(bean(99, "news", "cached news", NOW - 3600000L));
        // A one-item page is stored under the news cache key; it is what the tab shows while the
        // server holds its replies.
        assertTrue(MessageStore.save(cached, MessageCenterManager.cacheKey("news")));
        // Holding the replies makes the cached page observable before the live one replaces it.
        MessageCenterServer.hold();

        MessageCenterActivity activity = open();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals("推荐活动", activity.viewPager.getAdapter().getPageTitle(0).toString());
        assertEquals("系统通知", activity.viewPager.getAdapter().getPageTitle(1).toString());

        ListView news = list(activity, 0);
        // Only the cached item shows while replies are held.
        waitFor(() -> news.getAdapter().getCount() == 1);
        assertEquals("cached news", title(news, 0));

        MessageCenterServer.release();
        // Once released, the first server page replaces the cache: ten items, newest first, from
        // news 12 down to news 3.
        waitFor(() -> {  return news.getAdapter().getCount() == 10; });
        assertEquals("news 12", title(news, 0));
        assertEquals("news 3", title(news, 9));

        // Selecting the last row and laying out loads the next page, the remaining two items,
        // ending with news 1.
        news.setSelection(9);
        layout(activity);
        waitFor(() -> news.getAdapter().getCount() == 12);
        assertEquals("news 1", title(news, 11));

        ListView system = list(activity, 1);
        // The system tab has no messages, so its empty view becomes visible.
        waitFor(() -> system.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(0, system.getAdapter().getCount());
    }

    @Test
    public void newsWithoutAttachmentOrWithAnUnknownPictureSizeAreListed() {
        // One message has a null attachment and one has a size value of 2; each row must still
        // build a view.
        MessageCenterServer.add("news", "no attachment", "a", NOW - 60000L, null);
        MessageCenterServer.add("news", "size 2", "b", NOW - 30000L, "{\"isBigOrSmallSize\":2}");
        ListView news = list(open(), 0);
        waitFor(() -> news.getAdapter().getCount() == 2);
        // size 2 is 30 s old against 60 s, so it lists first.
        assertEquals("size 2", title(news, 0));
        assertNotNull(news.getAdapter().getView(0, null, news));
        assertNotNull(news.getAdapter().getView(1, null, news));
    }

    @Test
    public void tappingMarksReadAndOpensLinkAndSwipeDeleteRemovesOnServerAndList() {
        // Keeps the id of the older notice to check later which one was deleted.
        long first = MessageCenterServer.add("system", "s1", "first notice", NOW - 120000L, "{\"url\":\"https://msgcenter.loanapp.example/s1\"}");
        MessageCenterServer.add("system", "s2", "second notice", NOW - 60000L, "{\"url\":\"https://msgcenter.loanapp.example/s2\"}");
        MessageCenterActivity activity = open();
        activity.viewPager.setCurrentItem(1, false);
        ListView system = list(activity, 1);
        waitFor(() -> system.getAdapter().getCount() == 2);
        // Laying out creates the rows as list children, which getChildAt needs.
        layout(activity);

        // Newest first, so child 1 is the older notice, s1.
        View row = system.getChildAt(1);
        TextView text = (TextView) row.findViewById(R.id.mc_text);
        // The text's selected state is the read mark: off before the click and on after it.
        assertFalse(text.isSelected());
        system.performItemClick(row, 1, 1);
        assertTrue(text.isSelected());
        // The app opens http(s) links in its web page.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoanH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://msgcenter.loanapp.example/s1", page.getStringExtra("from_url"));

        View menuRow = system.getChildAt(1);
        // A 250 px leftward drag on the row opens its swipe menu.
        swipeLeft(system, menuRow);
        View delete = ((SwipeMenuLayout) menuRow).getMenuView();
        assertEquals(View.VISIBLE, delete.getVisibility());
        ((android.view.ViewGroup) delete).getChildAt(0).performClick();
        assertEquals(1, system.getAdapter().getCount());
        waitFor(() -> MessageCenterServer.messages().size() == 1);
        // The message left on the server is not s1.
        assertTrue((Long) MessageCenterServer.messages().get(0).get("id") != first);
    }

    @Test
    public void newMessageCountAnswersAndAnswersAgainWhenCountsChange() {
        MessageCenterServer.add("system", "s1", "one", NOW - 60000L, "{}");
        MessageCenterServer.add("news", "n1", "two", NOW - 30000L, "{}");
        // Two unread messages, one of each type, are reported as both unread and new.
        route("nt://sdk-message/newmsgcount");
        waitFor(() -> answers.size() == 1);
        Map<?, ?> counts = (Map<?, ?>) answers.get(0);
        assertEquals(2, counts.get("unreadCount"));
        assertEquals(2, counts.get("newCount"));
        assertEquals(true, counts.get("hasNew"));
        assertTrue(MessageCenterManager.getInstance().hasNewMessage("system"));

        MessageCenterServer.add("system", "s2", "three", NOW, "{}");
        // Sixty-one seconds on the clock bring another count, and the third message makes the
        // route answer again with 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> answers.size() == 2);
        assertEquals(3, ((Map<?, ?>) answers.get(1)).get("unreadCount"));
    }

    @Test
    public void addMessageSavesALocalMessageShownInItsTabAndRejectsAMissingType() {
        // With no type, the route fails through onError with this message and answers nothing, as
        // the later singleton check shows.
        route("nt://sdk-message/add-message?title=notype");
        assertEquals(1, errors.size());
        assertEquals("type is illegal, must be news or system", ((Error) errors.get(0)).getMessage());

        // With type system, the route answers true once and stores one DaoLocalMessage.
        route("nt://sdk-message/add-message?type=system&title=Local&summary=Saved&url=https://msgcenter.loanapp.example/local");
        assertEquals(Collections.singletonList(true), answers);
        List<DaoLocalMessage> saved = new Select().from(DaoLocalMessage.class).where("type = ?", "system").execute();
        assertEquals(1, saved.size());
        assertEquals("Saved", saved.get(0).summary);

        MessageCenterActivity activity = open();
        ListView system = list(activity, 1);
        waitFor(() -> system.getAdapter().getCount() == 1);
        // The list's adapter is wrapped, so the message adapter is unwrapped to read the local
        // item.
        assertEquals("Saved", ((MessageListAdapter) ((android.widget.WrapperListAdapter) system.getAdapter())
                .getWrappedAdapter()).getItemAt(0).summary);
    }

    @Test
    public void promotionAnswersTheNewestPromotionMessage() throws Exception {
        // flag 1 marks a promotion; the newer flagged one wins, while the still newer plain news
        // is not chosen.
        MessageCenterServer.add("news", "old promotion", "a", NOW - 90000L, "{\"flag\":\"1\",\"img\":\"i1\",\"url\":\"u1\"}");
        MessageCenterServer.add("news", "new promotion", "b", NOW - 60000L, "{\"flag\":\"1\",\"img\":\"i2\",\"url\":\"u2\"}");
        MessageCenterServer.add("news", "plain news", "c", NOW - 30000L, "{\"url\":\"u3\"}");
        route("nt://sdk-message/promotion");
        waitFor(() -> answers.size() == 1);
        // The promotion comes back as a JSON string.
        JSONObject promotion = new JSONObject((String) answers.get(0));
        assertEquals("new promotion", promotion.getString("title"));
        assertEquals("u2", promotion.getString("url"));
        // All three messages are stored as DaoMessage rows, not only the promotions.
        assertEquals(3, new Select().from(com.lanrovan.android.messagecentersdk.model.DaoMessage.class).execute().size());
    }

    @Test
    public void resetClearsPreferencesCacheFileAndTables() {
        MessageCenterManager manager = MessageCenterManager.getInstance();
        manager.setLastRequestTime(NOW, "news");
        manager.setHasNewMessage("system");
        LocalMessage local = new LocalMessage();
        local.setType("news");
        local.setTitle("t");
        manager.saveLocalMessage(local);
        MsgListResult page = new MsgListResult();
        page.msgs = new ArrayList<>();
        page.msgs.add(bean(1, "news", "n", NOW));
        assertTrue(MessageStore.save(page, MessageCenterManager.cacheKey("news")));

        // reset must clear each piece of state set above: the request time, the new flag, the
        // cache file, and both tables.
        manager.reset();

        assertEquals(0L, manager.getLastRequestTime("news"));
        assertFalse(manager.hasNewMessage("system"));
        assertNull(DiskCache.load(MsgListResult.class, "message", MessageCenterManager.cacheKey("news")));
        assertTrue(new Select().from(DaoLocalMessage.class).execute().isEmpty());
        assertTrue(new Select().from(DaoProfile.class).execute().isEmpty());
    }

    private MessageCenterActivity open() {
        route("nt://sdk-message/showmessages");
        // showmessages starts the screen for a result from host; Robolectric starts nothing, so
        // the intent is taken and built here.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull("showmessages started nothing", intent);
        assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the screen is kept so that closeScreen can
        // destroy it.
        screen = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup();
        // The pager adds its tabs once laid out in an attached window.
        layout(screen.get());
        return screen.get();
    }

    /**
     * Opens an nt://sdk-message URL through the app's router, from the host activity; an Intent a
     * target returns is started for a result from it.
     */
    private void route(String url) {
        // The host and callback are set on the bundle before dispatch.
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(url);
        bundle.setActivity(host);
        bundle.setCallBack(new NeutronCallBack<Object>() {
            @Override
            public void onDone(Object o) {
                answers.add(o);
            }

            @Override
            public void onError(Error error) {
                errors.add(error);
            }
        });
        // dispatch must return true; otherwise the URL is the failure message.
        assertTrue(url, NeutronRouter.getInstance().dispatch(bundle));
        // Runs the work the route posted on the main looper, so answers given there are in before
        // route returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MessageCenterActivity activity, int tab) {
        // The pager adapter's getItem returns the tab's fragment; its view must already exist,
        // which open's layout ensures.
        NewMessageFragment fragment = (NewMessageFragment) ((MessageCenterActivity.TabPagerAdapter) activity.viewPager.getAdapter()).getItem(tab);
        return (ListView) fragment.getView().findViewById(R.id.lvMessage);
    }

    private static String title(ListView list, int position) {
        // Items are MsgInfo, and the title is read directly.
        return ((com.lanrovan.android.messagecentersdk.model.MsgInfo) list.getAdapter().getItem(position)).title;
    }

    private static void layout(Activity activity) {
        // Frames come as the clock moves: the first one attaches the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        View root = activity.getWindow().getDecorView();
        // Forces an exact 480 by 800 measure and layout so the lists have room and create their
        // row children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs what the layout posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(ListView list, View row) {
        // Vertical centre of the row, so every event lands on it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 400, moves to 300 and then 150 at 10 ms steps, and up at 150: a leftward drag
        // of 250 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, y, 0));
    }

    private static MsgBean bean(long id, String type, String title, long createTime) {
        MsgBean bean = new MsgBean();
        bean.id = id;
        bean.type = type;
        bean.title = title;
        // The summary repeats the title, and the attachment is an empty JSON object.
        bean.summary = title;
        bean.createTime = createTime;
        bean.attachment = "{}";
        return bean;
    }

    /**
     * Runs the main looper until the condition holds (the server answers on other threads); the
     * clock moves a frame each turn, as a window's pending layout holds the queue until a frame.
     */
    private static void waitFor(Callable<Boolean> condition) {
        // A 10 s wall-clock limit, measured outside the looper's fake clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // One 16 ms frame per turn lets pending layouts and posted replies run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // Real time for the server threads to answer.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Assertion errors, including the timeout, are rethrown unchanged; any other exception
            // from the condition is wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

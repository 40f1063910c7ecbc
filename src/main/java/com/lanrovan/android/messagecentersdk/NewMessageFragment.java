/*
 * Shows one type of message in a list, combining stored messages with pages of 10 fetched from the
 * server. The type and the time of the last request are read in onCreate, and onCreateView builds
 * the list through setupAdapter, which starts the first load. A refresh resets the paging cursor
 * and shows the cached list at once. When the server reply arrives, the first page replaces
 * whatever is shown, and later pages are appended as the user scrolls to the end. The fields
 * lastMsgTime, hasMore, loading and destroyed are shared between the load callbacks, the scroll
 * listener and the lifecycle methods, and they decide whether a reply is shown and whether another
 * page may be requested.
 */
package com.lanrovan.android.messagecentersdk;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.activeandroid.query.Delete;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanrovan.android.messagecentersdk.util.PointTracker;
import com.lanrovan.android.messagecentersdk.model.BaseResult;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.MsgBean;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.android.messagecentersdk.model.MsgListResult;
import com.lanrovan.android.messagecentersdk.sync.MessageRemote;
import com.lanrovan.android.messagecentersdk.core.ArgumentChecks;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.core.MessageStore;
import com.lanrovan.android.messagecentersdk.core.WebUrlHelper;
import com.lanrovan.android.messagecentersdk.widget.LoadingFooter;
import com.lanrovan.lib.common.device.StringSanitizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

/**
 * The host activity reports unread changes only if it implements MessageReadListener, as checked
 * in onAttach.
 */
public class NewMessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * newInstance stores the type under this key, and onCreate reads it back.
     */
    private static final String KEY_MSG_TYPE = "message_type";

    private SwipeMenuListView messageListView;
    private MessageListAdapter adapter;
    private LoadingFooter loadingFooter;

    /**
     * onCreate overwrites this with the argument, or with "system" when the key is absent, so
     * "news" remains only if reading the arguments throws.
     */
    private String msgType = "news";
    /**
     * Paging cursor sent with each request, where 0 means the first page; it is replaced by the
     * result's lastMsgTime after every page.
     */
    private long lastMsgTime = 0l;
    /**
     * Read from MessageCenterManager in onCreate, before the adapter is built with it.
     */
    private long latestLocalTime = 0l;

    /**
     * Stays null when the context does not implement the interface, and then refreshBadge does
     * nothing.
     */
    private MessageReadListener unreadListener;

    private List<MsgInfo> messages = new ArrayList<>();

    /**
     * Set in onDestroyView so that replies arriving after the view is gone are dropped by
     * onMessagesLoaded.
     */
    private boolean destroyed;

    /**
     * Prevents a second next-page request while one is running; it is cleared by hideLoading on
     * completion or on error.
     */
    private boolean loading;

    /**
     * Starts false, so scrolling requests nothing until a full first page has arrived.
     */
    private boolean hasMore;


    public static NewMessageFragment newInstance(String msgType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MSG_TYPE, msgType);
        final NewMessageFragment fra = new NewMessageFragment();
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            msgType = getArguments().getString(KEY_MSG_TYPE, "system");
            latestLocalTime = MessageCenterManager.getInstance().getLastRequestTime(msgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyed = false;
        MessageContext.getProfileStore().putLong(5, 0L);
        MessageContext.getProfileStore().putLong(6, 0L);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base Fragment returns null here, so the layout is inflated and the adapter set up on
        // each view creation.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        destroyed = false;
        if (view == null) {
            view = inflater.inflate(R.layout.mc_fra_new_message, container, false);
            messageListView = (SwipeMenuListView) view.findViewById(R.id.lvMessage);
            // Empty View
            final View emptyHeaderView = view.findViewById(R.id.llEmptyView);
            // The empty view is shown whenever the adapter has no items, including before the
            // first reply.
            messageListView.setEmptyView(emptyHeaderView);
            // The footer is shown only for next-page loads, not for refreshes.
            loadingFooter = new LoadingFooter(LayoutInflater.from(getActivity()), (ViewGroup) view.findViewById(R.id.flBottomLoadingLayout));
            setHasOptionsMenu(true);
            setupAdapter();
        }
        return view;
    }

    private void setupAdapter() {
        adapter = new MessageListAdapter(latestLocalTime);
        // Every change to the adapter contents updates the badge, but only while this fragment is
        // the one the user sees.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (getUserVisibleHint() && isVisible()) {
                    refreshBadge();
                }
            }
        });
        messageListView.setAdapter(adapter);
        messageListView.setOnScrollListener(scrollListener);

        // Only the "system" type gets a swipe-to-delete menu.
        if ("system".equalsIgnoreCase(msgType)) {
            // create a SwipeMenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    // set item background
                    deleteItem.setBackground(R.drawable.mc_clear_bg);
                    // set item title
                    deleteItem.setTitle(R.string.mc_swipe_menu_delete);
                    // set item title fontsize
                    deleteItem.setTitleSize(16);
                    // set item title font color
                    deleteItem.setTitleColor(getResources().getColor(R.color.mc_txt_white));
                    // set item width
                    deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.mc_swipe_menu_width));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            messageListView.setMenuCreator(creator);

            messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    if (adapter != null) {
                        // The item is read before it is removed, because removal shifts the
                        // positions that follow it.
                        MsgInfo bean = adapter.getItemAt(position);
                        adapter.removeItem(position);
                        deleteMessage(bean);
                    }

                    return true;
                }
            });
        }
        messageListView.setOnItemClickListener(this);
        // Initial load: the cached messages are shown first, then the first server page.
        loadMessages(true);
    }

    /**
     * Fetches one page and sends it through handleResult. A refresh resets the cursor and shows
     * the cache without the footer; a next-page load shows the footer, which is hidden on
     * completion or on error.
     */
    private void loadMessages(final boolean isRefresh) {

        MessageContext.resetForUser();
        // A refresh must reset lastMsgTime before the request so that the server returns the first
        // page and isFirstPage holds in the reply.
        if (isRefresh) {
            lastMsgTime = 0l;
            loadLocalMessages();
        } else {
            this.showLoading();
        }
        MessageRemote.fetchMessageList(lastMsgTime, 10, msgType).subscribe(new Subscriber<MsgListResult>() {
            @Override
            public void onCompleted() {
                NewMessageFragment.this.hideLoading();
            }

            @Override
            public void onError(final Throwable e) {
                NewMessageFragment.this.hideLoading();
            }

            @Override
            public void onNext(final MsgListResult msgListResult) {
                handleResult(msgListResult);
            }

            // Converts the page into MsgInfo items, on a refresh appends local messages, and then
            // updates the adapter, hasMore and the cursor in that order.
            public void handleResult(MsgListResult result) {
            if (result != null) {
                final List<MsgInfo> list = new ArrayList<>();
                if (result.msgs != null) {
                    // Each server bean is converted with convert() and collected, in server order.
                    Observable.from(result.msgs).flatMap(new Func1<MsgBean, Observable<MsgInfo>>() {
                        @Override
                        public Observable<MsgInfo> call(MsgBean msgBean) {
                            return Observable.just(msgBean.convert());
                        }
                    }).subscribe(new Action1<MsgInfo>() {
                        @Override
                        public void call(MsgInfo msgInfo) {
                            list.add(msgInfo);
                        }
                    });
                }
                // A full page of 10 means more may follow; a shorter page stops paging. This is
                // counted before local messages are appended so they don't affect it, and applies
                // once the page is shown: clearing the list for a first page scrolls it to its
                // (empty) end, which must not ask for a next page yet.
                boolean fullPage = (list.size() == 10);
                if (isRefresh) {
                    // Stored local messages of this type are added after the server ones, only on
                    // a refresh.
                    MessageRemote.loadLocalMessages(msgType).subscribe(new Action1<List<MsgInfo>>() {
                        @Override
                        public void call(final List<MsgInfo> msgInfos) {
                            list.addAll(msgInfos);
                        }
                    });
                }
                // lastMsgTime is still the request's cursor at this point, so this detects the
                // first page; an empty list is skipped because getLatestCreateTime reads its first
                // element.
                if (isFirstPage() && list.size() != 0) {
                    //集合不为空才缓存首页消息
                    MessageCenterManager.getInstance().setLastRequestTime(getLatestCreateTime(list), msgType);
                }
                // This must run before lastMsgTime is updated, because onMessagesLoaded also uses
                // isFirstPage to decide whether to clear the list.
                onMessagesLoaded(list);
                hasMore = fullPage;
                // The next scroll-triggered request continues from this time.
                lastMsgTime = result.lastMsgTime;
              }
            }
        });
    }


    /**
     * Reads the cached result stored under this type's cache key and adds its converted messages
     * to the adapter. A missing cache emits nothing, so the adapter is left as it is.
     */
    private void loadLocalMessages() {
        MessageStore.load(MsgListResult.class, MessageCenterManager.cacheKey(msgType)).flatMap(new Func1<MsgListResult, Observable<List<MsgInfo>>>() {
            @Override
            public Observable<List<MsgInfo>> call(final MsgListResult msgListResult) {
                if (msgListResult != null && msgListResult.msgs != null) {
                    return Observable.from(msgListResult.msgs).map(new Func1<MsgBean, MsgInfo>() {
                        @Override
                        public MsgInfo call(MsgBean msgBean) {
                            return msgBean.convert();
                        }
                    }).toList();
                } else {
                    return Observable.empty();
                }
            }
        }).subscribe(new Action1<List<MsgInfo>>() {
            @Override
            public void call(final List<MsgInfo> msgInfos) {
                adapter.addItems(msgInfos);
            }
        });
    }

    private boolean isFirstPage() {
        return lastMsgTime == 0l;
    }

    /**
     * Returns the largest createTime in the list. It sorts a copy, so the caller's order is kept;
     * the list must not be empty, or get(0) throws. For example, createTimes 5, 9 and 7 sort to 9,
     * 7, 5 and the method returns 9.
     */
    private long getLatestCreateTime(List<MsgInfo> sourceMsgInfos) {
        long latestCreateTime = 0l;
        List<MsgInfo> msgInfos = new ArrayList<>();
        msgInfos.addAll(sourceMsgInfos);
        Collections.sort(msgInfos, new Comparator<MsgInfo>() {
            @Override
            public int compare(MsgInfo lhs, MsgInfo rhs) {
                // Returns 1 when lhs is older, which places newer messages first.
                return lhs.createTime < rhs.createTime ? 1 : (lhs.createTime == rhs.createTime ? 0 : -1);
            }
        });
        latestCreateTime = msgInfos.get(0).createTime;
        return latestCreateTime;
    }

    /**
     * 删除服务器消息
     */
    private void deleteRemoteMessage(long msgId) {
        // The item has already left the adapter, so neither an error nor a failed result changes
        // the screen.
        MessageRemote.fetchMessage(msgId).subscribe(new Subscriber<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
            }

            @Override
            public void onNext(final BaseResult baseResult) {
                checkResult(baseResult);
            }

            public void checkResult(BaseResult result) {
            if (!result.isSuccess()) {
                //删除失败
                }
            }
        });
    }


    /**
     * 删除单个服务器消息或本地消息
     */
    private void deleteMessage(MsgInfo msgInfo) {
        // A nonzero nid marks a server message; otherwise the local database row is deleted by its
        // id.
        if (msgInfo.nid != 0) {
            deleteRemoteMessage(msgInfo.nid);
        } else {
            DaoLocalMessage.delete(DaoLocalMessage.class, msgInfo.id);
        }
    }

    /**
     * Does nothing when the list is empty; otherwise it sends a remote delete with id 0, removes
     * the local "system" rows and empties the adapter.
     */
    public void clearMessages() {
        // 清空服务器消息
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        deleteRemoteMessage(0L);
        // 清空本地消息
        deleteLocalMessages("system");
        adapter.clear();
    }

    private void deleteLocalMessages(String type) {
        // An empty type would build a delete condition with no meaningful value, so it is rejected
        // first.
        ArgumentChecks.checkArgument(!TextUtils.isEmpty(type), "type must not be empty");

        new Delete().from(DaoLocalMessage.class).where("type = ?", type).execute();
    }

    public void refreshBadge() {
        if (unreadListener != null) {
            // The badge is on only for the "system" type when at least one message is listed.
            unreadListener.onReadChanged("system".equalsIgnoreCase(msgType) && adapter != null && adapter.getCount() != 0);
        }
    }

    private void showLoading(){
        loading = true;
        loadingFooter.show();
    }

    private void hideLoading(){
        loading = false;
        loadingFooter.hide();
    }


    /**
     * Requests the next page once each time the list reaches its last item.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int previousLastItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 0 with 10 visible of 10 total gives 10 == 10, which
            // triggers once; previousLastItem then blocks repeats until new items raise the total.
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount && previousLastItem != lastItem) {
                previousLastItem = lastItem;
                if (!loading && hasMore) {
                    // Set before the call so that onScroll events arriving during the request
                    // cannot start another one.
                    loading = true;
                    loadMessages(false);
                }
            }
        }
    };


    /**
     * Adds a loaded page to the adapter unless the view has been destroyed.
     */
    private void onMessagesLoaded(final List<MsgInfo> messages) {
        if (destroyed) {
            return;
        }
        // The first server page replaces the cached items that loadLocalMessages showed earlier.
        if (isFirstPage() && adapter.getCount() > 0) {
            // Clear old local messages when loaded 1st page from server
            clearAdapter();
        }
        adapter.addItems(messages);
    }


    private void clearAdapter() {
        adapter.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending load replies check this flag and stop touching the adapter.
        destroyed = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        MsgInfo msgInfo = adapter.getItemAt(position);
        // Only the in-memory item is marked read here.
        msgInfo.isRead = true;

        // System rows are wrapped in a SwipeMenuLayout, and their view holder is tagged on the
        // content view; the row is redrawn as read right away, and any cast or lookup failure is
        // caught.
        if ("system".equalsIgnoreCase(msgInfo.type)) {
            try {
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view;
                View layout = swipeMenuLayout.getContentView();
                MessageItemFactory.BaseMessageViewHolder viewHolder = (MessageItemFactory.BaseMessageViewHolder) layout.getTag(R.id.mc_list_item);
                viewHolder.updateReadState(msgInfo.isRead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Items that have a URL open it and record two tracking events carrying the nid and the
        // clicked position.
        if (msgInfo != null && !StringSanitizer.isBlank(msgInfo.url)) {
            WebUrlHelper.openWebUrl(activity, msgInfo.url);
            PointTracker pointTracker = new PointTracker();
            long sessionId = msgInfo.nid;
            pointTracker.track(2177, sessionId);

            Map<String, String> params = new HashMap<>();
            params.put("nid", String.valueOf(msgInfo.nid));
            params.put("position", String.valueOf(position));
            new PointTracker().track("click_message_center_item", params);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement MessageReadListener throws ClassCastException
            // here, which is caught and leaves the listener null.
            unreadListener = (MessageReadListener) context;
        } catch (Exception e) {
        }
    }


}

/*
 * Shows a grid of the channels passed in by openShareDialog, one cell per IAuthInfo, and starts
 * the chosen channel's share. The result travels through SubscribesManager. On a tap, the
 * subscriber registered before this screen opened is taken out and replaced by a wrapper that
 * finishes this activity, then forwards the event, so the channel flow started by doShare can pick
 * the wrapper up. A click on rootView or a back press takes the subscriber out and completes it
 * with no result.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.soltabex.share.AuthResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;
import com.soltabex.share.ShareData;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.auth.QQ;
import com.soltabex.share.auth.QZone;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;

public class ChooseShareActivity extends Activity implements View.OnClickListener {

    private ShareData mShareData;
    private ArrayList<IAuthInfo> mAuthDatas;
    /**
     * getData expects each listed auth type to have an entry here; a missing type would leave
     * itemContent null.
     */
    private static final HashMap<AuthType, ItemContent> ITEM_CONTENTS = new HashMap<>();

    static {
        ITEM_CONTENTS.put(AuthType.TYPE_WEIXIN, new ItemContent(R.string.cs_weixin, R.drawable.cs_ico_weixin_share_btn));
        ITEM_CONTENTS.put(AuthType.TYPE_WEIXIN_CIRCLE, new ItemContent(R.string.cs_friend, R.drawable.cs_ico_friend_share_btn));
        ITEM_CONTENTS.put(AuthType.TYPE_SINA_WEIBO, new ItemContent(R.string.cs_sinaWB, R.drawable.cs_ico_sina_share_btn));
        ITEM_CONTENTS.put(AuthType.TYPE_QQ, new ItemContent(R.string.cs_QQ, R.drawable.cs_ico_qq_share_btn));
        ITEM_CONTENTS.put(AuthType.TYPE_QQ_ZONE, new ItemContent(R.string.cs_kongjian, R.drawable.cs_ico_kongjian_share_btn));
    }

    /**
     * Both values travel as Serializable extras, so ShareData and the IAuthInfo elements must be
     * serializable for onCreate to read them back.
     */
    public static void openShareDialog(Activity activity, ArrayList<IAuthInfo> datas, ShareData shareData) {
        Intent intent = new Intent(activity, ChooseShareActivity.class);
        intent.putExtra("share_data", shareData);
        intent.putExtra("auth_data", datas);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_share_activity);

        // The order of mAuthDatas fixes the grid positions that ItemClickListener later uses to
        // find the chosen entry.
        mAuthDatas = (ArrayList<IAuthInfo>) getIntent().getSerializableExtra("auth_data");
        mShareData = (ShareData) getIntent().getSerializableExtra("share_data");
        this.findViewById(R.id.rootView).setOnClickListener(this);
        GridView gridview = (GridView) findViewById(R.id.gridView);
        // The keys "itemImage" and "itemText" link getData's maps to the two view ids in
        // choose_share_item.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(),
                R.layout.choose_share_item, new String[]{"itemImage", "itemText"},
                new int[]{R.id.itemImage, R.id.itemText});

        gridview.setAdapter(simpleAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    private ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> imageItems = new ArrayList<>();

        ItemContent itemContent;
        HashMap<String, Object> itemMap;
        // One cell per entry in list order, so grid position n shows mAuthDatas.get(n); a
        // duplicated type gives a duplicated cell.
        for (IAuthInfo authInfo : mAuthDatas) {
            itemContent = ITEM_CONTENTS.get(authInfo.getType());
            itemMap = new HashMap<>();
            itemMap.put("itemImage", itemContent.icon);
            itemMap.put("itemText", getString(itemContent.text));

            imageItems.add(itemMap);
        }
        return imageItems;
    }

    private static class ItemContent {
        private ItemContent(int text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        private int text;
        private int icon;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // A click reaching rootView closes the chooser and reports a cancel.
        if (id == R.id.rootView) {
            finish();
            callbackCancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel, then defers to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callbackCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void callbackCancel() {
        // Removing before completing empties the slot, so a second back press or click finds null
        // and completes nothing twice.
        Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
        if (null != subscriber) {
            subscriber.onCompleted();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The wrapper put into the slot below is what the channel flow will find, and it
            // closes this chooser before forwarding any event to the original subscriber.
            final Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
            final Subscriber<? super AuthResult> subscriberWrapper = new Subscriber<AuthResult>() {
                @Override
                public void onCompleted() {
                    finish();
                    if (null != subscriber) {
                        subscriber.onCompleted();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    finish();
                    if (null != subscriber) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void onNext(AuthResult result) {
                    finish();
                    if (null != subscriber) {
                        subscriber.onNext(result);
                    }
                }
            };

            SubscribesManager.getInstance().addSubscribe(subscriberWrapper);
            // The wrapper is registered before doShare, so it is in the slot when the channel flow
            // looks for a subscriber.
            doShare(ChooseShareActivity.this, mAuthDatas.get(position), mShareData);
        }
    }

    /**
     * Routes by channel. Both WEIXIN types start the app's own wxapi.WXEntryActivity with the
     * extras WXBaseActivity reads, and an operation type choosing friend or circle. QQ and QQ zone
     * share straight from the given activity, and Sina Weibo goes through WBShareActivity; any
     * other type does nothing.
     */
    public static void doShare(Activity activity, IAuthInfo data, ShareData shareData) {
        switch (data.getType()) {
            case TYPE_WEIXIN: {
                Intent intent = new Intent();
                // The class name is built from the running package, e.g. com.example.app gives
                // com.example.app.wxapi.WXEntryActivity, so that class must exist in the host app.
                intent.setComponent(new ComponentName(activity.getPackageName(),
                        activity.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtra("auth_data", data);
                intent.putExtra("share_data", shareData);
                intent.putExtra(WXBaseActivity.EXTRA_OPERATION_TYPE,
                        WXBaseActivity.OPERATION_TYPE_SHARE_FRIEND);
                activity.startActivity(intent);
                break;
            }

            case TYPE_WEIXIN_CIRCLE: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity.getPackageName(),
                        activity.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtra("auth_data", data);
                intent.putExtra("share_data", shareData);
                intent.putExtra(WXBaseActivity.EXTRA_OPERATION_TYPE,
                        WXBaseActivity.OPERATION_TYPE_SHARE_CIRCLE);
                activity.startActivity(intent);
                break;
            }
            case TYPE_QQ:
                new QQ(activity, data).share(shareData);
                break;
            case TYPE_QQ_ZONE:
                new QZone(activity, data).share(shareData);
                break;
            case TYPE_SINA_WEIBO: {

                Intent intent = new Intent(activity, WBShareActivity.class);
                intent.putExtra("share_data", shareData);
                intent.putExtra("auth_data", data);
                activity.startActivity(intent);
            }
            break;
            default:
                break;
        }
    }
}

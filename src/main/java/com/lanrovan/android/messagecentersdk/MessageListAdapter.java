/*
 * ListView adapter over an in-memory list of MsgInfo kept in natural order, handing view creation
 * and binding to the factory from MessageItemFactory. New items are appended and the whole list is
 * sorted again. System rows are shown as read when they were created at or before the request time
 * given to the constructor, or when they are flagged read.
 */
package com.lanrovan.android.messagecentersdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrovan.android.messagecentersdk.model.MsgInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<MsgInfo> items;
    private long lastReqTime;


    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public MessageListAdapter(long mLastReqTime) {
        items = new ArrayList<>();
        lastReqTime = mLastReqTime;
    }

    public void addItems(List<MsgInfo> data) {
        if (data != null) {
            items.addAll(data);
            // Sorting after every add keeps positions in MsgInfo's comparison order; duplicates
            // are kept.
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * An out-of-range position is caught and its stack trace printed, and the list stays
     * unchanged.
     */
    public void removeItem(int position){
        try{
            items.remove(position);
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MsgInfo getItemAt(int position) {
        // Returns null outside 0 to count minus 1 instead of throwing.
        return position < getCount() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MessageItemFactory.getInstance().getFactory().getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return MessageItemFactory.getInstance().getFactory().viewTypeOf(getItemAt(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgInfo bean = getItemAt(position);
        MessageItemFactory.BaseMessageViewHolder viewHolder;
        // A holder is built only when there is no recycled view; otherwise the holder stored under
        // the mc_list_item tag is reused. Reuse relies on getItemViewType giving the recycled view
        // the same layout.
        if (convertView == null) {
            viewHolder = MessageItemFactory.getInstance().getFactory().createViewHolder(parent, bean.type, bean);
            convertView = viewHolder.itemView;
            convertView.setTag(R.id.mc_list_item, viewHolder);
        } else {
            viewHolder = (MessageItemFactory.BaseMessageViewHolder) convertView.getTag(R.id.mc_list_item);
        }
        viewHolder.bind(bean);
        if ("system".equalsIgnoreCase(bean.type)) {
            // Example: with lastReqTime 1000, a system message created at 900 shows as read even
            // when isRead is false.
            viewHolder.updateReadState(bean.createTime <= lastReqTime || bean.isRead);
        }
        return convertView;
    }
}

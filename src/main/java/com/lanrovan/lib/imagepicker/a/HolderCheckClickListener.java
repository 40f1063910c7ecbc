/*
 * Click listener that sends each click to the given PicViewHolder's onCheckClick; instances are
 * made only through forHolder.
 */
package com.lanrovan.lib.imagepicker.a;

import android.view.View;

final class HolderCheckClickListener implements View.OnClickListener {
    private final PicSelectorAdapter.PicViewHolder holder;
    private HolderCheckClickListener(PicSelectorAdapter.PicViewHolder holder) {
        this.holder = holder;
    }
    public static View.OnClickListener forHolder(PicSelectorAdapter.PicViewHolder holder) {
        return new HolderCheckClickListener(holder);
    }
    @Override
    public void onClick(View view) {
        holder.onCheckClick(view);
    }

}

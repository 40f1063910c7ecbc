/*
 * Click listener that sends each click to the given PicViewHolder's onPreviewClick; instances are
 * made only through the static forHolder factory.
 */
package com.lanrovan.lib.imagepicker.a;

import android.view.View;

final class HolderPreviewClickListener implements View.OnClickListener {
    private final PicSelectorAdapter.PicViewHolder holder;
    private HolderPreviewClickListener(PicSelectorAdapter.PicViewHolder holder) {
        this.holder = holder;
    }
    public static View.OnClickListener forHolder(PicSelectorAdapter.PicViewHolder holder) {
        return new HolderPreviewClickListener(holder);
    }
    @Override
    public void onClick(View view) {
        holder.onPreviewClick(view);
    }

}

/*
 * RecyclerView adapter for the picture grid, where each cell shows a thumbnail with a check
 * control. The selection is selectedPaths, a list of image paths in pick order. Tapping the check
 * area adds or removes the cell's path, up to maxSelectNum, and shows a dialog when the limit is
 * reached. It then reports the new count to the listener and refreshes every created holder,
 * because a checked cell's badge number is its path's position in the list and shifts after a
 * removal. Tapping the image reports the adapter position for preview.
 */
package com.lanrovan.lib.imagepicker.a;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanrovan.lib.imagepicker.ImagePicker;
import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.b.ImageInfo;
import com.lanrovan.lib.imagepicker.c.DialogUtils;
import com.lanrovan.lib.imagepicker.c.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 图片选择策略与Recycle视图结合
 */
public class PicSelectorAdapter extends RecyclerView.Adapter<PicSelectorAdapter.PicViewHolder> {

    /**
     * The default of 4 is always overwritten by the constructor.
     */
    private int maxSelectNum = 4;
    private int screenWidth;
    private LayoutInflater inflater;
    private List<ImageInfo> pics;
    private List<String> selectedPaths;
    private OnPicSelectListener listener;
    /**
     * Every holder created so far, so a toggle can refresh the check state of all cells; the list
     * only grows.
     */
    private List<PicViewHolder> holders;
    /**
     * Obtained once in the constructor from DialogUtils and shown by onCheckClick when the limit
     * is reached.
     */
    private Dialog maxReachedDialog;

    public PicSelectorAdapter(Context context, int selectNumMax, int screenWidth) {
        this.inflater = LayoutInflater.from(context);
        this.screenWidth = screenWidth;
        selectedPaths = new ArrayList<>();
        holders = new ArrayList<>();
        maxSelectNum = selectNumMax;
        maxReachedDialog = DialogUtils.showMaxSizeDialog(context, selectNumMax);
    }

    public void setPics(List<ImageInfo> pics) {
        // Does not notify; the caller must call notifyDataSetChanged after replacing the pictures.
        this.pics = pics;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * The given list becomes the live selection by reference, so later toggles add to and remove
     * from the caller's list. Null is ignored and keeps the current selection.
     */
    public void setSelectedPaths(List<String> pics) {
        if (pics != null) {
            this.selectedPaths = pics;
            notifyDataSetChanged();
        }
    }

    /**
     * Behaves the same as setSelectedPaths.
     */
    public void updateSelectedPaths(List<String> pics) {
        if (pics != null) {
            this.selectedPaths = pics;
            notifyDataSetChanged();
        }
    }

    public void setOnPicSelectListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    public PicViewHolder createHolder(ViewGroup parent, int viewTypes) {
        // Inflated without a parent; setupListeners then sets the cell's layout params.
        View view = inflater.inflate(R.layout.p_pic_selector_item, null);
        PicViewHolder holder = new PicViewHolder(view);
        holders.add(holder);
        return holder;
    }

    public void bindHolder(PicViewHolder holder, int position) {
        ImageInfo item = pics.get(position);
        holder.bind(item);
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageInfo picInfo;
        private View.OnClickListener previewClickListener = HolderPreviewClickListener.forHolder(this);
        private View.OnClickListener checkClickListener = HolderCheckClickListener.forHolder(this);

        void onPreviewClick(View v){
            if(listener != null) {
                listener.onPreview(getAdapterPosition());
            }
        }

        void onCheckClick(View v) {
            // picInfo is null until the holder's first bind, so clicks before that do nothing.
            if (picInfo != null) {
                int index = getAdapterPosition();
                String path = picInfo.getPath();
                // With a maximum of 4 and 4 already picked, a new path is not added and the dialog
                // shows. An already picked path can still be removed.
                if (!selectedPaths.contains(path)) {
                    if (selectedPaths.size() < maxSelectNum) {
                        selectedPaths.add(picInfo.getPath());
                    } else {
                        maxReachedDialog.show();
                    }
                } else {
                    selectedPaths.remove(picInfo.getPath());
                }
                // Called even when the limit blocked the add, with an unchanged count.
                listener.onSelectCountChanged(selectedPaths.size());
                // Removing the first of three picks moves the other badges from 2 and 3 to 1 and
                // 2, so every holder refreshes, not only this one.
                for (PicViewHolder holder : holders) {
                    holder.refreshCheckState();
                }
            }
        }

        PicViewHolder(View itemView) {
            super(itemView);
            setupListeners();
        }

        private void setupListeners() {
            // Cell height is a quarter of the screen width; a 1080 px screen gives 270 px.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth / 4));
            itemView.findViewById(R.id.cb_check_pic_root).setOnClickListener(checkClickListener);
            itemView.findViewById(R.id.cb_check_pic_root).setOnClickListener(checkClickListener);
            // Tapping the picture opens the preview, while the check area toggles selection.
            itemView.findViewById(R.id.iv_pic).setOnClickListener(previewClickListener);
        }

        void bind(ImageInfo item) {
            picInfo = item;
            SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            imageView.getHierarchy().setPlaceholderImage(ImagePicker.getConfig().getPlaceholderImage());
            // Decodes at about screenWidth/8 per side (135 px on a 1080 px screen) to save memory.
            // Forcing a static image decodes animated sources as a still frame.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(item.getPath())).setResizeOptions(new ResizeOptions(screenWidth / 8, screenWidth / 8)).setImageDecodeOptions(new ImageDecodeOptionsBuilder().setForceStaticImage(true).build()).build();
            // Reusing the recycled view's old controller lets Fresco reuse its resources when the
            // cell shows a new image.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setOldController(imageView.getController());
            AbstractDraweeController mController = controller.setImageRequest(request).setAutoPlayAnimations(true).build();
            imageView.setController(mController);
            // A recycled holder may still show the previous item's check state, so the state is
            // refreshed for the new item.
            refreshCheckState();
        }

        private void refreshCheckState() {
            if (picInfo != null) {
                boolean mChecked = selectedPaths.contains(picInfo.getPath());
                boolean mIsShowPoint = ImagePicker.getConfig().isShowCountPoint();
                CheckBox mCheck = (CheckBox) itemView.findViewById(R.id.cb_check_pic);
                TextView mCheckCountPoint = (TextView) itemView.findViewById(R.id.cb_check_point);
                mCheck.setChecked(mChecked);
                if (mChecked) {
                    // The badge is the 1-based pick order; the third picture picked shows "3".
                    mCheckCountPoint.setText(String.valueOf(findSelectedIndex() + 1));
                    // With the count badge enabled it replaces the checkbox on checked cells;
                    // otherwise the checkbox shows and the badge stays hidden.
                    mCheckCountPoint.setVisibility(mIsShowPoint ? View.VISIBLE : View.INVISIBLE);
                    mCheck.setVisibility(mIsShowPoint ? View.INVISIBLE : View.VISIBLE);
                } else {
                    mCheckCountPoint.setVisibility(View.INVISIBLE);
                    mCheck.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Linear scan that returns -1 when the path is not selected. refreshCheckState calls it
         * only for checked cells, so it gets 0 or more there.
         */
        private int findSelectedIndex() {
            if (picInfo != null && selectedPaths.contains(picInfo.getPath())) {
                for (int i = 0; i < selectedPaths.size(); i++) {
                    if (TextUtils.equals(selectedPaths.get(i), picInfo.getPath())) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        return createHolder(parent, viewTypes);
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public interface OnPicSelectListener {
        void onSelectCountChanged(int count);
        void onPreview(int position);
    }
}

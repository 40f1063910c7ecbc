/*
 * ListView adapter for the folder chooser. Row 0 always acts as the "all pictures" entry: it shows
 * fixed name and path strings, the image count from folder 0's getImageCount, and folder 0's
 * cover. Every other row shows its own folder's name, path, image count and cover through
 * FolderViewHolder. selectedIndex marks the one row whose check icon is visible; setSelectedIndex
 * redraws only when the index changes. setFolders does not notify the list, so the caller must
 * call notifyDataSetChanged.
 */
package com.lanrovan.lib.imagepicker.a;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrovan.lib.imagepicker.ImagePicker;
import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.b.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for folder list
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();
    /**
     * Starts at 0, so the "all pictures" row is checked by default.
     */
    int selectedIndex = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A non-empty list is kept by reference. A null or empty argument instead clears the list
     * already held, which may be a list a caller passed in earlier.
     */
    public void setFolders(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            // The parent is given so its layout params apply, with attachToRoot false because
            // ListView adds the row itself.
            view = inflater.inflate(R.layout.p_folder_selector_item, viewGroup, false);
            holder = new FolderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        if (holder != null) {
            // Position 0 occurs only when getCount is at least 1, so folders.get(0) exists here.
            if (postion == 0) {
                holder.nameView.setText(R.string.p_all_pic);
                holder.pathView.setText(context.getString(R.string.p_path_sdcard));
                holder.sizeView.setText(String.format("%d%s", folders.get(postion).getImageCount(), context.getResources().getString(R.string.p_sheet)));
                if (folders.size() > 0) {
                    ImageFolder f = folders.get(0);
                    if (f != null) {
                        holder.cover.setImageURI(Uri.parse("file://" + f.getCoverImage().getPath()));
                    }
                }
            } else {
                holder.bindFolder(getItem(postion));
            }
            // Unchecked rows use INVISIBLE rather than GONE, so the check icon keeps its space and
            // rows stay aligned.
            if (selectedIndex == postion) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public void setSelectedIndex(int i) {
        // Skipping an unchanged index avoids a redundant redraw of the list.
        if (selectedIndex != i) {
            selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class FolderViewHolder {
        private SimpleDraweeView cover;
        private TextView nameView;
        private TextView pathView;
        private TextView sizeView;
        private ImageView checkView;

        public FolderViewHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            cover = (SimpleDraweeView) view.findViewById(R.id.iv_folder_cover);
            nameView = (TextView) view.findViewById(R.id.tv_folder_name);
            pathView = (TextView) view.findViewById(R.id.tv_folder_path);
            sizeView = (TextView) view.findViewById(R.id.tv_folder_pic_size);
            checkView = (ImageView) view.findViewById(R.id.iv_folder_check);
        }

        private void bindFolder(ImageFolder folder) {
            if (folder != null) {
                nameView.setText(folder.getName());
                pathView.setText(folder.getDirPath());
                if (folder.getImages()!=null){
                    sizeView.setText(String.format("%d%s", folder.getImages().size(), context.getResources().getString(R.string.p_sheet)));
                }else{
                    // When the folder has no image list, the row shows "*" plus the unit string
                    // instead of a count.
                    sizeView.setText("*" + context.getResources().getString(R.string.p_sheet));
                }
                if (folder.getCoverImage() != null) {
                    cover.setImageURI(Uri.parse("file://" + folder.getCoverImage().getPath()));
                }else{
                    cover.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + ImagePicker.getConfig().getPlaceholderImage()));
                }
            }
        }
    }
}

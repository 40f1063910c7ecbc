/*
 * Shows the device's images in a four-column grid, lets the user pick up to a limit, and returns
 * the chosen paths to the caller. The preselected paths and the limit come from the launching
 * intent. Image folders load on a background thread, and the first folder is shown once loading
 * finishes. A folder popup changes which folder the grid shows. The preview button and taps on
 * single images open the exhibition screen with request code 10003, and its result either ends
 * this screen or updates the selection. OK returns the adapter's selected paths under
 * "ExtraSelectPicList".
 */
package com.lanrovan.lib.imagepicker.selector;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.ImagePicker;
import com.lanrovan.lib.imagepicker.ImagePickerConfig;
import com.lanrovan.lib.imagepicker.a.FolderAdapter;
import com.lanrovan.lib.imagepicker.a.PicSelectorAdapter;
import com.lanrovan.lib.imagepicker.b.ImageFolder;
import com.lanrovan.lib.imagepicker.b.SelectionHolder;
import com.lanrovan.lib.imagepicker.c.DeviceUtils;
import com.lanrovan.lib.imagepicker.c.ImageFolderLoader;
import com.lanrovan.lib.imagepicker.exhibition.PicExhibition;

import java.util.ArrayList;
import java.util.List;

public class PicSelector extends AppCompatActivity implements View.OnClickListener, PicSelectorAdapter.OnPicSelectListener {

    private PicSelectorAdapter adapter;
    private FolderAdapter folderAdapter;
    private TextView okView;
    private TextView folderNameView;
    private View bottomView;
    private View coverView;


    /**
     * Position in folderAdapter's list of the folder the grid shows. It is set to 0 after loading,
     * checked on popup taps so that picking the shown folder again does not reload the grid, and
     * used by onPreview to choose the image list.
     */
    private int currentFolderIndex;
    /**
     * Default only; loadPictures overwrites it from "ExtraSelectNumMax", which also falls back to
     * 4 when the extra is missing.
     */
    private int maxSelectNum = 4;
    /**
     * Built lazily on the first tap on the folder name, then reused for every later open.
     */
    private ListPopupWindow folderPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_activity_pic_selector);
        // initViews must run after setContentView, because each of its findViewById lookups needs
        // the inflated layout.
        initViews();

    }

    private void setupToolbar() {
        // The layout's own Toolbar, set up below, supplies the title and the back navigation in
        // place of the hidden action bar.
        getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.p_pic_back);
        toolbar.setTitle(getResources().getText(R.string.p_pic));
        toolbar.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private AlertDialog progressDialog;

    private void initViews() {


        okView = (TextView) findViewById(R.id.tv_select_ok);
        folderNameView = (TextView) findViewById(R.id.tv_select_folder_name);
        bottomView = findViewById(R.id.rl_bottom_view);
        coverView = findViewById(R.id.v_pic_list_cover);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.p_dialog_wait);
        progressDialog = builder.create();

        // progressDialog has to be built before this call, because loadPictures shows it at once.
        setupToolbar();
        loadPictures();

        findViewById(R.id.tv_select_pic_preview).setOnClickListener(this);
        folderNameView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    private void loadPictures() {
        Intent intent = getIntent();
        ArrayList<String> selectedList = intent.getStringArrayListExtra("ExtraSelectData");
        maxSelectNum = intent.getIntExtra("ExtraSelectNumMax", 4);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_content);
        adapter = new PicSelectorAdapter(this, maxSelectNum, DeviceUtils.getScreenWidth(this));
        folderAdapter = new FolderAdapter(this);

        GridLayoutManager glm = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(glm);
        adapter.setOnPicSelectListener(this);
        adapter.setSelectedPaths(selectedList == null ? new ArrayList<String>() : selectedList);
        recyclerView.setAdapter(adapter);

        progressDialog.show();
        // ImageFolderLoader runs off the UI thread. Its result is handed back through
        // runOnUiThread, because the adapters, the dialog and currentFolderIndex are touched only
        // on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = ImageFolderLoader.loadImageFolders(PicSelector.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 is read without a check, so the loader must return at least one
                        // folder.
                        adapter.setPics(folders.get(0).getImages());
                        folderAdapter.setFolders(folders);
                        currentFolderIndex = 0;
                        progressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_ok) {
            Intent intent = new Intent();
            // The cast needs getSelectedPaths to hand back an ArrayList.
            intent.putStringArrayListExtra("ExtraSelectPicList", (ArrayList<String>) adapter.getSelectedPaths());
            setResult(RESULT_OK, intent);
            this.finish();
        } else if (id == R.id.tv_select_folder_name) {
            // The popup opens only once the grid holds images, which means after loading has
            // filled the adapter.
            if (adapter.getItemCount() > 0) {
                // On the first tap the popup is created here. The same tap then reaches the show
                // branch, because a new popup is not showing.
                if (folderPopup == null) {
                    showFolderPopup();
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    // The cover view stays visible until the popup's dismiss listener hides it
                    // again.
                    coverView.setVisibility(View.VISIBLE);
                    int index = folderAdapter.getSelectedIndex();
                    // Scrolls so that one row sits above the selected folder. For example,
                    // selected index 3 gives list selection 2, and index 0 stays 0.
                    index = index == 0 ? index : index - 1;
                    folderPopup.getListView().setSelection(index);
                }
            }

        } else if (id == R.id.tv_select_pic_preview) {
            if (adapter.getSelectedPaths().size() > 0) {
                // Rebuilds the global ImagePicker config from the current one, with thumbnails off
                // and the select view on, and stores it back before the launch.
                ImagePickerConfig.Builder builder = ImagePicker.getConfig().getBuilder();
                ImagePickerConfig config = builder.setShowThumb(false).setShowSelectView(true).build();
                ImagePicker.setConfig(config);
                // The same selected list is passed twice. Request code 10003 is the one that
                // onActivityResult handles.
                ImagePicker.startExhibitionDefault(
                        PicSelector.this,
                        adapter.getSelectedPaths(),
                        adapter.getSelectedPaths(),
                        10003);


            } else {
                Toast.makeText(PicSelector.this, getString(R.string.p_please_select_pic), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onSelectCountChanged(int selectNum) {
        // With 3 selected, the label is p_ok_with_num formatted with 3. With 0 selected, the plain
        // p_ok text is shown.
        if (selectNum > 0) {
            okView.setText(getString(R.string.p_ok_with_num, selectNum));
        } else {
            okView.setText(getString(R.string.p_ok));
        }
    }

    @Override
    public void onPreview(int position) {

        ImagePickerConfig.Builder builder = ImagePicker.getConfig().getBuilder();
        ImagePickerConfig config = builder.setShowThumb(false).setShowSelectView(true).build();
        ImagePicker.setConfig(config);
        // Unlike the preview button, this hands its data through the SelectionHolder singleton:
        // the current selection, every path in the shown folder, the tapped position within that
        // folder, and the limit. The intent below carries no extras.
        SelectionHolder.getInstance().setData(adapter.getSelectedPaths(), folderAdapter.getItem(currentFolderIndex).getImagePaths(), position, maxSelectNum);
        Intent intent = new Intent(this, PicExhibition.class);
        startActivityForResult(intent, 10003);
    }


    private void showFolderPopup() {
        int w = DeviceUtils.getScreenWidth(this);
        // The popup takes 0.618 of the screen height. On a 1920 px screen that is 1186.56,
        // truncated to 1186.
        int h = (int) (0.618 * DeviceUtils.getScreenHeight(PicSelector.this));
        folderPopup = new ListPopupWindow(this);
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(w);
        folderPopup.setWidth(w);
        folderPopup.setHeight(h);
        folderPopup.setAnchorView(bottomView);
        folderPopup.setModal(true);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int postion, long l) {
                // The folder is marked selected before the check below, so the highlight follows
                // the tap even when the same folder is chosen again.
                folderAdapter.setSelectedIndex(postion);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        // Tapping the folder already shown only closes the popup, without
                        // reloading the grid.
                        if (currentFolderIndex != postion) {
                            currentFolderIndex = postion;
                            ImageFolder folder = folderAdapter.getItem(postion);
                            // If the item is null, the grid and the name are left unchanged, but
                            // notifyDataSetChanged still runs.
                            if (folder != null) {
                                adapter.setPics(folder.getImages());
                                folderNameView.setText(folder.getName());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10003) {
            //完成
            if (resultCode == -10001) {
                setResult(RESULT_OK, data);
                finish();

            } else if (resultCode == RESULT_OK) {
                // data is read without a null check, so this branch expects the exhibition to
                // return an intent with the edited selection.
                List<String> selectedList = data.getStringArrayListExtra("ExtraSelectPicList");
                if (selectedList != null) {
                    adapter.updateSelectedPaths(selectedList);
                    // The OK label is refreshed here from the returned list's size, so it matches
                    // the updated selection.
                    onSelectCountChanged(selectedList.size());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}

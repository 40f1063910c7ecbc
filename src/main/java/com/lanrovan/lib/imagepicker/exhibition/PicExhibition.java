/*
 * Shows a swipeable full-screen gallery of image paths and lets the user select, delete, add or
 * save pictures, then returns the resulting list to the caller. Input comes from the
 * SelectionHolder singleton or, failing that, from intent extras. The global ImagePicker config
 * decides which toolbars, checkboxes, thumbnails and indicators appear. Page changes from the
 * ViewPager drive the titles, checkbox, count point and thumbnail highlight. Edits to allPics go
 * through refreshData, which rebuilds the adapter and bottom views. Adding pictures launches the
 * camera or the selector for a result, and leaving hands back all pictures in preview mode or only
 * the selected ones otherwise.
 */
package com.lanrovan.lib.imagepicker.exhibition;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanrovan.lib.imagepicker.ImagePicker;
import com.lanrovan.lib.imagepicker.ImagePickerConfig;
import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.a.PreviewPagerAdapter;
import com.lanrovan.lib.imagepicker.b.SelectionHolder;
import com.lanrovan.lib.imagepicker.c.DeviceUtils;
import com.lanrovan.lib.imagepicker.c.DialogUtils;
import com.lanrovan.lib.imagepicker.c.FileUtils;
import com.lanrovan.lib.imagepicker.c.ToastUtils;
import com.lanrovan.lib.imagepicker.c.UriUtils;
import com.lanrovan.lib.imagepicker.widget.ChoiceDialog;
import com.lanrovan.lib.imagepicker.widget.PicCirclePageIndicator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：图片查看
 */
public class PicExhibition extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Parallel arrays for the four thumbnail slots: position i in each refers to the same slot,
     * and initThumbs loops exactly four times over them.
     */
    public static final int[] thumbIds = new int[]{R.id.iv_pic_thumb_1, R.id.iv_pic_thumb_2, R.id.iv_pic_thumb_3, R.id.iv_pic_thumb_4};
    public static final int[] thumbBorderIds = new int[]{R.id.rl_pic_thumb_border_1, R.id.rl_pic_thumb_border_2, R.id.rl_pic_thumb_border_3, R.id.rl_pic_thumb_border_4};

    private List<String> allPics;          //所有图片路径
    private List<String> selectedPics;      //选中的图片路径
    private int currentIndex;            //起始下标
    private CheckBox selectCheckBox;     //选择按钮
    private PreviewPagerAdapter adapter; //适配器
    private PicViewPager picturePager;             //图片切换
    private TextView okButton;           //确定按钮
    private File cameraFile;             //相机的临时文件
    private TextView titleView;          //标题
    private AlertDialog waitDialog;             //等待框
    private ImageLoader imageLoader;     //图片加载器
    private RequestQueue requestQueue;   //请求队列
    private ImagePickerConfig savedConfig; //调用方的配置
    private View selectedThumb;              //选中的缩略图边框
    /**
     * Copied from the global config's show-thumb flag in initData; it switches on the thumbnail
     * bar and decides which list is returned as the result.
     */
    private boolean previewMode = false;        //预览模式
    private Dialog maxSelectDialog;            //最多选择图片框
    /**
     * Upper bound on selected paths; in preview mode it also caps how many pictures the selector
     * may add, as maxSelectNum minus the current count.
     */
    private int maxSelectNum = 4;              //最多选择图片数量, 默认4项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate so the chosen theme is in place when the window is
        // created.
        applyTheme();//在setContentView之前使用, 否则无效
        super.onCreate(savedInstanceState);
        // initData must come first because it builds the adapter and clamps currentIndex, and the
        // view setup reads both.
        initData();
        setContentView(R.layout.p_activity_pic_exhibition);
        initViews();
        // Runs after initViews because it reads the pager's current item, which initViewPager has
        // just set.
        updateCheckState();
    }

    private void initData() {
        List<String> selectedData, allData;
        // Holder data wins over intent extras; the holder is reset right after reading, so a later
        // launch without fresh holder data falls back to the extras.
        if (SelectionHolder.getInstance().isActive()) {
            allData = SelectionHolder.getInstance().getAllPaths();
            selectedData = SelectionHolder.getInstance().getSelectedPaths();
            maxSelectNum = SelectionHolder.getInstance().getMaxSelectNum();
            currentIndex = SelectionHolder.getInstance().getSelectIndex();
            SelectionHolder.getInstance().reset();//数据已使用完毕, 清空holder
        } else {
            selectedData = getIntent().getStringArrayListExtra("ExtraSelectData");
            allData = getIntent().getStringArrayListExtra("ExtraAllData");
            currentIndex = getIntent().getIntExtra("ExtraSelectIndex", 0);  //当前页
            maxSelectNum = getIntent().getIntExtra("ExtraSelectNumMax", 4);//可以选择的图片数量
        }
        // Null lists become empty ArrayLists so later size, get and contains calls need no null
        // checks.
        allPics = allData == null ? new ArrayList<String>() : allData;
        selectedPics = selectedData == null ? new ArrayList<String>() : selectedData;
        previewMode = ImagePicker.getConfig().isShowThumb(); //预览模式配置
        adapter = new PreviewPagerAdapter(this, allPics);

        //确保不越界
        if (currentIndex >= allPics.size()) {
            // Clamps an out-of-range start index: with 3 pictures and index 5 it becomes 2; with
            // an empty list it becomes -1, since size minus one is used.
            currentIndex = allPics.size() - 1;
        } else if (currentIndex < 0) {
            currentIndex = 0;
        }
    }


    /**
     * The order matters: views are looked up first, the pager gets its page before the thumbnails
     * highlight that index, and initIndicator follows initThumbs so an enabled indicator hides the
     * thumbnail bar.
     */
    private void initViews() {
        findViews();
        initToolbar();
        initSaveButton();
        initSelectView();
        initViewPager();
        initThumbs(currentIndex);
        initIndicator();
        showTitle(currentIndex);
        initWaitDialog();
    }

    private void findViews() {
        okButton = (TextView) findViewById(R.id.tv_preview_select_ok);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_preview_check_pic);
        picturePager = (PicViewPager) findViewById(R.id.vpContent);
        // The first border slot starts as the highlighted one; selectThumb moves the highlight
        // later.
        selectedThumb = findViewById(thumbBorderIds[0]);
        titleView = (TextView) findViewById(R.id.tv_center_title);
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        // With the action bar, preview mode swaps the OK button for a delete button; without it,
        // tapping a picture closes the screen through FinishListener.
        if (ImagePicker.getConfig().isShowActionbar()) {
            setSupportActionBar(toolbar); //支持actionbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setVisibility(View.VISIBLE); //显示toolbar
            toolbar.setNavigationIcon(R.mipmap.p_pic_back);

            if (ImagePicker.getConfig().isShowThumb()) {
                getSupportActionBar().setTitle(getResources().getString(R.string.p_see_pic));
                findViewById(R.id.tv_preview_select_ok).setVisibility(View.GONE);
                View deleteView = findViewById(R.id.tv_delete_pic);
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(this);
            } else {
                // Starts the counter at the first page; onPageSelected replaces it when the page
                // changes.
                setToolbarTitle(0);
            }
        } else {
            adapter.setOnPreviewTapListener(new FinishListener());
            toolbar.setVisibility(View.GONE);
        }
    }

    private void initSaveButton() {
        if (ImagePicker.getConfig().isSavePicEnable()) {
            View saveBtn = findViewById(R.id.tv_save);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
        } else {
            findViewById(R.id.tv_save).setVisibility(View.GONE);
        }
    }

    private void initSelectView() {
        if (ImagePicker.getConfig().isShowSelectView()) {
            findViewById(R.id.rl_bottom_view_ok).setVisibility(View.VISIBLE);
            selectCheckBox.setOnClickListener(this);
            findViewById(R.id.cb_check_point).setOnClickListener(this);
            okButton.setOnClickListener(this);
            okButton.setText("");
            updateOkText(selectedPics.size()); //初始化文字
            // The isEmpty check guards the get call, since currentIndex alone cannot be used on an
            // empty list.
            selectCheckBox.setChecked(!allPics.isEmpty() && selectedPics.contains(allPics.get(currentIndex)));
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
    }


    private void initViewPager() {
        picturePager.setAdapter(adapter); //加载適配器
        picturePager.addOnPageChangeListener(this);
        if (currentIndex > allPics.size()) currentIndex = allPics.size();
        setCurrentPage(currentIndex);
    }

    private void initThumbs(int selectIndex) {
        // Runs only in preview mode; refreshData calls it again, so every slot is set up from
        // scratch each time rather than patched.
        if (previewMode) {
            int dataSize = allPics.size();

            findViewById(R.id.rl_bottom_view_thumb).setVisibility(View.VISIBLE);//底部显示视图

            if (dataSize > 0) {
                selectedThumb.setBackgroundResource(R.drawable.p_pic_exhibition_thumb_border);
            }

            // Each slot shows a picture if one exists at that index, the add button in the first
            // empty slot, and is hidden otherwise. With 2 pictures, slots 0 and 1 show images,
            // slot 2 shows add and slot 3 is hidden; with 4 or more there is no add slot and only
            // the first four pictures appear.
            for (int i = 0; i < 4; i++) {
                if (i < dataSize) {
                    findViewById(thumbBorderIds[i]).setVisibility(View.VISIBLE);
                    SimpleDraweeView thumbDrawee = (SimpleDraweeView) findViewById(thumbIds[i]);

                    // Asks Fresco to downsample to the thumbnail dimension instead of decoding the
                    // picture at full size.
                    ImageRequest imageRequest = ImageRequestBuilder.
                            newBuilderWithSource(UriUtils.parseUri(allPics.get(i)))
                            .setResizeOptions(new ResizeOptions((int) getResources().getDimension(R.dimen.p_size_88), (int) getResources().getDimension(R.dimen.p_size_88)))
                            .build();

                    // Passing the old controller lets Fresco reuse it when refreshData rebuilds
                    // the thumbnails.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setOldController(thumbDrawee.getController())
                            .setImageRequest(imageRequest)
                            .build();

                    thumbDrawee.setController(draweeController);

                    // Copied to a final local so the anonymous listener captures this slot's index
                    // rather than the loop variable.
                    final int postion = i;
                    thumbDrawee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentPage(postion);
                            selectThumb(postion);
                        }
                    });

                } else if (i == dataSize) {
                    findViewById(thumbBorderIds[i]).setVisibility(View.VISIBLE);
                    // The slot view is used as a plain ImageView here since it only shows the
                    // local add icon.
                    ImageView thumbDrawee = (ImageView) findViewById(thumbIds[i]);

                    thumbDrawee.setImageResource(R.mipmap.p_pic_add);
                    thumbDrawee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPickDialog();
                        }
                    });
                } else {
                    findViewById(thumbBorderIds[i]).setVisibility(View.GONE);
                }

            }
            // Highlights the requested slot once all borders are set; selectThumb ignores indices
            // of 4 or more.
            selectThumb(selectIndex);
        }
    }

    private void initIndicator() {
        if (ImagePicker.getConfig().isShowIndicator()) {
            // Hides the thumbnail bar shown by initThumbs, so the indicator and thumbnails are not
            // shown together.
            findViewById(R.id.rl_bottom_view_thumb).setVisibility(View.GONE);//底部隐藏添加图片按钮
            PicCirclePageIndicator indicator = (PicCirclePageIndicator) findViewById(R.id.indicator_pic_bottom);
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(picturePager);
            indicator.setSnap(false);
        }
    }


    private void showTitle(int index) {
        if (ImagePicker.getConfig().isShowCenterTitle()) {
            titleView.setVisibility(View.VISIBLE);
            setTitleText(index);
        }
    }

    private void setTitleText(int index) {
        // One-based counter: index 1 of 5 pictures shows 2/5.
        titleView.setText((index + 1) + "/" + allPics.size());
    }

    /**
     * 展示弹出层
     */
    private void showPickDialog() {
        ChoiceDialog.showList(this, R.array.p_take_pic_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 of the choice list opens the camera; any other item opens the selector.
                if (which == 0) {
                    String mFileName = FileUtils.generateFileName();
                    cameraFile = FileUtils.getPhotoFile(mFileName);
                    openCamera(cameraFile);
                    ToastUtils.showToast(PicExhibition.this, getString(R.string.p_camera_shown));

                } else {
                    savedConfig = ImagePicker.getConfig();
                    // This replaces the global config with defaults until the selector returns,
                    // when onActivityResult restores the saved config.
                    ImagePickerConfig config = ImagePickerConfig.newBuilder().build();
                    ImagePicker.setConfig(config);
                    // Requests only the remaining room: with maxSelectNum 4 and 1 picture shown,
                    // the selector may return up to 3; its result arrives under request code
                    // 10001.
                    ImagePicker.startSelectorDefault(PicExhibition.this, maxSelectNum - allPics.size(), 10001);
                }
                dialog.dismiss();
            }
        });
    }

    private void openCamera(File file) {
        // Needs both a target file and mounted external storage, because the camera writes the
        // photo straight to that file.
        if (file != null && DeviceUtils.isSdCardMounted()) {
            try {
                // The action and the output key are the values of MediaStore.ACTION_IMAGE_CAPTURE
                // and MediaStore.EXTRA_OUTPUT; the result comes back under request code 10002.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", Uri.fromFile(file));
                startActivityForResult(intent, 10002);
            } catch (Exception e) {
                ToastUtils.showToast(PicExhibition.this, getString(R.string.p_call_camera_faild));
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.p_alert_sdcard_warning));
        }
    }

    private void selectThumb(int postion) {
        // The bounds check against the four slots leaves the highlight unchanged for pages beyond
        // the thumbnails.
        if (previewMode && postion >= 0 && postion < thumbBorderIds.length) {
            // Clears the previous border before marking the new one so only one slot is
            // highlighted.
            selectedThumb.setBackgroundResource(R.drawable.p_pic_exhibition_thumb_empty_border);
            selectedThumb = findViewById(thumbBorderIds[postion]);
            selectedThumb.setBackgroundResource(R.drawable.p_pic_exhibition_thumb_border);
        }
    }


    private void applyTheme() {
        if (ImagePicker.getConfig().isShowActionbar()) {
            setTheme(R.style.p_AppTheme);
        } else {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        }
    }

    private void setCurrentPage(int position) {
        // Passing false skips the scroll animation, so the jump is instant.
        picturePager.setCurrentItem(position, false);
    }

    private void initWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.p_dialog_wait);
        waitDialog = builder.create();
        // The limit dialog is built once here and shown by onCheckChanged when the limit is
        // reached.
        maxSelectDialog = DialogUtils.showMaxSizeDialog(this, maxSelectNum);
    }

    private void setToolbarTitle(int position) {
        if (ImagePicker.getConfig().isShowActionbar()) {
            String title = String.valueOf((position + 1)) + "/" + String.valueOf(allPics.size());
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed so the result list is set the same way as
            // for a back press.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载图片
     */
    private void loadBitmap(Uri uri, final LoadListener listener) {
        // Tries the URI as a local file, then as a resource id, then as a URL; the first two
        // decode synchronously on the calling thread, while the last loads asynchronously through
        // Volley.
        if (UriUtils.toFile(uri) != null) {
            File file = UriUtils.toFile(uri);
            // decodeFile returns null for unreadable or non-image files, which is reported as a
            // failure.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                listener.onLoadSuccess(bitmap);
            } else {
                listener.onLoadFailed();
            }

        } else if (UriUtils.getResId(uri) > 0) {
            int resId = UriUtils.getResId(uri);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (bitmap != null) {
                listener.onLoadSuccess(bitmap);
            } else {
                listener.onLoadFailed();
            }

        } else if (UriUtils.toUrl(uri) != null) {
            // The queue and loader are created lazily on the first remote load and then reused;
            // onDestroy stops the queue.
            if (imageLoader == null) {
                requestQueue = Volley.newRequestQueue(this);
                // This cache keeps nothing: getBitmap always misses and putBitmap discards, so
                // each load goes through the request queue.
                imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return null;
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                    }
                });
            }
            URL url = UriUtils.toUrl(uri);
            imageLoader.get(url.toString(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can call onResponse with no bitmap while the request is still
                    // pending, so only a response that carries a bitmap counts as success.
                    if (response.getBitmap() != null) {
                        listener.onLoadSuccess(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onLoadFailed();
                }
            });
        } else {
            // A URI matching none of the three forms fails immediately.
            listener.onLoadFailed();
        }
    }

    /**
     * 更新按钮文字
     */

    private void updateOkText(int selectNum) {
        if (ImagePicker.getConfig().isShowSelectView() && !previewMode) {
            if (selectNum > 0) {
                // With 3 selected, p_ok_with_num is formatted with 3; with 0, the plain p_ok text
                // is used.
                okButton.setText(getString(R.string.p_ok_with_num, selectNum));
            } else {
                okButton.setText(getString(R.string.p_ok));
            }
        }
    }

    private void deleteCurrent() {
        // An empty list is left alone, so a delete needs at least one picture.
        if (allPics != null && allPics.size() > 0) {
            int index = picturePager.getCurrentItem();
            allPics.remove(index);
            // Keeps the same page unless the last one was removed: with 3 pictures, deleting index
            // 2 leaves 2 and moves to index 1; deleting the only picture gives -1.
            index = Math.min(allPics.size() - 1, index);
            refreshData(allPics, index);
        }
    }

    private void refreshData(List<String> paths, int selectIndex) {
        // The adapter is updated and notified before the page changes so the pager knows the new
        // count.
        adapter.setPaths(paths);
        adapter.notifyDataSetChanged();
        setCurrentPage(selectIndex);

        // 更新数量
        updateOkText(paths.size());
        // Thumbnails are rebuilt, then initIndicator runs again so an enabled indicator keeps the
        // thumbnail bar hidden.
        initThumbs(selectIndex);
        initIndicator();
        updateEmptyTip(paths);
    }

    private void updateEmptyTip(List<String> paths) {
        if (previewMode && (paths == null || paths.size() == 0)) {
            // In preview mode an empty list shows the add-photo tip in place of the delete button.
            findViewById(R.id.tv_add_photo_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_delete_pic).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_add_photo_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_delete_pic).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击checkbox或计数点的时候更新选择
     */
    private void onCheckChanged() {
        // The click has already toggled the checkbox, so isChecked holds the new state.
        int currentItem = picturePager.getCurrentItem();
        String path = allPics.get(currentItem);
        boolean hasPath = selectedPics.contains(path);

        // Adds only if the path is new and below the limit; at the limit the toggle is undone, the
        // limit dialog is shown, and the updates below are skipped.
        if (selectCheckBox.isChecked() && !hasPath) {
            if (selectedPics.size() >= maxSelectNum) {
                selectCheckBox.setChecked(false);
                maxSelectDialog.show();
                return;
            } else {
                selectedPics.add(path);
            }
        } else if (hasPath) {
            // Any other case with the path present removes it, including a tap on the count point,
            // where the hidden checkbox stays checked and the first branch is skipped.
            selectedPics.remove(path);
        }
        updateCheckState();
        updateOkText(selectedPics.size());
    }

    private void updateCheckState() {
        // Without pictures there is no current path to look up, so nothing changes.
        if (allPics.isEmpty()) return;
        CheckBox mCheckBox = (CheckBox) findViewById(R.id.cb_preview_check_pic);
        TextView countTextView = (TextView) findViewById(R.id.cb_check_point);
        boolean mShowCopyCountPoint = ImagePicker.getConfig().isShowCountPoint();
        String path = allPics.get(picturePager.getCurrentItem());
        // The path's position in selectedPics is its selection order: the third selected path
        // shows 3 on the count point.
        int index = selectedPics.indexOf(path);

        if (index < 0) {
            mCheckBox.setChecked(false);
            mCheckBox.setVisibility(View.VISIBLE);
            countTextView.setVisibility(View.GONE);
        } else {
            mCheckBox.setChecked(true);
            // With the count point enabled, a selected picture shows its number instead of the
            // checkbox; unselected ones always show the checkbox.
            mCheckBox.setVisibility(mShowCopyCountPoint ? View.GONE : View.VISIBLE);
            countTextView.setText(String.valueOf(index + 1));
            countTextView.setVisibility(mShowCopyCountPoint ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the per-page views in step with the pager: the checkbox and action-bar counter outside
     * preview mode, the centre counter, the count point and the thumbnail highlight.
     */
    @Override
    public void onPageSelected(int position) {
        // 更新标题
        if (ImagePicker.getConfig().isShowSelectView() && !previewMode) {
            if (selectCheckBox != null) {
                selectCheckBox.setChecked(selectedPics.contains(allPics.get(position)));
            }
            setToolbarTitle(position);
        }
        if (ImagePicker.getConfig().isShowCenterTitle()) {
            setTitleText(position);
        }

        updateCheckState();
        selectThumb(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Routes the clicks registered in initToolbar, initSaveButton and initSelectView; the
        // checkbox and the count point share one handler.
        int vId = v.getId();
        if (vId == R.id.tv_save) {
            saveImage();
        } else if (vId == R.id.cb_preview_check_pic || vId == R.id.cb_check_point) {
            onCheckChanged();
        } else if (vId == R.id.tv_preview_select_ok) {
            finishWithResult();
        } else if (vId == R.id.tv_delete_pic) {
            deleteCurrent();
        }
    }

    /**
     * Set as the adapter's tap listener only when the action bar is hidden, so tapping a picture
     * closes the screen.
     */
    class FinishListener implements PreviewPagerAdapter.OnPreviewTapListener {

        @Override
        public void onTap() {
            finish();
        }
    }


    /**
     * Returns false for a null or empty path as well as for a missing file.
     */
    private boolean isFileExists(String path) {
        boolean flag = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 保存图片到sd卡
     */
    private void saveImage() {
        if (allPics.isEmpty()) return;
        PicViewPager pager = (PicViewPager) findViewById(R.id.vpContent);
        Uri uri = UriUtils.parseUri(allPics.get(pager.getCurrentItem()));
        ToastUtils.showToast(this, getString(R.string.p_saveing));
        // The file name is the hash of the URI string, so the same picture always maps to the same
        // path and a second save is caught by the existence check.
        String fileName = String.valueOf(uri.toString().hashCode());
        final String path = FileUtils.getLanrovanFilePath(fileName);
        if (isFileExists(path)) {
            ToastUtils.showToast(this, getString(R.string.p_file_exists));
        } else {
            // For URLs the callback can run after this method returns, which is why path is final.
            loadBitmap(uri, new LoadListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    // A failed write falls through to the same error toast as a failed load.
                    if (FileUtils.saveBitmap(bitmap, path)) {
                        FileUtils.scanMediaFile(PicExhibition.this, path);
                        // The toast names the folder the file was written to, taken from the
                        // parent of the saved path.
                        ToastUtils.showToast(PicExhibition.this, String.format(getString(R.string.p_file_has_saved), new File(path).getParentFile().getAbsolutePath()));
                    } else {
                        onLoadFailed();
                    }
                }

                @Override
                public void onLoadFailed() {
                    ToastUtils.showToast(PicExhibition.this, R.string.p_save_error);
                }
            });
        }
    }


    private void finishWithResult() {
        Intent result = new Intent();
        // Preview mode returns every picture shown, selection mode only the checked ones; the
        // casts need both lists to be ArrayList instances, as the intent extras and the fallback
        // lists are.
        ArrayList<String> pathList = previewMode ? (ArrayList<String>) allPics : (ArrayList<String>) selectedPics;
        result.putStringArrayListExtra("ExtraSelectPicList", pathList);
        setResult(-10001, result);
        finish();
    }

    /**
     * 拍照或选择图片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The saved config is restored for any result code, including cancel, so the defaults set
        // in showPickDialog last only while the selector is open.
        if (requestCode == 10001 && savedConfig != null) {
            ImagePicker.setConfig(savedConfig);
            savedConfig = null;
        }
        // Only successful results change the list; both kinds append and jump back to the first
        // page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10002) {
                if (cameraFile != null) {
                    // The camera wrote to cameraFile, so its path is added as it stands.
                    allPics.add(cameraFile.getAbsolutePath());
                    refreshData(allPics, 0);
                }

            } else if (requestCode == 10001) {
                // Selector paths are appended after the existing ones.
                List<String> paths = data.getStringArrayListExtra("ExtraSelectPicList");
                if (paths != null) {
                    allPics.addAll(paths);
                    refreshData(allPics, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley queue, which exists only if loadBitmap made a remote load.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the same list as finishWithResult, so going back keeps the edits, but with
        // RESULT_OK as the code.
        Intent result = new Intent();
        ArrayList<String> pathList = previewMode ? (ArrayList<String>) allPics : (ArrayList<String>) selectedPics;
        result.putStringArrayListExtra("ExtraSelectPicList", pathList);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    /**
     * Receives the outcome of loadBitmap: synchronously for files and resources, later for URLs.
     */
    interface LoadListener {
        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed();
    }
}

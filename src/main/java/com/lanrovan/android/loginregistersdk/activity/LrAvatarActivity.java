/*
 * Lets the user pick one of six bundled avatar images from a grid and upload it as their avatar. A
 * tap highlights that cell's border and records its position and view. Tapping the same cell again
 * clears the choice, and tapping another cell moves the highlight. Confirm decodes the chosen
 * drawable, writes it to the avatar cache file, evicts the repository entry for that path and
 * hands off to the avatar upload helper. The loading dialog overrides let that upload flow show
 * and hide progress on this screen.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.jalvotra.multimediamanager.MultimediaRepository;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.android.loginregistersdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LrAvatarActivity extends BaseActionBarActivity{

    private LoadingDialog loadingDialog;

    /**
     * Drawables offered in the grid; an index into this array is the grid position used by both
     * the click and confirm handlers.
     */
    private int [] avatarResIds = {R.drawable.boy1,R.drawable.boy2,R.drawable.boy3,
            R.drawable.girl1,R.drawable.girl2,R.drawable.girl3};
    private Button confirmButton;

    /**
     * -1 means nothing is chosen, and the confirm handler tests for exactly this value.
     */
    private int selectedPosition = -1;
    private View selectedView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_default_avatar);
        GridView gridview = (GridView) findViewById(R.id.GridView1);
        confirmButton = (Button)findViewById(R.id.confirm);

        ArrayList<HashMap<String,Object>> imagelist = new ArrayList<HashMap<String, Object>>();
        // The fixed count of 6 must match the length of avatarResIds, or the loop reads past the
        // array.
        for(int i = 0;i<6;i++) {
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("image",avatarResIds[i]);
            imagelist.add(map);
        }
        
        // Each map's "image" entry is bound to the avatar view of one item layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,imagelist,R.layout.default_avatar_items,new String[]{"image"},new int[]{R.id.avatar});
        
        gridview.setAdapter(simpleAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // The previously highlighted cell is reset to the default border colour before the
                // new choice is applied.
                if(selectedView != null) {
                    RoundedImageView riv = (RoundedImageView)selectedView.findViewById(R.id.avatar);
                    riv.setBorderColor(Color.parseColor("#f6f6f6"));
                }
                
                // Tapping the chosen cell again deselects it: tapping position 2 twice leaves
                // selectedPosition at -1 with no border highlighted.
                if(position == selectedPosition) {
                    selectedView = null;
                    selectedPosition = -1;
                }

                else {
                    RoundedImageView riv = (RoundedImageView)view.findViewById(R.id.avatar);
                    riv.setBorderColor(Color.parseColor("#d94b40"));
                    selectedPosition = position;
                    selectedView = view;
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if(selectedPosition != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),avatarResIds[selectedPosition]);
                    AvatarHelper.saveBitmap(bitmap, AvatarHelper.getAvatarCacheFile());
                    // The cache file was just overwritten, so the repository entry under its path
                    // is evicted before the upload; this keeps an earlier image held under that
                    // path from being reused.
                    MultimediaRepository.getInstance().evict(AvatarHelper.getAvatarCacheFile().getAbsolutePath());
                    AvatarHelper.uploadAvatarFromEditor(LrAvatarActivity.this);
                }
                else {
                    LoginUtils.showToastResId(R.string.lr_chooseAvatar);
                }
                
            }
        });

        
    }
                                

                
        @Override
        public void showLoading(String msg) {
            // The dialog is created lazily, and because hideLoading discards it, a new one is
            // built for each show after a hide. The message is set only when the dialog was not
            // already showing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                if (!TextUtils.isEmpty(msg)) {
                    loadingDialog.setMessage(msg);
                }
            }
        }
    
        @Override
        public void hideLoading() {
            // Dismiss is skipped once the activity is finishing, but the reference is dropped
            // either way.
            if (loadingDialog != null && !this.isFinishing() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

/*
 * Builds a themed dialog that tells the user the most pictures that can be chosen, with an OK
 * button that closes it. It is returned without being shown, so the caller must call show.
 */
package com.lanrovan.lib.imagepicker.c;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrovan.lib.imagepicker.R;

/**
 * 类描述: 弹框工具类
 */
public class DialogUtils {

    /**
     * 创建选择图片上限弹框
     *
     * @param context 上下文
     * @param maxSize 最多选择图片数量
     */
    public static Dialog showMaxSizeDialog(Context context, int maxSize) {
        // Final so the anonymous click listener below can dismiss this same dialog.
        final Dialog dialog = new Dialog(context, R.style.p_DialogTheme);

        View view = LayoutInflater.from(context).inflate(R.layout.p_dialog_tip, null);

        TextView tv = (TextView) view.findViewById(R.id.tv_dialog_tip_content);
        // maxSize fills the format argument of the string resource, e.g. 9 puts "9" in the text.
        tv.setText(context.getString(R.string.p_most_select_pic, maxSize));

        view.findViewById(R.id.btn_dialog_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

}

/*
 * ArrayAdapter for a single-choice list of strings, drawn from the row layout given to the
 * constructor. Each row's text view shows its string. The checkbox background shows the selected
 * image on the checkedPosition row and is transparent on other rows. A negative checkPosition
 * leaves all backgrounds untouched, so recycled rows keep whatever background they already had.
 */
package com.lanrovan.lib.imagepicker.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrovan.lib.imagepicker.R;

/**
 * @desc SingleChoice Adapter
 */

public class SingleChoiceAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResId;
    private int checkedPosition;

    public SingleChoiceAdapter(Context context, int textViewResourceId, String[] objects, int checkPosition) {
        super(context, textViewResourceId, objects);
        this.context = context;
        layoutResId = textViewResourceId;
        checkedPosition = checkPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater vi = (LayoutInflater) context.getSystemService
                ("layout_inflater");
            view = vi.inflate(layoutResId, null);
        } else {
            view = convertView;
        }
        String item = getItem(position);
        if (item != null) {
            TextView tv = (TextView) view.findViewById(R.id.tv_item_dialog);
            tv.setText(item);

        }
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);

        // A negative position, such as -1, marks no row.
        if(checkedPosition >= 0){
            if (checkedPosition == position) {
                cb.setBackgroundResource(R.mipmap.p_pic_item_selected);
            }else {
                cb.setBackgroundResource(R.color.p_color_transparent);
            }
        }

        return view;
    }

}

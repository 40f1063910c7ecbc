/*
 * Turns an array of strings into list rows built from a caller-supplied layout. Each row shows its
 * string and, when a checked position is given, marks that row by using a selection icon as its
 * checkbox background. The checked position is fixed in the constructor, so the mark only moves if
 * a new adapter is made.
 */
package com.lanrovan.android.middleware.ex.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrovan.android.middleware.ex.gallery.R;

/**
 * 选择列表项数据适配器  <br/>
 */
public class ChoiceListAdapter extends ArrayAdapter<String>
{
	/**************************************************************************
	 * 成员变量
	 **************************************************************************/
	private Context context;
	/**
	 * Inflated for each new row. It must contain the webv_listitem1 text view and the
	 * webv_checkbox view, or getView throws when it uses them.
	 */
	private int layoutResId;

	/**
	 * A negative value leaves every row's checkbox background untouched, so no row is marked.
	 */
	private int checkedPosition; // 选中的序号

	/**************************************************************************
	 * 构造和初始化
	 **************************************************************************/
	public ChoiceListAdapter(Context context, int textViewResourceId,
			String[] objects, int checkedPos)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.checkedPosition = checkedPos;
	}

	/**************************************************************************
	 * 公有方法
	 **************************************************************************/

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
		}

		String item = getItem(position);
		if (item != null)
		{
			TextView tv = (TextView) convertView.findViewById(R.id.webv_listitem1);
			tv.setText(item);

		}

		// 设置当前选中项
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.webv_checkbox);
		// Both branches run only for a non-negative position. With checkedPosition 2, row 2 gets
		// the selected icon and every other row is reset to transparent, including a recycled view
		// that once showed row 2.
		if (checkedPosition >= 0)
		{
			if (checkedPosition == position)
			{
				cb.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.webv_ico_selected));
			}
			else
			{
				cb.setBackgroundDrawable(context.getResources().getDrawable(
						android.R.color.transparent));
			}
		}

		return convertView;
	}
}

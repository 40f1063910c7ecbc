/*
 * Shows a full-screen popup with a title, a cancel button and a list of string choices. The tapped
 * choice's index goes to a DialogInterface.OnClickListener before the popup closes. The
 * constructor builds the whole view tree and the PopupWindow, and show attaches it to the
 * activity's decor view. The back key, a tap on the background, the cancel button, an item click,
 * cancel and dismiss all end in dismiss, which only hides the popup.
 */
package com.lanrovan.android.middleware.ex.choice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovan.android.middleware.ex.gallery.R;

/**
 * 单选对话框 <br/>
 */
public class SingleChoiceDialog implements DialogInterface
{
	/**************************************************************************
	 * 成员变量
	 **************************************************************************/
	private Context context;

	/**
	 * Created once in the constructor and reused by every show call.
	 */
	private PopupWindow popup;

	private OnClickListener listener;

	/**************************************************************************
	 * 构造和初始化
	 **************************************************************************/
	public static SingleChoiceDialog createFromResources(Context ctx,
			int titleResId, int arrayResId, int checkedPos, OnClickListener listener)
	{
		String title = null;
		// A non-positive id means no title, which the constructor replaces with the default
		// choose-operation string.
		if (titleResId > 0)
		{
			title = ctx.getString(titleResId);
		}
		
		String[] items = ctx.getResources().getStringArray(arrayResId);
		
		return create(ctx, title, items, checkedPos, listener);
	}
	
	public static SingleChoiceDialog create(Context ctx, CharSequence title,
			String[] items, int checkedPos, OnClickListener listener)
	{
		return new SingleChoiceDialog(ctx, title, items, checkedPos, listener);
	}

	public SingleChoiceDialog(Context ctx, CharSequence title, String[] items, int checkedPos, OnClickListener listener)
	{
		super();
		this.context = ctx;
		this.listener = listener;
		
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.webv_single_choose_list, null);
		// Focus lets the back-key listener below receive key events while the popup is showing.
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean processed = false;
				
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dismiss();
					
					processed = true;
				}
				
				return processed;
			}
		});
		
		// A tap on the content outside the list and buttons closes the popup. Since the popup
		// fills the screen, this acts as a tap-outside dismiss.
		content.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		TextView tv = (TextView) content.findViewById(R.id.webv_title);
		if (title != null && title.length() > 0)
		{
			tv.setText(title);
		}
		else
		{
			tv.setText(R.string.webv_chooseOperate);
		}
		
		content.findViewById(R.id.webv_ivCancel)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});

		ListView list = (ListView) content.findViewById(R.id.webv_itemList);
		ChoiceListAdapter adapter = new ChoiceListAdapter(ctx,
				R.layout.webv_list_item_pop, items, checkedPos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The listener is optional. Position is the zero-based index into items, so
				// tapping the third row reports 2 as the which argument.
				if (SingleChoiceDialog.this.listener != null)
				{
					SingleChoiceDialog.this.listener.onClick(SingleChoiceDialog.this, position);
				}
				
				dismiss();
			}
		});

		// Match-parent size makes the popup cover the whole window, and setFocusable lets it take
		// key input for the back-key handling.
		popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		// Every touch goes to the content view first. When content consumes it, the interceptor
		// returns true and the popup's own touch handling is skipped.
		popup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				 return content.dispatchTouchEvent(event);
			}
		});
	}
	
	public void show() {
        // The context must be an Activity or the cast throws. If the decor view has not been
        // created yet, show does nothing.
        View parent = ((Activity)context).getWindow().peekDecorView();
        if (null != parent) {
        	popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
	}
	
	/**
	 * @see android.content.DialogInterface#cancel()
	 */
	@Override
	public void cancel()
	{
		// Cancel behaves exactly like dismiss, and the listener is not told about it.
		dismiss();
	}

	/**
	 * @see android.content.DialogInterface#dismiss()
	 */
	@Override
	public void dismiss()
	{
		if (popup != null)
		{
			popup.dismiss();
		}
	}
}

/*
 * A ListView that measures itself at the full height of every row, not at a height capped by the
 * parent.
 */
package com.velberia.share_android_2.backstage.customs.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		   super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		   super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		   super(context, attrs, defStyle);
	}

	/**
	 * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two bits
	 * carry the mode. With AT_MOST the list measures every child and adds their heights.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	       int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	              MeasureSpec.AT_MOST);
	       super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

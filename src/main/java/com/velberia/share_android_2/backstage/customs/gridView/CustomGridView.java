/*
 * A GridView that measures itself at the full height of all its rows, not at a height capped by
 * the parent.
 */
package com.velberia.share_android_2.backstage.customs.gridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
	
	public CustomGridView(Context context) {
		super(context);
	}
	
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
    /**
     * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since the top two bits
     * carry the mode. With AT_MOST the grid reports the sum of its row heights.
     */
    @Override 
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
         int expandSpec = MeasureSpec.makeMeasureSpec( 
                 Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST); 
         super.onMeasure(widthMeasureSpec, expandSpec); 
    } 
}

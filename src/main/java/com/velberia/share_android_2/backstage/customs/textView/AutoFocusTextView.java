/*
 * A TextView that always reports itself as focused and passes only focus gains, never losses, on
 * to TextView. Focus-dependent TextView behaviour, such as marquee scrolling, therefore keeps
 * running after real focus moves elsewhere.
 */
package com.velberia.share_android_2.backstage.customs.textView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoFocusTextView extends TextView {
    public AutoFocusTextView(Context context) {
        super(context);
    }

    public AutoFocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFocusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean isFocused() {
        //强制返回true，表示已获取焦点
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Dropping the loss event stops TextView from undoing what it set up when it gained focus.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}

/*
 * A plain FrameLayout. getChildView returns its first child, or null when there is none, because
 * getChildAt is then out of range.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame around one control, the view that the layout's id names.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getChildView() {
        return getChildAt(0);
    }
}

// Stand-in for the maker's zoomable drawing view (not served): IMAGE mode pans and zooms, DRAW
// mode leaves touches to the view's touch listener.
package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum DrawMode {
        IMAGE, DRAW
    }

    private DrawMode drawMode = DrawMode.DRAW;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }
}

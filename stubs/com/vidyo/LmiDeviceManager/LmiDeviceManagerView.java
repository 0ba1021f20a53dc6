// Stand-in for the Vidyo client SDK's video view (com.vidyo.LmiDeviceManager): no registry serves that
// SDK, and it is a device and renderer SDK built on native libraries. This plain View draws nothing and
// passes its size changes, draws, touches and release to the host's Callback, as the SDK's view does.
package com.vidyo.LmiDeviceManager;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LmiDeviceManagerView extends View {

    /** Implemented by the screen that owns the video, usually its activity. */
    public interface Callback {
        void LmiDeviceManagerViewRender();

        void LmiDeviceManagerViewResize(int width, int height);

        void LmiDeviceManagerViewRenderRelease();

        void LmiDeviceManagerViewTouchEvent(int type, int x, int y, int id);
    }

    private final Callback _callback;

    public LmiDeviceManagerView(Context context, Callback callback) {
        super(context);
        _callback = callback;
    }

    /** Inflated from a layout: the callback is the hosting activity. */
    public LmiDeviceManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _callback = findCallback(context);
    }

    private static Callback findCallback(Context context) {
        while (context != null) {
            if (context instanceof Callback) {
                return (Callback) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (_callback != null) {
            _callback.LmiDeviceManagerViewResize(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_callback != null) {
            _callback.LmiDeviceManagerViewRender();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_callback != null) {
            _callback.LmiDeviceManagerViewTouchEvent(event.getActionMasked(), (int) event.getX(), (int) event.getY(),
                    event.getPointerId(event.getActionIndex()));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_callback != null) {
            _callback.LmiDeviceManagerViewRenderRelease();
        }
        super.onDetachedFromWindow();
    }
}

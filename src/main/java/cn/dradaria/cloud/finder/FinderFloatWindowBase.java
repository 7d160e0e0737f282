/*
 * Base for a full-screen overlay window added straight through WindowManager. The constructor
 * fetches the WindowManager and builds centred, portrait, match-parent, translucent layout params;
 * subclasses supply view and react in onShow and onClose. show adds the view only while showing is
 * false and then sets it, whereas close forwards to onClose only while showing is true, leaving
 * removal of the view and resetting showing to the subclass.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public  abstract class  FinderFloatWindowBase {

    protected Context context;
    protected WindowManager windowManager = null;
    protected WindowManager.LayoutParams layoutParams = null;
    protected View view;
    protected boolean showing = false;


    public FinderFloatWindowBase(Context context) {
        this.context = context;
        // Runs before the subclass constructor body, so view is still null here and must be set
        // before show is called.
        initWindow();
    }

    public void close() {

        if(!showing)
            return;

        onClose();
    }

   protected abstract void onClose();
    protected abstract void onShow();

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // A system window type rather than an application window, so it is not bound to any
        // activity.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        wmParams.gravity = Gravity.CENTER;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.format = PixelFormat.TRANSLUCENT;
        return wmParams;
    }

    protected void initWindow() {
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
    }

    public void show() {
        if(!showing) {
            try {
                // Hides the status and navigation bars and lays the content out beneath them; the
                // immersive flag keeps them hidden until the user swipes from an edge.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
                windowManager.addView(view, layoutParams);
                Log.d("nubiaCloud_finder","showWindow");
            } catch(Exception e) {
                e.printStackTrace();
                Log.d("nubiaCloud_finder","showWindow exception");
            }
        }

        // Set even when addView threw, and onShow runs on every call, including calls made while
        // already showing.
        showing = true;
        onShow();
    }
}

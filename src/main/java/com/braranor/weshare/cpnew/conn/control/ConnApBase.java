/*
 * Adds the screen listener to ConnBase. Subclasses call back through it, setListener replaces it,
 * and release drops it after the base cleanup so callbacks posted later find null and skip.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;

import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.cpnew.conn.listener.OnConnApLisener;

/**
 * 创建热点基类
 */

public abstract class ConnApBase extends ConnBase {
    /**
     * 界面callback
     */
    protected OnConnApLisener listener;

    protected ConnApBase(Context context, WeShareEngine engine) {
        super(context, engine);
    }

    @Override
    public void release() {
        super.release();
        listener = null;
    }

    public void setListener(OnConnApLisener listener) {
        this.listener = listener;
    }
}

package com.braranor.weshare.cpnew.conn.control;

import com.braranor.weshare.cpnew.conn.listener.OnConnApLisener;

/**
 * 创建热点基类
 */

public abstract class ConnApBase extends ConnBase {
    /**
     * 界面callback
     */
    protected OnConnApLisener listener;

    /**
     * Clearing the listener after base cleanup makes already posted UI callbacks skip their work.
     */
    @Override
    public void release() {
        super.release();
        listener = null;
    }

    public void setListener(OnConnApLisener listener) {
        this.listener = listener;
    }
}

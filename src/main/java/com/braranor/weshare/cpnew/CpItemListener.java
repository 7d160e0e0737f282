/*
 * Callback that CpItem calls on progress changes, carrying a free data object that its user can
 * attach.
 */
package com.braranor.weshare.cpnew;

public abstract class CpItemListener
{
    private Object data;

    public abstract void onProgressChanged();

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

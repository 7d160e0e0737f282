package cn.dradaria.cloud.usercenter;

import com.talletia.mifavor.widget.AlertDialog;

/**
 * Builder passes a null context to AlertDialog.Builder; the listener interface declares no
 * methods.
 */
public class ShowPermissionDialog extends AlertDialog.Builder {

    protected ShowPermissionDialog() {
        super(null);
    }

    public interface OnOkListener {

    }
}

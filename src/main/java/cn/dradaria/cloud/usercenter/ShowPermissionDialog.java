package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.content.DialogInterface;

import com.talletia.mifavor.widget.AlertDialog;

/**
 * The notice shown before the finder is first turned on from the user center. OK tells the
 * listener; Cancel only closes it.
 */
public class ShowPermissionDialog extends AlertDialog.Builder {

    protected ShowPermissionDialog(Context context, final OnOkListener listener) {
        super(context);
        setTitle(R.string.mobileFinder);
        setMessage(R.string.finder_permission_notice);
        setNegativeButton(R.string.common_cancel, null);
        setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOk();
            }
        });
    }

    public interface OnOkListener {
        void onOk();
    }
}

/*
 * Plain dialog that shows the pcs_check_toast layout. Its OK button, wired in onCreate, closes it
 * through dismissIfShowing.
 */
package cn.dradaria.cloud.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PCSCheckToastDialog extends Dialog implements View.OnClickListener{

    private Button okButton;

    /**
     * Dismisses only while the dialog is shown; on a hidden dialog the call does nothing.
     */
    public void dismissIfShowing(){
        if (isShowing()){
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcs_check_toast);
        okButton = (Button)findViewById(R.id.btn_pcs_toask_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissIfShowing();
    }

    protected PCSCheckToastDialog(Context context) {
        super(context);
    }
}

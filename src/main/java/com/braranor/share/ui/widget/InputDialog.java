/*
 * Extends the default dialog with content made of an EditText stacked over a small red error
 * TextView. Typing in the field clears the error text.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputDialog extends CustomDialog {

    private Context context;
    private EditText editText;
    private TextView errorText;

    @Override
    public InputDialog createDefault(Context context) {
        // The base dialog is created before the context is stored and the views are built with it.
        super.createDefault(context);
        this.context = context;
        editText = new EditText(this.context);
        errorText = new TextView(this.context);
        errorText.setTextColor(Color.RED);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editText);
        linearLayout.addView(errorText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error message, so an error shows only until the user types
                // again.
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.setContentView(linearLayout);
        return this;
    }

}

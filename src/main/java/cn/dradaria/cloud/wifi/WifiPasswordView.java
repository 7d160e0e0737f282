/*
 * Controls the password dialog laid over the Wi-Fi screen. show makes it visible, binds its input
 * and buttons on first use, focuses the field and opens the keyboard. hide clears the text, hides
 * the dialog and closes the keyboard. Callers must call show before setOnClickLinster,
 * setSsidHint, hide or getPassword, since those rely on views bound there. The eye icon toggles
 * the field between masked and plain text.
 */
package cn.dradaria.cloud.wifi;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.cloud.finder.wifi.R;

class WifiPasswordView extends WifiBaseView implements View.OnClickListener {

    /**
     * Both hint parts are loaded once in the constructor and joined around the SSID by
     * setSsidHint.
     */
    private String inputHint = "";
    private String passwordHint = "";

    private EditText passwordInput;
    private Button okButton;
    private Button cancelButton;
    private ImageView toggleImage;
    private RelativeLayout stubLayout;
    /**
     * False until the first toggle and after each toggle that masks the text again.
     */
    private boolean passwordVisible = false;
    /**
     * Set on the first show, so the views are looked up and the toggle listener attached once.
     */
    private boolean viewsBound = false;
    public WifiPasswordView(Context context, View view) {
        super(context,view);
        stubLayout = (RelativeLayout) view.findViewById(R.id.stub_WifiPassowrd);
        inputHint = context.getResources().getString(R.string.finder_wifi_input);
        passwordHint = context.getResources().getString(R.string.finder_wifi_password);

    }
    
    /**
     * Requires a prior show, since passwordInput is bound there.
     */
    public void hide(){
        passwordInput.setText("");
        stubLayout.setVisibility(View.GONE);
        hideKeyboard(context);
    }
    /**
     * Uses the input field's window token; any exception is printed and ignored.
     */
    void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager;
        try {
            inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public void setSsidHint(String ssid) {
        
        if (passwordInput != null) {
            StringBuilder hint = new StringBuilder();

            // With inputHint A and passwordHint B, the ssid Home gives the hint A "Home" B.
            hint.append(inputHint).append(" \"").append(ssid).append("\" ").append(passwordHint);
            passwordInput.setHint(hint.toString());
        }
    }

    public void show(){
        
        // Looks the layout up again if the constructor got null.
        if (stubLayout == null){
            
            stubLayout = (RelativeLayout) view.findViewById(R.id.stub_WifiPassowrd);
        }
        
        stubLayout.setVisibility(View.VISIBLE);
        if (!viewsBound){
            viewsBound = true;
            passwordInput = (EditText) view.findViewById(R.id.et_finder_wifi_password);
            okButton = (Button) view.findViewById(R.id.btn_finder_wifi_password_ok);
            cancelButton = (Button) view.findViewById(R.id.btn_finder_wifi_password_cancel);
            okButton.setEnabled(true);
            toggleImage = (ImageView) view.findViewById(R.id.img_finder_wifi_passowrd_right);
            toggleImage.setOnClickListener(this);
        }
        
        // Focus is requested on each show so the keyboard opens for this field.
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();

        InputMethodManager imm;
        try {
            imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(passwordInput, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.img_finder_wifi_passowrd_right) {

            // Toggles between visible and masked input. Both branches combine the password
            // flag with TYPE_CLASS_TEXT.
            if (!passwordVisible) {
                // Plain mode keeps the text class but uses the visible-password variation, which
                // stops masking.
                toggleImage.setImageResource(R.drawable.finder_wifi_password_show);
                passwordInput
                        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);

            } else {
                toggleImage.setImageResource(R.drawable.finder_wifi_password_hide);
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);

            }
            // Puts the cursor back at the end of the text after the input type changes.
            try {
                String text = passwordInput.getText().toString();
                passwordInput.setSelection(text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Flipped after the change, so the next tap takes the other branch.
            passwordVisible = !passwordVisible;
        }
    }
    @Override
    public void setOnClickLinster(View.OnClickListener listener) {
        // Before the first show both buttons are null and the listener is not attached.
        if(okButton!=null) {
            okButton.setOnClickListener(listener);
        }
        if(cancelButton!=null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Requires show to have bound the field.
     */
    public String getPassword(){
        return passwordInput.getText().toString();
    }
}

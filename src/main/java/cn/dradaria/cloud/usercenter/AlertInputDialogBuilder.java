/*
 * Dialog builder that shows a password field with a show/hide toggle and a forget-password link,
 * and hands the typed text to an OnTextInputListener when OK is pressed. setPassworldInputView
 * must run before setInputHint, which uses mEditText, and before show, which attaches mView only
 * when it exists. show adds Cancel and OK, keeps the created dialog in mDialog so hideSoftInput
 * can find its focused view, and tints both buttons when CommonUtil.isZteRom() is true. mVisible
 * carries the toggle state from one click to the next.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.utils.CommonUtil;

import com.talletia.mifavor.widget.AlertDialog;

import java.lang.reflect.Field;

public class AlertInputDialogBuilder extends AlertDialog.Builder {

    private static final int EDIT_TEXT_HIGHT = 112;
    private static final int MAX_LENGTH = 120;
    private final Context mContext;
    private OnTextInputListener mInputListener;
    private EditText mEditText;
    private View mView;
    private ImageView mV_password;
    /**
     * False means the text is masked, matching the center_inv icon set when the view is built.
     */
    private boolean mVisible = false;
    private TextView mForget_password;
    /**
     * Set only by show; before that hideSoftInput does nothing.
     */
    private AlertDialog mDialog;

    public AlertInputDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mDialog != null) {
            boolean active = imm.isActive();
            if (active) {
                View focus = mDialog.getCurrentFocus();
                if (focus != null) {
                    // With HIDE_NOT_ALWAYS a keyboard that was forced open stays up.
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void setInputLength(int length) {
        // Replaces any filters already on the field; input or pasted text longer than the limit is
        // cut to it.
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        mEditText.setFilters(filters);
    }

    private void showSoftInput() {
        // Selecting everything makes the first typed character replace the existing text.
        Selection.selectAll(mEditText.getText());
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // The keyboard request runs 200 ms later on the main thread, after the focus request
        // above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 200);
    }

    public void setPassworldInputView(View.OnClickListener onClick) {
        mView = View.inflate(mContext, R.layout.password_input_layout, null);
        mEditText = (EditText)mView.findViewById(R.id.password);
        mV_password = (ImageView)mView.findViewById(R.id.v_password);
        mForget_password = (TextView)mView.findViewById(R.id.forget_password);
        mV_password.setImageResource(R.drawable.center_inv);
        mV_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click swaps icon and input type between masked and visible password, then
                // flips mVisible.
                if (mVisible) {
                    mV_password.setImageResource(R.drawable.center_inv);
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //设置输入框string为“******”
                } else {
                    mV_password.setImageResource(R.drawable.center_v);
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                Editable editable = mEditText.getText();
                // The caret is put back at the end of the text after the input type change.
                Selection.setSelection(editable, editable.length());
                mVisible = !mVisible;
            }
        });
        // With a null listener the forget-password link gets no click handler.
        if (onClick != null){
            mForget_password.setOnClickListener(onClick);
        }
        setInputLength(32);

        // 修改光标颜色
        if(CommonUtil.isZteRom()) {
            try {
                // Reflection on a private TextView field; if it is missing the exception is
                // printed and the cursor keeps its default look.
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(mEditText, R.drawable.text_cursor);
            } catch (NoSuchFieldException ne) {
                ne.printStackTrace();
            } catch (IllegalAccessException ie) {
                ie.printStackTrace();
            }
            mForget_password.setTextColor(mContext.getResources().getColor(R.color.action_title_color));
        }

    }

    @Override
    public AlertDialog show() {
        if (mView != null){
            setView(mView);
        }
        setNegativeButton(R.string.common_cancel,null);
        setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Without a listener the OK handler does nothing of its own.
              if (mInputListener != null){
                  // The keyboard is hidden before the listener runs, while the dialog's focused
                  // view still exists.
                  hideSoftInput();
                  mInputListener.onTextInput(getInputText());
              }
            }
        });
        setCancelable(true);
        // getButton below needs the dialog that super.show creates, so the tinting must come after
        // this call.
        mDialog = super.show();
        // AlertDialog颜色适配
        if(CommonUtil.isZteRom()) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.action_title_color));
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.action_title_color));
        }

        return mDialog;
    }

    private String getInputText() {
        return mEditText.getText().toString();
    }

    public void addInputListenr(OnTextInputListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mInputListener = listener;
    }

    public void setInputHint(CharSequence hint){
        mEditText.setHint(hint);
    }
}

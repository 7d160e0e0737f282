/*
 * TextView that always reports itself focused: isFocused returns true whatever the view's real
 * focus state is.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusTextView extends TextView {

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}

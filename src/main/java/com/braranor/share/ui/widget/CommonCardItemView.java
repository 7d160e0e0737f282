/*
 * Builds a card row by inflating common_card_item into itself, which gives a left icon, a primary
 * and a secondary text, and a check box on the right. The constructor reads the icon, both texts
 * and an enabled flag from XML attributes. setEnabled then carries the enabled state to the inner
 * views, and setSubText replaces the secondary text at run time.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.base.R;

public class CommonCardItemView extends RelativeLayout {

    private View root;
    private ImageView leftIcon;
    private TextView primaryText;
    private TextView subText;
    private CheckBox rightCheckBox;

    public CommonCardItemView(Context context) {
        this(context, null);
    }

    public CommonCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends up here, so the child view fields are always set before setEnabled
     * can reach them.
     */
    public CommonCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its parent, so its views become direct children
        // and the findViewById calls below can find them.
        inflater.inflate(R.layout.common_card_item, this);

        root = this.findViewById(R.id.root);
        leftIcon = (ImageView) this.findViewById(R.id.left_icon);
        primaryText = (TextView) this.findViewById(R.id.tv_primary_text);
        subText = (TextView) this.findViewById(R.id.tv_sub_text);
        rightCheckBox = (CheckBox) findViewById(R.id.right_check_box);

        // Without XML attributes, the icon and texts keep whatever the inflated layout defines,
        // and the enabled state is not touched.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonCardItemView);
            // If no left_icon attribute is given, ic_file is shown; a missing text attribute gives
            // null, which clears the text.
            leftIcon.setImageResource(typedArray.getResourceId(R.styleable.CommonCardItemView_left_icon, R.drawable.ic_file));
            primaryText.setText(typedArray.getString(R.styleable.CommonCardItemView_primary_text));
            subText.setText(typedArray.getString(R.styleable.CommonCardItemView_sub_text));
            setEnabled(typedArray.getBoolean(R.styleable.CommonCardItemView_enabled, true));
            // The TypedArray is recycled only after all reads, because it may not be used once it
            // is recycled.
            typedArray.recycle();
        }
    }

    /**
     * Carries the state to the root, the icon and both texts so they can render disabled styles;
     * the check box is not changed here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            root.setEnabled(true);
            leftIcon.setEnabled(true);
            primaryText.setEnabled(true);
            subText.setEnabled(true);
        } else {
            root.setEnabled(false);
            leftIcon.setEnabled(false);
            primaryText.setEnabled(false);
            subText.setEnabled(false);
        }
    }

    public void setSubText(String subTextString) {
        subText.setText(subTextString);
    }
}

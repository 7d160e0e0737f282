package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talletia.extres.R;

/**
 * Builds and drives the content of an AlertDialog: title, message, list or custom view, and up to
 * three buttons (positive, negative, neutral) in a DialogButtonBar.
 */
public class AlertController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    private CharSequence title, message;
    private View customTitleView, view;
    private int viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom;
    private boolean viewSpacingSpecified, forceInverseBackground, recommendBackground, recommendText;
    private int titleColor, iconId, buttonPanelLayoutHint;
    private Drawable icon;
    private ListView listView;
    private ListAdapter adapter;
    private int checkedItem = -1;
    private final CharSequence[] buttonText = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListener = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessage = new Message[3];
    private final Button[] buttons = new Button[3];
    private CharSequence infoButtonText;
    private View.OnClickListener infoButtonListener;
    private ScrollView scrollView;
    private TextView titleView, messageView;
    private ImageView iconView;

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /** whichButton is BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3). */
    private static int slot(int whichButton) {
        return -1 - whichButton;
    }

    public void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.mfv_alert_dialog);
        scrollView = window.findViewById(R.id.mfv_alert_scroll);
        titleView = window.findViewById(R.id.mfv_alert_title);
        messageView = window.findViewById(android.R.id.message);
        iconView = window.findViewById(android.R.id.icon);
        ViewGroup topPanel = window.findViewById(R.id.mfv_alert_top);
        if (customTitleView != null) {
            topPanel.removeAllViews();
            topPanel.addView(customTitleView);
        } else {
            topPanel.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            if (titleColor != 0) titleView.setTextColor(titleColor);
            if (icon != null) iconView.setImageDrawable(icon);
            else if (iconId != 0) iconView.setImageResource(iconId);
            iconView.setVisibility(icon != null || iconId != 0 ? View.VISIBLE : View.GONE);
        }
        messageView.setText(message);
        scrollView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        TextView info = window.findViewById(R.id.mfv_alert_info);
        if (infoButtonText != null) {
            info.setText(infoButtonText);
            info.setOnClickListener(infoButtonListener);
            info.setVisibility(View.VISIBLE);
        }
        FrameLayout custom = window.findViewById(android.R.id.custom);
        if (listView != null) {
            custom.addView(listView);
            if (adapter != null) listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        } else if (view != null) {
            if (viewSpacingSpecified) view.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            custom.addView(view);
        } else {
            custom.setVisibility(View.GONE);
        }
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        boolean anyButton = false;
        for (int i = 0; i < 3; i++) {
            final int which = -1 - i;
            buttons[i] = window.findViewById(ids[i]);
            buttons[i].setText(buttonText[i]);
            buttons[i].setVisibility(buttonText[i] == null ? View.GONE : View.VISIBLE);
            anyButton |= buttonText[i] != null;
            buttons[i].setOnClickListener(v -> {
                int s = slot(which);
                if (buttonListener[s] != null) buttonListener[s].onClick(dialog, which);
                if (buttonMessage[s] != null) Message.obtain(buttonMessage[s]).sendToTarget();
                dialog.dismiss();
            });
        }
        window.findViewById(R.id.mfv_alert_buttons).setVisibility(anyButton ? View.VISIBLE : View.GONE);
        if (recommendText) setRecommendButtonTextColor();
        if (recommendBackground) setRecommendButtonBackground();
    }

    public Button getButton(int whichButton) {
        int s = slot(whichButton);
        return s >= 0 && s < 3 ? buttons[s] : null;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.getVisibility() == View.VISIBLE && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.getVisibility() == View.VISIBLE && scrollView.executeKeyEvent(event);
    }

    public void setButtonPanelLayoutHint(int layoutHint) {
        buttonPanelLayoutHint = layoutHint;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        int s = slot(whichButton);
        if (s < 0 || s > 2) throw new IllegalArgumentException("Button does not exist");
        buttonText[s] = text;
        buttonListener[s] = listener;
        buttonMessage[s] = msg;
        if (buttons[s] != null) {
            buttons[s].setText(text);
            buttons[s].setVisibility(text == null ? View.GONE : View.VISIBLE);
            window.findViewById(R.id.mfv_alert_buttons).setVisibility(View.VISIBLE);
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            scrollView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            window.findViewById(R.id.mfv_alert_top).setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitleColor(int textColor) {
        titleColor = textColor;
        if (titleView != null) titleView.setTextColor(textColor);
    }

    public void setView(View view) {
        this.view = view;
        viewSpacingSpecified = false;
    }

    public void setViewWithSpacing(View view, int left, int top, int right, int bottom) {
        this.view = view;
        viewSpacingSpecified = true;
        viewSpacingLeft = left;
        viewSpacingTop = top;
        viewSpacingRight = right;
        viewSpacingBottom = bottom;
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
    }

    public void setIconId(int resId) {
        iconId = resId;
        if (iconView != null && resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setIconDrawable(Drawable icon) {
        this.icon = icon;
        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /** The positive button gets the filled "recommended" background. */
    public void setRecommendButtonBackground() {
        recommendBackground = true;
        if (buttons[0] != null) buttons[0].setBackgroundResource(R.drawable.mfv_recommend_button_bg);
    }

    /** The positive button gets the "recommended" text colour. */
    public void setRecommendButtonTextColor() {
        recommendText = true;
        if (buttons[0] != null) buttons[0].setTextColor(context.getColor(R.color.mfv_blue_elements_color));
    }

    /** Settings collected by AlertDialog.Builder, put onto a controller by apply(). */
    public static class AlertParams {
        public final Context context;
        public CharSequence title, message, positiveButtonText, negativeButtonText, neutralButtonText, infoButtonText;
        public View customTitleView, view;
        public int iconId, viewLayoutResId, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom;
        public Drawable icon;
        public DialogInterface.OnClickListener positiveButtonListener, negativeButtonListener, neutralButtonListener, onClickListener;
        public View.OnClickListener infoButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public Cursor cursor;
        public String labelColumn, isCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        public boolean[] checkedItems;
        public int checkedItem = -1;
        public boolean isMultiChoice, isSingleChoice, viewSpacingSpecified, forceInverseBackground, recycleOnMeasure = true;
        public boolean isRecommendText, isRecommendBackground;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController c) {
            if (customTitleView != null) c.setCustomTitle(customTitleView);
            if (title != null) c.setTitle(title);
            if (icon != null) c.setIconDrawable(icon);
            if (iconId != 0) c.setIconId(iconId);
            if (message != null) c.setMessage(message);
            if (positiveButtonText != null) c.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
            if (negativeButtonText != null) c.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
            if (neutralButtonText != null) c.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
            c.infoButtonText = infoButtonText;
            c.infoButtonListener = infoButtonListener;
            if (forceInverseBackground) c.setInverseBackgroundForced(true);
            if (isRecommendText) c.setRecommendButtonTextColor();
            if (isRecommendBackground) c.setRecommendButtonBackground();
            if (items != null || cursor != null || adapter != null) createListView(c);
            View content = view;
            if (content == null && viewLayoutResId != 0) content = LayoutInflater.from(context).inflate(viewLayoutResId, null);
            if (content != null) {
                if (viewSpacingSpecified) c.setViewWithSpacing(content, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                else c.setView(content);
            }
        }

        private void createListView(final AlertController c) {
            final ListView list = new ListView(context);
            ListAdapter listAdapter;
            if (isMultiChoice) {
                if (cursor == null) {
                    listAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_multichoice, android.R.id.text1, items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            if (checkedItems != null && checkedItems[position]) list.setItemChecked(position, true);
                            return v;
                        }
                    };
                } else {
                    listAdapter = new CursorAdapter(context, cursor, false) {
                        @Override
                        public View newView(Context ctx, Cursor cur, ViewGroup parent) {
                            return LayoutInflater.from(ctx).inflate(android.R.layout.select_dialog_multichoice, parent, false);
                        }

                        @Override
                        public void bindView(View v, Context ctx, Cursor cur) {
                            ((CheckedTextView) v.findViewById(android.R.id.text1)).setText(cur.getString(cur.getColumnIndexOrThrow(labelColumn)));
                            list.setItemChecked(cur.getPosition(), cur.getInt(cur.getColumnIndexOrThrow(isCheckedColumn)) == 1);
                        }
                    };
                }
            } else {
                int layout = isSingleChoice ? android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
                if (cursor != null) {
                    listAdapter = new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0);
                } else if (adapter != null) {
                    listAdapter = adapter;
                } else {
                    listAdapter = new ArrayAdapter<>(context, layout, android.R.id.text1, items);
                }
            }
            c.adapter = listAdapter;
            c.checkedItem = checkedItem;
            if (onClickListener != null) {
                list.setOnItemClickListener((parent, v, position, id) -> {
                    onClickListener.onClick(c.dialog, position);
                    if (!isSingleChoice) c.dialog.dismiss();
                });
            } else if (onCheckboxClickListener != null) {
                list.setOnItemClickListener((parent, v, position, id) -> {
                    if (checkedItems != null) checkedItems[position] = list.isItemChecked(position);
                    onCheckboxClickListener.onClick(c.dialog, position, list.isItemChecked(position));
                });
            }
            if (onItemSelectedListener != null) list.setOnItemSelectedListener(onItemSelectedListener);
            if (isSingleChoice) list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            else if (isMultiChoice) list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            c.listView = list;
        }
    }
}

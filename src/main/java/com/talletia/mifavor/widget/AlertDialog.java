/*
 * Builds an alert dialog whose content, buttons and key handling all go through an
 * AlertController, and provides a Builder that collects settings in an
 * AlertController.AlertParams. Every constructor gets its theme from the current theme's
 * alertDialogThemeMfv attribute, so a theme argument never changes the styling. The dialog's
 * setters forward straight to the controller, which builds the views when onCreate calls
 * installContent. The Builder stores values in P. create() then makes a dialog with P's themed
 * context, lets P.apply fill that dialog's controller, and finally sets the cancel, dismiss and
 * key listeners.
 */
package com.talletia.mifavor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talletia.extres.R;

public class AlertDialog extends Dialog {
  private static final String TAG = "Z#AlertDialog";
  /**
   * Values for setButtonPanelLayoutHint, which passes them unchanged to the controller.
   */
  public static final int LAYOUT_HINT_NONE = 0;
  public static final int LAYOUT_HINT_SIDE = 1;
  public static final int THEME_DEVICE_DEFAULT_DARK = 4;
  public static final int THEME_DEVICE_DEFAULT_LIGHT = 5;
  public static final int THEME_HOLO_DARK = 2;
  public static final int THEME_HOLO_LIGHT = 3;
  public static final int THEME_TRADITIONAL = 1;
  /**
   * Holds the dialog's views and button state. Each constructor assigns it, so every method below
   * can forward to it.
   */
  private AlertController mAlert;

  /**
   * Builder.create calls this with P's ContextThemeWrapper, so getContext() here already carries
   * the resolved dialog theme.
   */
  AlertDialog(Context context, int themeResId, boolean createContextThemeWrapper) {
    super(context, resolveDialogTheme(context, themeResId));
    getWindow().alwaysReadCloseOnTouchAttr();
    // Uses getContext(), the dialog's own themed context, rather than the raw argument.
    mAlert = new AlertController(getContext(), this, getWindow());
  }

  protected AlertDialog(Context context) {
    // The theme resolved here is resolved again by the chained constructor. Both lookups read the
    // same attribute, so the result does not change.
    this(context, resolveDialogTheme(context, 0), true);
  }

  protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, resolveDialogTheme(context, 0));
    getWindow().alwaysReadCloseOnTouchAttr();
    // Cancel settings live on the Dialog itself, so they can be applied before the controller
    // exists.
    setCancelable(cancelable);
    setOnCancelListener(cancelListener);
    // Unlike the other constructors, this one gives the controller the caller's context instead of
    // getContext().
    mAlert = new AlertController(context, this, getWindow());
  }

  protected AlertDialog(Context context, int themeResId) {
    this(context, themeResId, true);
  }

  // The requested theme is ignored; the dialog theme always comes from the alertDialogThemeMfv attribute.
  static int resolveDialogTheme(Context context, int resId) {
    TypedValue outValue = new TypedValue();
    // Passing true follows attribute references, so resourceId names the final style resource.
    context.getTheme().resolveAttribute(R.attr.alertDialogThemeMfv, outValue, true);
    return outValue.resourceId;
  }

  /**
   * whichButton uses the DialogInterface constants: -1 for positive, -2 for negative and -3 for
   * neutral, as the deprecated setters below show.
   */
  public Button getButton(int whichButton) {
    return this.mAlert.getButton(whichButton);
  }

  public ListView getListView() {
    return this.mAlert.getListView();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Builds the view tree from everything set on the controller so far. Dialog runs onCreate
    // before the first show, so setters called before show() are picked up.
    this.mAlert.installContent();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The controller sees each key first. Only keys it does not consume fall through to Dialog's
    // default handling.
    if(this.mAlert.onKeyDown(keyCode, event)) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Uses the same order as onKeyDown, so the controller also gets the first chance at the
    // matching key-up.
    return this.mAlert.onKeyUp(keyCode, event)?true:super.onKeyUp(keyCode, event);
  }

  void setButtonPanelLayoutHint(int layoutHint) {
    this.mAlert.setButtonPanelLayoutHint(layoutHint);
  }

  public void setButton(int whichButton, CharSequence text, Message msg) {
    // The Message form passes a null listener, and the listener form passes a null Message, so
    // each call supplies exactly one callback.
    this.mAlert.setButton(whichButton, text, null, msg);
  }

  /** @deprecated */
  @Deprecated
  public void setButton2(CharSequence text, Message msg) {
    // -2 is DialogInterface.BUTTON_NEGATIVE.
    this.setButton(-2, text, msg);
  }

  /** @deprecated */
  @Deprecated
  public void setButton3(CharSequence text, Message msg) {
    // -3 is DialogInterface.BUTTON_NEUTRAL.
    this.setButton(-3, text, msg);
  }

  public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
    this.mAlert.setButton(whichButton, text, listener, null);
  }

  /** @deprecated */
  @Deprecated
  public void setButton(CharSequence text, Message msg) {
    // -1 is DialogInterface.BUTTON_POSITIVE.
    this.setButton(-1, text, msg);
  }

  /** @deprecated */
  @Deprecated
  public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.setButton(-1, text, listener);
  }

  /** @deprecated */
  @Deprecated
  public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
    this.setButton(-2, text, listener);
  }

  /** @deprecated */
  @Deprecated
  public void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
    this.setButton(-3, text, listener);
  }

  public void setCustomTitle(View customTitleView) {
    this.mAlert.setCustomTitle(customTitleView);
  }

  public void setMessage(CharSequence message) {
    this.mAlert.setMessage(message);
  }

  public void setTitleColor(int textColor) {
    this.mAlert.setTitleColor(textColor);
  }

  public void setView(View view) {
    this.mAlert.setView(view);
  }

  public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
    // The four spacing values are passed through unchanged, in left, top, right, bottom order.
    this.mAlert.setViewWithSpacing(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
  }

  public void setInverseBackgroundForced(boolean forceInverseBackground) {
    this.mAlert.setInverseBackgroundForced(forceInverseBackground);
  }

  public void setIcon(int resId) {
    this.mAlert.setIconId(resId);
  }

  public void setIcon(Drawable icon) {
    this.mAlert.setIconDrawable(icon);
  }

  public void setIconAttribute(int attrId) {
    TypedValue out = new TypedValue();
    // The attribute is resolved against the dialog's themed context, so icon attributes defined in
    // the alertDialogThemeMfv theme are found there. Only the resulting resource id reaches the
    // controller.
    getContext().getTheme().resolveAttribute(attrId, out, true);
    this.mAlert.setIconId(out.resourceId);
  }

  public void setRecommendButtonBackground() {
    Log.d(TAG, "set Recommend Button Background in ...");
    if(this.mAlert != null) {
      this.mAlert.setRecommendButtonBackground();
    }

  }

  public void setRecommendButtonTextColor() {
    Log.d(TAG, "set Recommend Button Text Color in ... mAlert = " + this.mAlert);
    if(this.mAlert != null) {
      this.mAlert.setRecommendButtonTextColor();
    }

  }

  @Override
  public void setTitle(CharSequence title) {
    // super updates the window title. The controller keeps its own copy for the title view it
    // draws.
    super.setTitle(title);
    this.mAlert.setTitle(title);
  }

  public static class Builder {
    /**
     * Every builder setter writes into P. No dialog is touched until create().
     */
    private final AlertController.AlertParams P;
    /**
     * Kept only to pass to the dialog constructor, whose theme lookup ignores it.
     */
    private int mTheme;

    public Builder(Context context) {
      this(context, AlertDialog.resolveDialogTheme(context, 0));
    }

    public Builder(Context context, int theme) {
      // The wrapper makes the getText, getTextArray and attribute lookups below use the dialog
      // theme instead of the caller's.
      this.P = new AlertController.AlertParams(new ContextThemeWrapper(context,
          AlertDialog.resolveDialogTheme(context, theme)));
      this.mTheme = theme;
    }

    public AlertDialog create() {
      // Passing P.context gives the dialog the same themed context the builder used. The false
      // flag selects the package-private constructor.
      AlertDialog dialog = new AlertDialog(this.P.context, this.mTheme, false);
      // Copies the collected parameters into this new dialog's controller. Each create() call
      // builds a fresh dialog and controller from the same P.
      this.P.apply(dialog.mAlert);
      dialog.setCancelable(this.P.cancelable);
      // A cancelable dialog also closes on an outside touch. When cancelable is false, the
      // outside-touch setting is left at whatever Dialog and the theme give.
      if(this.P.cancelable) {
        dialog.setCanceledOnTouchOutside(true);
      }

      // These two are set even when null. The key listener below is set only when one was given.
      dialog.setOnCancelListener(this.P.onCancelListener);
      dialog.setOnDismissListener(this.P.onDismissListener);
      if(this.P.onKeyListener != null) {
        dialog.setOnKeyListener(this.P.onKeyListener);
      }

      return dialog;
    }

    public AlertDialog.Builder setRecycleOnMeasureEnabled(boolean enable) {
      this.P.recycleOnMeasure = enable;
      return this;
    }

    public Context getContext() {
      return this.P.context;
    }

    public AlertDialog.Builder setTitle(int titleId) {
      // getText resolves against the themed wrapper and returns a CharSequence, so styled string
      // resources keep their spans.
      this.P.title = this.P.context.getText(titleId);
      return this;
    }

    public AlertDialog.Builder setTitle(CharSequence title) {
      this.P.title = title;
      return this;
    }

    public AlertDialog.Builder setCustomTitle(View customTitleView) {
      this.P.customTitleView = customTitleView;
      return this;
    }

    public AlertDialog.Builder setMessage(int messageId) {
      this.P.message = this.P.context.getText(messageId);
      return this;
    }

    public AlertDialog.Builder setMessage(CharSequence message) {
      this.P.message = message;
      return this;
    }

    public AlertDialog.Builder setIcon(int iconId) {
      this.P.iconId = iconId;
      return this;
    }

    public AlertDialog.Builder setIcon(Drawable icon) {
      this.P.icon = icon;
      return this;
    }

    public AlertDialog.Builder setIconAttribute(int attrId) {
      TypedValue out = new TypedValue();
      this.P.context.getTheme().resolveAttribute(attrId, out, true);
      // Only the resolved resource id is stored. The lookup happens now, against the builder's
      // themed context, not when the dialog is created.
      this.P.iconId = out.resourceId;
      return this;
    }

    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      this.P.positiveButtonText = this.P.context.getText(textId);
      this.P.positiveButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.P.positiveButtonText = text;
      this.P.positiveButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      this.P.negativeButtonText = this.P.context.getText(textId);
      this.P.negativeButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.P.negativeButtonText = text;
      this.P.negativeButtonListener = listener;
      return this;
    }

    /**
     * Takes a View.OnClickListener, unlike the three standard buttons, which take DialogInterface
     * listeners.
     */
    public AlertDialog.Builder setInfoButton(int textId, View.OnClickListener listener) {
      this.P.infoButtonText = this.P.context.getText(textId);
      this.P.infoButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setInfoButton(CharSequence text, View.OnClickListener listener) {
      this.P.infoButtonText = text;
      this.P.infoButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
      this.P.neutralButtonText = this.P.context.getText(textId);
      this.P.neutralButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.P.neutralButtonText = text;
      this.P.neutralButtonListener = listener;
      return this;
    }

    public AlertDialog.Builder setCancelable(boolean cancelable) {
      this.P.cancelable = cancelable;
      return this;
    }

    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
      this.P.onCancelListener = onCancelListener;
      return this;
    }

    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
      this.P.onDismissListener = onDismissListener;
      return this;
    }

    public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
      this.P.onKeyListener = onKeyListener;
      return this;
    }

    /**
     * setItems, setAdapter, setCursor and the single-choice setters all write P.onClickListener,
     * so whichever of them is called last decides the item listener.
     */
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
      this.P.items = this.P.context.getResources().getTextArray(itemsId);
      this.P.onClickListener = listener;
      return this;
    }

    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
      this.P.items = items;
      this.P.onClickListener = listener;
      return this;
    }

    public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
      this.P.adapter = adapter;
      this.P.onClickListener = listener;
      return this;
    }

    public AlertDialog.Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
      this.P.cursor = cursor;
      this.P.labelColumn = labelColumn;
      this.P.onClickListener = listener;
      return this;
    }

    /**
     * checkedItems is stored by reference. The multi-choice setters fill onCheckboxClickListener
     * rather than onClickListener.
     */
    public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
      this.P.items = this.P.context.getResources().getTextArray(itemsId);
      this.P.onCheckboxClickListener = listener;
      this.P.checkedItems = checkedItems;
      this.P.isMultiChoice = true;
      return this;
    }

    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
      this.P.items = items;
      this.P.onCheckboxClickListener = listener;
      this.P.checkedItems = checkedItems;
      this.P.isMultiChoice = true;
      return this;
    }

    public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
      this.P.cursor = cursor;
      this.P.onCheckboxClickListener = listener;
      this.P.isCheckedColumn = isCheckedColumn;
      this.P.labelColumn = labelColumn;
      this.P.isMultiChoice = true;
      return this;
    }

    /**
     * checkedItem is stored as given, as the index of the row to preselect.
     */
    public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
      this.P.items = this.P.context.getResources().getTextArray(itemsId);
      this.P.onClickListener = listener;
      this.P.checkedItem = checkedItem;
      this.P.isSingleChoice = true;
      return this;
    }

    public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
      this.P.cursor = cursor;
      this.P.onClickListener = listener;
      this.P.checkedItem = checkedItem;
      this.P.labelColumn = labelColumn;
      this.P.isSingleChoice = true;
      return this;
    }

    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
      this.P.items = items;
      this.P.onClickListener = listener;
      this.P.checkedItem = checkedItem;
      this.P.isSingleChoice = true;
      return this;
    }

    public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
      this.P.adapter = adapter;
      this.P.onClickListener = listener;
      this.P.checkedItem = checkedItem;
      this.P.isSingleChoice = true;
      return this;
    }

    public AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
      this.P.onItemSelectedListener = listener;
      return this;
    }

    /**
     * Each setView variant clears the other source: a layout id drops any View, a View sets the id
     * to 0, and only the spacing variant turns viewSpacingSpecified on. For example, setView(v, 8,
     * 8, 8, 8) followed by setView(layoutId) leaves view null and spacing off.
     */
    public AlertDialog.Builder setView(int layoutResId) {
      this.P.view = null;
      this.P.viewLayoutResId = layoutResId;
      this.P.viewSpacingSpecified = false;
      return this;
    }

    public AlertDialog.Builder setView(View view) {
      this.P.view = view;
      this.P.viewLayoutResId = 0;
      this.P.viewSpacingSpecified = false;
      return this;
    }

    public AlertDialog.Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
      this.P.view = view;
      this.P.viewLayoutResId = 0;
      this.P.viewSpacingSpecified = true;
      this.P.viewSpacingLeft = viewSpacingLeft;
      this.P.viewSpacingTop = viewSpacingTop;
      this.P.viewSpacingRight = viewSpacingRight;
      this.P.viewSpacingBottom = viewSpacingBottom;
      return this;
    }

    public AlertDialog show() {
      // Builds a new dialog through create() and shows it. The returned dialog is the one now on
      // screen.
      AlertDialog dialog = this.create();
      Log.d(AlertDialog.TAG, "show, P = " + this.P + ", mIsRecommendTxt = " + this.P.isRecommendText + ", mIsRecommendBackground = " + this.P.isRecommendBackground);
      dialog.show();
      return dialog;
    }

    public AlertDialog.Builder setInverseBackgroundForced(boolean useInverseBackground) {
      this.P.forceInverseBackground = useInverseBackground;
      return this;
    }

    /**
     * create() applies this style to the dialog's buttons, so show() and create() both get it.
     */
    public AlertDialog.Builder setRecommendButtonBackground(boolean isRecommend) {
      Log.d(AlertDialog.TAG, "set Recommend Button Background, isRecommend = " + isRecommend);
      this.P.isRecommendBackground = isRecommend;
      return this;
    }

    /**
     * Like the background variant, this only records a flag in P. An existing dialog has its own
     * setRecommendButtonTextColor for changes after creation.
     */
    public AlertDialog.Builder setRecommendButtonTextColor(boolean isRecommend) {
      Log.d(AlertDialog.TAG, "set Recommend Button Text Color, isRecommend = " + isRecommend);
      this.P.isRecommendText = isRecommend;
      return this;
    }
  }
}

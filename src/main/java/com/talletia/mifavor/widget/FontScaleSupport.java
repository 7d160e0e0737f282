package com.talletia.mifavor.widget;

/** A text widget whose text size follows a font scale. */
public interface FontScaleSupport {
    void setTextFontScale(int textFontScalar);
}

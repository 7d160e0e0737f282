/*
 * Empty EventBus event whose arrival makes a showing CustomDialogMfv rebuild its window.
 */
package com.braranor.share.ui.widget.mfv;

public class EvtRotateScreen {
}

package com.talletia.mifavor.widget;

/** Listener that a MenuRigister takes. */
public interface onMenuEvent {
}

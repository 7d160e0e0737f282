/*
 * Declares a one-method contract for registering an onMenuEvent listener.
 */
package com.talletia.mifavor.widget;

public interface MenuRigister {

    public void registerMenuListener(onMenuEvent listenner);
}

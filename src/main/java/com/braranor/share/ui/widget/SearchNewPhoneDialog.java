/*
 * Class with no members, so its instances carry no state.
 */
package com.braranor.share.ui.widget;

public class SearchNewPhoneDialog {
}

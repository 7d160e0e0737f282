/*
 * Private selection flag, state and position with defaults true, 0 and -1.
 */
package com.braranor.weshare.activity.select;

public class SelItem {
    private boolean selected = true;
    private int state = 0;
    private int position = -1;
}

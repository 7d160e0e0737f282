/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.braranor.backup.ui.presenter;

public interface ControlEventActivity {

}

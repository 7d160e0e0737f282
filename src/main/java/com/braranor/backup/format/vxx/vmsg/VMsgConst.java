/*
 * Declares an empty class with no fields or methods.
 */
package com.braranor.backup.format.vxx.vmsg;

public class VMsgConst {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.braranor.backup.composer.launcher;

public class LauncherDefine {

}

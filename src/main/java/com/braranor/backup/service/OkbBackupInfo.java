/*
 * Declares an empty class with no fields or methods.
 */
package com.braranor.backup.service;

public class OkbBackupInfo {
}

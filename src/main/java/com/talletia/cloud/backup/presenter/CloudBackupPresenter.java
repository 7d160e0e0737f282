/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.talletia.cloud.backup.presenter;

public class CloudBackupPresenter {
}

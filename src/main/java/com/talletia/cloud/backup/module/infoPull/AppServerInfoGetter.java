/*
 * Declares an empty public class with no fields or methods.
 */
package com.talletia.cloud.backup.module.infoPull;

public class AppServerInfoGetter {
}

/*
 * Maps the text of an APK install result to a string resource id for an error message. The text is
 * tested against a fixed chain of package-manager failure codes such as INSTALL_FAILED_OLDER_SDK,
 * each as a substring, and the first code found picks the resource. Text that matches none of them
 * yields -1, so callers have to check for -1 before using the value as a resource id.
 */
package com.braranor.weshare.cpnew.util;

import com.braranor.base.R;

public class ApkInstallResultUtil {

  /**
   * Matching by substring rather than by whole-text equality lets a raw installer message such as
   * "Failure [INSTALL_FAILED_OLDER_SDK]" still resolve to R.string.OLDER_SDK. A null result throws
   * NullPointerException at the first contains call.
   */
  public static int  toErrorStringRes(String result, int requestCode) {
    // -1 stands for "no known failure code"; every branch except the final else overwrites it.
    int result_code = -1;
    if (result.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
      result_code = R.string.APK_EXIST;
    } else if (result.contains("INSTALL_FAILED_INVALID_APK")) {
      result_code = R.string.INVALID_APK;
    } else if (result.contains("INSTALL_FAILED_INVALID_URI")) {
      result_code = R.string.INVALID_URI;
    } else if (result.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE") || result.contains("not enough space")) {
      result_code = R.string.INSUFFICIENT_STORAGE;
    } else if (result.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
      result_code = R.string.DUPLICATE_PACKAGE;
    } else if (result.contains("INSTALL_FAILED_NO_SHARED_USER")) {
      result_code = R.string.NO_SHARED_USER;
    } else if (result.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
      result_code = R.string.UPDATE_INCOMPATIBLE;
    } else if (result.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
      result_code = R.string.SHARED_USER_INCOMPATIBLE;
    } else if (result.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
      result_code = R.string.MISSING_SHARED_LIBRARY;
    } else if (result.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE")) {
      result_code = R.string.REPLACE_COULDNT_DELETE;
    } else if (result.contains("INSTALL_FAILED_DEXOPT")) {
      result_code = R.string.DEXOPT;
    } else if (result.contains("INSTALL_FAILED_OLDER_SDK")) {
      result_code = R.string.OLDER_SDK;
    } else if (result.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
      result_code = R.string.CONFLICTING_PROVIDER;
    } else if (result.contains("INSTALL_FAILED_NEWER_SDK")) {
      result_code = R.string.NEWER_SDK;
    } else if (result.contains("INSTALL_FAILED_TEST_ONLY")) {
      result_code = R.string.TEST_ONLY;
    } else if (result.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE")) {
      result_code = R.string.CPU_ABI_INCOMPATIBLE;
    } else if (result.contains("INSTALL_FAILED_MISSING_FEATURE")) {
      result_code = R.string.MISSING_FEATURE;
    } else if (result.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
      result_code = R.string.CONTAINER_ERROR;
    } else if (result.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
      result_code = R.string.INVALID_INSTALL_LOCATION;
    } else if (result.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
      result_code = R.string.MEDIA_UNAVAILABLE;
    } else if (result.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
      result_code = R.string.VERIFICATION_TIMEOUT;
    } else if (result.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
      result_code = R.string.VERIFICATION_FAILURE;
    } else if (result.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
      result_code = R.string.PACKAGE_CHANGED;
    } else if (result.contains("INSTALL_FAILED_UID_CHANGED")) {
      result_code = R.string.UID_CHANGED;
    } else if (result.contains("INSTALL_PARSE_FAILED_NOT_APK")) {
      result_code = R.string.PARSE_FAILED_NOT_APK;
    } else if (result.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST")) {
      result_code = R.string.PARSE_FAILED_BAD_MANIFEST;
    } else if (result.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
      result_code = R.string.PARSE_FAILED_UNEXPECTED_EXCEPTION;
    } else if (result.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
      result_code = R.string.PARSE_FAILED_NO_CERTIFICATES;
    } else if (result.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
      result_code = R.string.PARSE_FAILED_INCONSISTENT_CERTIFICATES;
    } else if (result.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING")) {
      result_code = R.string.PARSE_FAILED_CERTIFICATE_ENCODING;
    } else if (result.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME")) {
      result_code = R.string.PARSE_FAILED_BAD_PACKAGE_NAME;
    } else if (result.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID")) {
      result_code = R.string.PARSE_FAILED_BAD_SHARED_USER_ID;
    } else if (result.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED")) {
      result_code = R.string.PARSE_FAILED_MANIFEST_MALFORMED;
    } else if (result.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY")) {
      result_code = R.string.PARSE_FAILED_MANIFEST_EMPTY;
    } else if (result.contains("INSTALL_FAILED_INTERNAL_ERROR")) {
      result_code = R.string.INTERNAL_ERROR;
    } else if (result.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
      result_code = R.string.VERSION_DOWNGRADE;
    } else if (result.contains("INSTALL_FAILED_PERMISSION_MODEL_DOWNGRADE")) {
      result_code = R.string.PERMISSION_MODEL_DOWNGRADE;
    } else if (result.contains("INSTALL_FAILED_DUPLICATE_PERMISSION")) {
      result_code = R.string.DUPLICATE_PERMISSION;
    } else if (result.contains("INSTALL_FAILED_DEPRECATED_SDK_VERSION")) {
      result_code = R.string.INSTALL_FAILED_DEPRECATED_SDK_VERSION;
    } else if (result.contains("INSTALL_FAILED_NO_MATCHING_ABIS")) {
      result_code = R.string.INSTALL_FAILED_NO_MATCHING_ABIS;
    } else if (result.contains("Error: zbackup do cmd")) {
      result_code = R.string.app_install_fail;
    } else {
      result_code = -1;
    }

    return result_code;
  }
}

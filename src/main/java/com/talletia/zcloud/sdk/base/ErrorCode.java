/*
 * An empty class that declares no fields or methods.
 */
package com.talletia.zcloud.sdk.base;

public class ErrorCode {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.braranor.base.utils;

public class CustomAnimation {
}

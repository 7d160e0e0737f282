/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.talletia.mifavor.widget;

public class LoadingToast {
}

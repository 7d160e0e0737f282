/*
 * A class with a private constructor and one private static instance, used by nothing shown.
 */
package com.braranor.backup.utils;

public class TypeConvertClass {
    private static final TypeConvertClass instance = new TypeConvertClass();

    private TypeConvertClass ( )
    {
    }
}

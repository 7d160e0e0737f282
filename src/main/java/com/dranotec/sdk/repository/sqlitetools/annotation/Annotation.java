/*
 * Holds the GenerationType enum that GeneratedValue.strategy takes; IDENTITY is its only constant.
 */
package com.dranotec.sdk.repository.sqlitetools.annotation;

public class Annotation {

    public static enum GenerationType {
        IDENTITY,
    }
}

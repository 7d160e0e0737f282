/*
 * Marker annotation for fields, kept at runtime so reflection can find which fields carry it; it
 * has no members.
 */
package com.dranotec.sdk.repository.sqlitetools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}

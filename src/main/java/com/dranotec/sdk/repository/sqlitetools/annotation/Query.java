/*
 * Runtime method annotation holding a string in value and a nativeQuery flag; neither has a
 * default, so both must be given.
 */
package com.dranotec.sdk.repository.sqlitetools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Query {

    String value();

    boolean nativeQuery();
}

package com.dranotec.sdk.repository.sqlitetools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime mapping of a field to its table column; nullable false adds NOT NULL.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String name();

    boolean nullable() default true;
}

/*
 * Runtime field annotation whose required strategy takes a GenerationType constant, of which
 * IDENTITY is the only one.
 */
package com.dranotec.sdk.repository.sqlitetools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface GeneratedValue {

    Annotation.GenerationType strategy();
}

/*
 * Runtime annotation on method parameters that attaches a required name string to each annotated
 * parameter.
 */
package com.dranotec.sdk.repository.sqlitetools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Params {

    String name();
}

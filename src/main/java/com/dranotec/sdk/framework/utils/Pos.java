/*
 * Plain mutable holder of three public numbers describing one slice, with toString printing them
 * in a Pos{...} form.
 */
package com.dranotec.sdk.framework.utils;

/**
 * 分片属性
 */
public class Pos {
    public long position;
    public long range;
    public int number;

    @Override
    public String toString() {
        return "Pos{" +
                "position=" + position +
                ", range=" + range +
                ", number=" + number +
                '}';
    }
}

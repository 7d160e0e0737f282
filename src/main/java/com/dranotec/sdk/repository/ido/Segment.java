package com.dranotec.sdk.repository.ido;

/**
 * One uploaded part of a file: its number and etag.
 */
public class Segment {

    public int number;

    public String etag;
}

/*
 * Holds one mutable static port number, starting at 8889.
 */
package com.braranor.httpd.common;

public class Consts {
    public static int port = 8889;
}

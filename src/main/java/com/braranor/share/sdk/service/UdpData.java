/*
 * Declares an empty public class with no fields or methods.
 */
package com.braranor.share.sdk.service;

public class UdpData {
}

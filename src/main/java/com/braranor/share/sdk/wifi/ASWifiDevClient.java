/*
 * Declares an empty public class with no members of its own.
 */
package com.braranor.share.sdk.wifi;

public class ASWifiDevClient {

}

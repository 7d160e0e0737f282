package com.dranotec.sdk;

/**
 * Marker for whoever wants to hear about the SDK's start-up.
 */
public interface TobInitDelegate {
}

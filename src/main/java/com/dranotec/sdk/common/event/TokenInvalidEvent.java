package com.dranotec.sdk.common.event;

/**
 * Posted when the service rejects the access token.
 */
public class TokenInvalidEvent {
}

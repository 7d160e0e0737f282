/*
 * Carries an event code and payload to client-side EventBus subscribers.
 */
package com.braranor.weshare.cpnew.wifip2p;

public class EvtClient {
  private int eventCode;
  private Object eventData;
  public EvtClient(int eventCode, Object eventData) {
    this.eventCode = eventCode;
    this.eventData = eventData;
  }
}

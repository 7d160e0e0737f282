/*
 * Carries an event code and payload to server-side EventBus subscribers.
 */
package com.braranor.weshare.cpnew.wifip2p;

public class EvtServer {
  private int eventCode;
  private Object eventData;
  public EvtServer(int eventCode, Object eventData) {
    this.eventCode = eventCode;
    this.eventData = eventData;
  }

}

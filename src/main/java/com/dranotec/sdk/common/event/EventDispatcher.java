package com.dranotec.sdk.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide event dispatcher of the SDK, on its own EventBus.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final EventBus mBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void dispatch(Object event) {
        mBus.post(event);
    }
}

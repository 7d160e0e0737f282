/*
 * Connection event with a type code and a payload that dispatch routes to an observer.
 * ASserviceAgent posts it with 513 when a peer comes online, 514 when a peer is removed, and 515
 * when a connect-fail reason arrives.
 */
package com.braranor.share.evt;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;

import org.greenrobot.eventbus.EventBus;

public class EvtUserConnMsg {

    private int msgType;
    private Object payload;
    private int extra;

    public EvtUserConnMsg(int type, Object payload) {
        this.msgType = type;
        this.payload = payload;
    }

    public void dispatch(ASuserConnectionObserver o){
        switch(msgType) {
            // For 513 and 514 the payload must be an ASlinkNodeInfo; a null observer skips the
            // callback.
            case 513:
                ASlog.infoTagged("EvtUserConnMsg","receive user online message");
                if(o != null)
                    o.onUserConnected((ASlinkNodeInfo)payload);
                break;
            case 514:
                if(o != null)
                    o.onConnectionState((ASlinkNodeInfo)payload,extra);
                break;
            case 515:
                // For 515 the payload must be a non-null Integer; a connect-fail reason of 1
                // becomes EvtCpWifi(3).
                if (((Integer) payload) == 1) {
                    EventBus.getDefault().post(new EvtCpWifi(3));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Returns this so it can be chained, as in new EvtUserConnMsg(514, node).withExtra(reason).
     */
    public EvtUserConnMsg withExtra(int extra){
        this.extra = extra;
        return this;
    }

}

/*
 * Update event whose type tag tells which payload is filled in: a node, an update request,
 * nothing, or an IP and port. isNodeType and isReqType test only the tag. ASserviceAgent posts the
 * node form when a peer's protocol version is higher, and the default form when the versions are
 * equal.
 */
package com.braranor.share.evt;

import com.braranor.share.sdk.cmd.AScmdUpdateReq;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;

public class EvtZeroUpdate {
   /**
    * The tags are 201, 202 and 203.
    */
   public static int TYPE_NODE_INFO = 201;
   public static int TYPE_UPDATE_REQ = 202;
   public static int TYPE_DEFAULT = 203;
   private int type;
   private ASlinkNodeInfo nodeInfo;
   private AScmdUpdateReq updateReq;
   private String ip;
   private int port;
   private boolean fromRemote;

   public EvtZeroUpdate(){
       type = TYPE_DEFAULT;
   }
    public EvtZeroUpdate(ASlinkNodeInfo nodeInfo){
        this.nodeInfo = nodeInfo;
        this.type = TYPE_NODE_INFO;
    }
    public EvtZeroUpdate(String ip,int port,int ver){
        this.ip = ip;
        this.port = port;
        // The caller's ver becomes the tag, so a ver of 201 or 202 would make isNodeType or
        // isReqType true.
        this.type = ver;
        fromRemote = false;
    }
    public EvtZeroUpdate(AScmdUpdateReq anUpdateReq){
        this.updateReq = anUpdateReq;
        this.type = TYPE_UPDATE_REQ;
    }
    /**
     * The tag stays 0 here, so neither isNodeType nor isReqType holds.
     */
    public EvtZeroUpdate(boolean fromRemote){
       this.fromRemote = fromRemote;

    }

    public String getIp() {
        return ip;
    }

    public ASlinkNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public AScmdUpdateReq getUpdateReq() {
        return updateReq;
    }

    public int getPort() {
        return port;
    }

    public boolean isNodeType(){
        return this.type == TYPE_NODE_INFO;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public boolean isReqType(){
       return this.type == TYPE_UPDATE_REQ;
    }
}

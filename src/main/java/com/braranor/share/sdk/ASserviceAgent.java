/*
 * Runs this device's side of peer sessions. An AScmdServer receives commands and a single
 * AScmdClient sends them, and both report back through the observer callbacks. onCmdReceived
 * dispatches by command type, and every step is announced on EventBus. Incoming handshakes are
 * judged by getSessionState against nodeList. An accepted one goes through respondHandshake, which
 * stores the node, replies, posts the online message, and after 500 ms posts a zero-update event
 * based on protocol versions. Leave commands and error 100 both remove the node through
 * removeNodeFromNodeList.
 */
package com.braranor.share.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtCp;
import com.braranor.share.evt.EvtCpWifi;
import com.braranor.share.evt.EvtHandshakeNew;
import com.braranor.share.evt.EvtNewCpSessions;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.evt.EvtZeroUpdate;
import com.braranor.share.sdk.cmd.AScmd;
import com.braranor.share.sdk.cmd.AScmdApRefuse;
import com.braranor.share.sdk.cmd.AScmdClient;
import com.braranor.share.sdk.cmd.AScmdClientObserver;
import com.braranor.share.sdk.cmd.AScmdConnectFail;
import com.braranor.share.sdk.cmd.AScmdHandshake;
import com.braranor.share.sdk.cmd.AScmdHandshakeNew;
import com.braranor.share.sdk.cmd.AScmdLeave;
import com.braranor.share.sdk.cmd.AScmdServer;
import com.braranor.share.sdk.cmd.AScmdServerObserver;
import com.braranor.share.sdk.cmd.AScmdUpdateReq;
import com.braranor.share.sdk.cmd.AScmdUpdateResp;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.activity.select.MyPackagesData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public class ASserviceAgent implements AScmdServerObserver,
        AScmdClientObserver {

    enum SessionState {
        NO_NODE_IN_LIST,
        NO_TIME_ZONE,
        SAME_DEV_SAME_TIME_ZONE,
        SAME_DEV_DIFF_TIME_ZONE,
        DIFF_DEV,
    }

    /**
     * Sorts the highest protocol version first by returning b minus a; for example a at 22 and b
     * at 20 gives -2, so a comes first. Two non-empty, different package names, or a null node,
     * compare as 0.
     */
    private class NodeComparator implements Comparator<ASlinkNodeInfo> {
        @Override
        public int compare(ASlinkNodeInfo sNodeIa, ASlinkNodeInfo sNodeIb) {
            int result = 0;
            if (sNodeIa != null && sNodeIb != null) {
                String aPackageName = sNodeIa.getPackageName();
                String bPackageName = sNodeIb.getPackageName();
                if (!TextUtils.isEmpty(bPackageName) && !TextUtils.isEmpty(aPackageName) && !TextUtils.equals(bPackageName, aPackageName))
                    return 0;
                result = sNodeIb.getProtocolVersion() - sNodeIa.getProtocolVersion();
            }
            return result;
        }
    }

    private class CompareResult{
        public ASlinkNodeInfo nearestNode;
        public int score;
    }

    private AScmdClient cmdClient = null;
    private AScmdServer cmdServer = null;
    /**
     * Mutations and iterations of nodeList lock on the list itself, because command callbacks and
     * public calls can touch it from different threads.
     */
    private final ArrayList<ASlinkNodeInfo> nodeList = new ArrayList();
    /**
     * Holds the timezone value of the last handshake accepted into an empty list, and serves as
     * the marker that detects a new session.
     */
    private long lastSessionTime = 0;
    private Context context;
    private boolean enabled = true;
    private boolean loading;

    public ASserviceAgent(Context c) {
        context = c;
    }


    /**
     * Replaces the client with a new one for tcpPort on each call; a reply goes out with
     * sendCmdImmediate, and any other handshake with sendCmd.
     */
    private void sendHandshake(String ip, int tcpPort, boolean isReply) {
        resetCmdClient(tcpPort);
        AScmdHandshake cmd = new AScmdHandshake();
        cmd.setRemoteIp(ip);
        if (isReply) {
            if (cmdClient != null) {
                cmdClient.sendCmdImmediate(cmd);
            }
        } else if (cmdClient != null) cmdClient.sendCmd(cmd);
    }

    private void addNodeToNodeList(ASlinkNodeInfo node) {
        synchronized (nodeList) {
            // contains relies on ASlinkNodeInfo.equals, so a node already present is not added
            // twice.
            if (!nodeList.contains(node)) {
                ASlog.debugTagged("ASserviceAgent", "addNodeToNodeList true:" + node.getIp());
                nodeList.add(node);
            } else {
                ASlog.infoTagged("ASserviceAgent", "no need addNodeToNodeList. had added");
            }
        }
    }

    /**
     * get(0) needs a non-empty list; respondHandshake adds the node just before calling this. The
     * score is self's protocol version minus the first node's, so self at 22 and the peer at 23
     * gives -1. Differing package names give 0.
     */
    private CompareResult findNearestNode(){
        CompareResult result = new CompareResult();
        synchronized (nodeList) {
            ASlinkNodeInfo self = ASlinkNodeInfo.getInstance();
            ArrayList<ASlinkNodeInfo> sortedList = new ArrayList<>();
            sortedList.addAll(nodeList);
            NodeComparator comparator = new NodeComparator();
            Collections.sort(sortedList,comparator);
            int score =  comparator.compare(sortedList.get(0),self);
            result.nearestNode = sortedList.get(0);
            result.score = score;
        }
        return result;
    }

    /**
     * The old client is detached first so its callbacks stop reaching this agent, then shut down.
     */
    private void resetCmdClient(int port) {
        if (cmdClient != null) {
            cmdClient.setObserver(null);
            cmdClient.shutdown();
        }
        // The new client is bound to the given port and reports back to this agent.
        cmdClient = new AScmdClient(port);
        cmdClient.setObserver(this);
    }

    /**
     * Returns a snapshot taken under the lock, so the caller can read it without holding the lock.
     */
    private ArrayList<ASlinkNodeInfo> copyNodeList() {
        ArrayList nodelist = new ArrayList();
        synchronized (nodeList) {
            nodelist.addAll(nodeList);
        }
        return nodelist;
    }

    private boolean isNodeInNodeList(String ip) {
        ASlog.debugMsg("isNodeInNodeList nodeList:" + nodeList);
        synchronized (nodeList) {
            return nodeList.stream().anyMatch(
                    linkNode ->linkNode.getIp().equals(ip));
        }
    }

    private void onChangePhoneReqArrived(AScmd cmd) {
        // Type 5 is assumed to be an AScmdApRefuse; its reason is passed on as the EvtCpWifi
        // state.
        AScmdApRefuse cmdChangePhoneReq = (AScmdApRefuse) cmd;
        EventBus.getDefault().post(new EvtCpWifi(cmdChangePhoneReq.getReason()));
        ASlog.debugTagged("ASserviceAgent", "[onChangePhoneReqArrived] message sent!");
    }

    private void onConnectFailArrived(AScmd cmd) {
        AScmdConnectFail connectFail = (AScmdConnectFail) cmd;
        // The reason is boxed as the 515 payload; EvtUserConnMsg.dispatch turns a reason of 1 into
        // EvtCpWifi(3).
        postUserConnMsg(515, connectFail.getReason());
        ASlog.infoTagged("ASserviceAgent", "[onConnectFailArrived] send connection fail message!");
    }

    private void onHandshakeArrived(AScmd cmd) {
        ASlinkNodeInfo node = ((AScmdHandshake) cmd).getRemoteNodeInfo();

        SessionState state = getSessionState(node);
        ASlog.debugMsg("kmt checkSessionState :" + state);
        switch (state) {
            case NO_NODE_IN_LIST:
                // The timezone value serves as the session marker: a value that differs from the
                // last accepted one starts a new session.
                boolean isNewSessions = lastSessionTime != node.getTimezone();
                ASlog.debugMsg("isNewSessions last_session_time=" + lastSessionTime + "," + "remoteTimeZone=" + node.getTimezone() + "isNewSessions=" + isNewSessions);

                if (isNewSessions) {
                    ASlog.debugMsg("pos EvtNewCpSessions.............");
                    EventBus.getDefault().post(new EvtNewCpSessions());
                }
                lastSessionTime = node.getTimezone();
                respondHandshake(cmd);
                break;
            // A repeat handshake from the same device with the same timezone gets no reply.
            case SAME_DEV_SAME_TIME_ZONE:
                break;
            case SAME_DEV_DIFF_TIME_ZONE:
                // The same device with a new timezone replaces the old session: the list and every
                // connection are cleared before answering.
                clearNodeList();
                respondHandshake(cmd);
                break;
            case DIFF_DEV:
                // Another device already holds the session, so the sender gets connect-fail reason
                // 1.
                sendConnectionFullMessage(cmd.getRemoteIp());
                break;
            case NO_TIME_ZONE:
            default:

                // An IP already in the list is ignored, any other node present means the session
                // is full, and an empty snapshot means the handshake is accepted.
                ArrayList list = copyNodeList();
                boolean hadRemoteNode = isNodeInNodeList(cmd.getRemoteIp());
                if (hadRemoteNode) {
                    ASlog.infoTagged("ASserviceAgent", "onHandshakeArrived hadRemoteNode curr count=" + list.size());
                    return;
                }
                ASlog.debugMsg("onHandshakeArrived getNodeList() = " + list);
                if (list.size() > 0) {
                    sendConnectionFullMessage(cmd.getRemoteIp());
                    return;
                }
                respondHandshake(cmd);
                break;
        }
    }

    private void onHandshakeNewArrived(AScmd cmd) {
        AScmdHandshakeNew cmdServerPort = (AScmdHandshakeNew) cmd;
        // Forwards the peer's IP, port and forBreak value as an EvtHandshakeNew.
        EventBus.getDefault().post(new EvtHandshakeNew(cmdServerPort.getRemoteIp(),cmdServerPort.getPort(),cmdServerPort.getForBreak()));
    }

    private void onUpdateReqArrived(AScmd cmd) {
        ASlog.infoTagged("ASserviceAgent", "onUpdateReqArrived");
        AScmdUpdateReq updateReq = (AScmdUpdateReq) cmd;
        // Until the client reports the update has ended, the request is wrapped in an
        // EvtZeroUpdate; the final request is posted as the raw command.
        if(!updateReq.getClientUpdateEnd()) {
            EventBus.getDefault().post(new EvtZeroUpdate(updateReq));
        }else{
            EventBus.getDefault().post(updateReq);
        }
    }

    private void onUpdateRespArrived(AScmd cmd) {
        ASlog.infoTagged("ASserviceAgent", "onUpdateRespArrived");
        AScmdUpdateResp updateResp = (AScmdUpdateResp) cmd;
        EventBus.getDefault().post(updateResp);
    }

    private void sendConnectionFullMessage(String ip) {
        // Needs a client created by an earlier handshake; without one the message is dropped.
        if (cmdClient == null) {
            ASlog.errorTagged("ASserviceAgent", "sendConnectionFullMessage cmdClient == null");
            return;
        }
        ASlog.infoTagged("ASserviceAgent", "[sendConnectionFullMessage] send message to ip = " + ip);
        AScmdConnectFail connectFailCmd = new AScmdConnectFail();
        // Reason 1 reaches the peer's onConnectFailArrived, whose EvtUserConnMsg 515 then posts
        // EvtCpWifi(3).
        connectFailCmd.setReason(1);
        connectFailCmd.setRemoteIp(ip);
        cmdClient.sendCmd(connectFailCmd);
    }


    public void sendServerPortCmd(String ip, int port, int forBreak) {

        // Reuses the current client connection instead of creating a new one.
        if (cmdClient == null) {
            ASlog.errorTagged("ASserviceAgent", "sendServerPortCmd cmdClient == null");
            return;
        }

        AScmdHandshakeNew cmd = new AScmdHandshakeNew();
        cmd.setPort(port);
        cmd.setRemoteIp(ip);
        cmd.setForBreak(forBreak);
        cmdClient.sendCmd(cmd);
    }

    /**
     * Listens for peer commands on the local node's command port, the port handshakes announce
     * as remote_tcp_port. Does nothing while a server listens.
     */
    public void startCmdServer() {
        if (isServerRunning()) {
            return;
        }
        // A new server is created only when none is listening; it listens on the local node's
        // remote TCP port.
        cmdServer = new AScmdServer();
        cmdServer.setTcpListenPort(ASlinkNodeInfo.getInstance().getRemoteTcpPort());
        cmdServer.setObserver(this);
        cmdServer.start();
    }

    /**
     * Opens the session with a peer found on the link: sends it this device's handshake.
     */
    public void connectPeer(String ip, int tcpPort) {
        sendHandshake(ip, tcpPort, false);
    }

    public void stopCmdServer() {
        ASlog.errorTagged("ASserviceAgent", "pvn clear stopCmdServer");
        if (isServerRunning()) {
            // The reference is dropped after stopping, so isServerRunning turns false and
            // startCmdServer can create a new server.
            cmdServer.requestStop();
            cmdServer.stopServer();
            cmdServer = null;
        }
    }

    public void stopAll() {
        stopCmdServer();
        // The client is shut down but stays in the field; the next sendHandshake detaches it and
        // replaces it.
        if(cmdClient != null){
            cmdClient.shutdown();
        }

    }

    @Override
    public void onError(int errType, String remoteIp) {
        // Error 100 is turned into a leave with reason 1, so node removal and the offline event
        // follow the same path as a received leave.
        if (errType == 100 ) {
            ASlog.infoTagged("ASserviceAgent", "onCMDErrorOccur called ip = " + remoteIp);
            AScmdLeave clearNodeCmd = new AScmdLeave();
            clearNodeCmd.setLeaveReason(1);
            clearNodeCmd.setRemoteIp(remoteIp);
            onLeaveArrived(clearNodeCmd);
        }
    }

    @Override
    public void onCmdReceived(AScmd cmd) {
        if (cmd == null)
            return;
        // Type codes: 1 handshake, 2 new handshake with port, 3 leave, 4 connect fail, 5 refusal,
        // 99 update request, 110 update response; any other code is ignored.
        switch (cmd.getCmdType()) {
            case 2:
                onHandshakeNewArrived(cmd);
                break;
            case 1:
                onHandshakeArrived(cmd);
                break;
            case 3:
                onLeaveArrived(cmd);
                break;
            case 5:
                onChangePhoneReqArrived(cmd);
                break;
            case 99:
                onUpdateReqArrived(cmd);
                break;
            case 110:
                onUpdateRespArrived(cmd);
                break;
            case 4:
                onConnectFailArrived(cmd);
                break;
            default:
                break;
        }
    }

    // Only the first node in the list is compared
    public SessionState getSessionState(ASlinkNodeInfo nodeToCompare) {
        synchronized (nodeList) {
            // An empty list gives NO_NODE_IN_LIST, which accepts the handshake.
            if (nodeList == null || nodeList.isEmpty()) return SessionState.NO_NODE_IN_LIST;

            for (ASlinkNodeInfo ni : nodeList) {
                // A timezone of 0 on either side gives NO_TIME_ZONE. Otherwise equal device ids
                // with equal timezones give SAME_DEV_SAME_TIME_ZONE, equal ids with different
                // timezones give SAME_DEV_DIFF_TIME_ZONE, and different ids give DIFF_DEV.
                if (ni.getTimezone() != 0 && nodeToCompare.getTimezone() != 0) {
                    if (TextUtils.equals(ni.getDeviceId(), nodeToCompare.getDeviceId())) {
                        if (ni.getTimezone() == nodeToCompare.getTimezone())
                            return SessionState.SAME_DEV_SAME_TIME_ZONE;
                        return SessionState.SAME_DEV_DIFF_TIME_ZONE;
                    }
                    return SessionState.DIFF_DEV;
                }
                return SessionState.NO_TIME_ZONE;
            }
            return SessionState.NO_NODE_IN_LIST;
        }
    }


    public void clearNodeList() {
        ASlog.infoTagged("ASserviceAgent", "[clearNodeList] enter");
        synchronized (nodeList) {
            ASlog.debugMsg("kmt nodeList before clear" + nodeList);
            nodeList.clear();
            ASlog.debugMsg("kmt nodeList after clear" + nodeList);
        }
        // Besides emptying the list, every client connection and every server-side client is
        // dropped.
        if (cmdClient != null) {
            cmdClient.disconnectAll();
        }
        if(cmdServer != null) {
            cmdServer.stopAllClients();
        }
    }

    public void onLeaveArrived(AScmd cmd) {
        // Commands that are not AScmdLeave are logged and ignored.
        if (cmd instanceof AScmdLeave) {
            AScmdLeave leaveCmd = (AScmdLeave) cmd;
            ASlog.infoTagged("ASserviceAgent", "onLeaveArrived isFromMe:" + leaveCmd.isLeaving());
            ASlog.infoTagged("ASserviceAgent", "onLeaveArrived LeaveReson:" + leaveCmd.getLeaveReason());
            removeNodeFromNodeList(cmd.getRemoteIp(), leaveCmd.getLeaveReason());
        } else {
            ASlog.errorTagged("ASserviceAgent", "onLeaveArrived not AScmdLeave");
        }
    }

    public void respondHandshake(AScmd cmd) {

        // The command must be an AScmdHandshake.
        ASlinkNodeInfo node = ((AScmdHandshake) cmd).getRemoteNodeInfo();
        EventBus.getDefault().post(new EvtCpWifi(0));
        addNodeToNodeList(node);
        ASlog.infoTagged("ASserviceAgent", "onHandshakeArrived. start response handshake, send cmd node.getRemoteTcpPort() = " + node.getRemoteTcpPort());

        // The local version name is refreshed before the reply handshake is sent.
        ASlinkNodeInfo.getInstance().setAppVersion(ASlocalInfo.getVersionName());

        int remoteVer =  node.getAppVersionCode();
        int remoteAndroidVer = node.getSdkVersion();
        int remoteModel = node.getDeviceType();

        // The remote SDK version, device type and app version code are passed to MyPackagesData
        // through setSortType, setResultCount and setMode, together with the node itself.
        MyPackagesData.getInstance().setSortType(remoteAndroidVer);
        MyPackagesData.getInstance().setResultCount(remoteModel);
        MyPackagesData.getInstance().setMode(remoteVer);
        MyPackagesData.getInstance().setLinkNodeInfo(node);


        ASlog.infoTagged("ASserviceAgent", "onHandshakeArrived. remoteVer:" + remoteVer + ", remoteModel:" + node.getModel()+",remoteAndroidVer="+remoteAndroidVer);
        ASlog.infoTagged("ASserviceAgent", " node.getRemoteTcpPort() = " + node.getRemoteTcpPort());

        // The reply goes to the sender's IP on the port the peer announced, with an immediate
        // send.
        sendHandshake(cmd.getRemoteIp(), node.getRemoteTcpPort(), true);
        postUserConnMsg(513, node);
        ASlog.infoTagged("ASserviceAgent", "[addNodeToNodeList] user online message has been sent!");

        CompareResult result = findNearestNode();
        if (result != null) {
            int score = result.score;
            // After 500 ms on the main looper, a negative score posts EvtZeroUpdate with the
            // nearest node and a score of 0 posts the default EvtZeroUpdate; a positive score
            // posts nothing.
            if (score < 0) {
                new Handler(context.getMainLooper()).postDelayed(() -> {
                        sendZeroUpdate(result);
                }, 500L);
            } else if (score == 0) {
                new Handler(context.getMainLooper())
                        .postDelayed(() -> postZeroUpdate(), 500L);
            }
        }
    }


    public void removeNodeFromNodeList(String ip, int reason) {
        ASlog.infoTagged("ASserviceAgent", "[removeNodeFromNodeList] ip = " + ip);
        synchronized (nodeList) {
            // Breaking right after remove stops the for-each before it can step over the modified
            // list, which would throw ConcurrentModificationException.
            for (ASlinkNodeInfo node : nodeList) {
                if (node.getIp().equals(ip)) {
                    // The offline message 514 carries the leave reason as its extra, and EvtCp(1)
                    // is posted alongside it.
                    EventBus.getDefault().post(new EvtUserConnMsg(514,node).withExtra(reason));
                    EventBus.getDefault().post(new EvtCp(1));
                    nodeList.remove(node);
                    ASlog.infoTagged("ASserviceAgent", "[removeNodeFromNodeList] send user offline message!");

                    // The peer's IP is disconnected on both the client side and the server side.
                    if (cmdClient != null) {
                        cmdClient.removeConnection(ip);
                    }
                    if(cmdServer != null){
                        cmdServer.disconnectClient(ip);
                    }
                    break;
                }
            }
        }
    }

    private static void sendZeroUpdate(CompareResult result) {
        EventBus.getDefault().post(new EvtZeroUpdate(result.nearestNode));

    }

    private static void postZeroUpdate(){
        EventBus.getDefault().post(new EvtZeroUpdate());
    }

    private void postUserConnMsg(int id, Object ob) {
        EventBus.getDefault().post(new EvtUserConnMsg(id, ob));
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEnabled(boolean en){
        enabled = en;
    }

    /**
     * False both when no server exists and when one exists but is not listening.
     */
    public boolean isServerRunning(){
        if(cmdServer != null){
            return cmdServer.isListening();
        }
        return false;
    }
}

package com.braranor.weshare.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braranor.backup.composer.DataType;
import com.braranor.base.R;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.activity.select.CPFileItem;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpParentItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.basedata.Modules;
import com.braranor.weshare.cpnew.basedata.SelFileItem;
import com.braranor.weshare.cpnew.conn.control.ConnClient;
import com.braranor.weshare.cpnew.conn.control.ConnDialogEnum;
import com.braranor.weshare.cpnew.conn.control.ConnLocalOnlyHotspot;
import com.braranor.weshare.cpnew.conn.listener.OnConnClientLisener;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.google.gson.GsonBuilder;

import cn.dradaria.cloud.usercenter.importData.activity.WeShareService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Phone to phone: the user says which phone this is. The new phone opens a hotspot and receives;
 * the old phone lists its data, saves the ticked items as cpList.json, joins the new phone and
 * sends them. Both use WeShareService's engine; progress and the end come from its events.
 */
public class PhoneToPhoneShareActivity extends Activity implements OnConnClientLisener {
    /** The system data the old phone offers; SelFileItem counts each and its composer backs it up. */
    private static final DataType[] SYSTEM_DATA = {DataType.PHONEBOOK, DataType.SMS, DataType.CALLHISTORY,
            DataType.CALENDAR, DataType.ALARM, DataType.SETTINGS};
    private final Map<CheckBox, CpItem> rows = new LinkedHashMap<>();
    private WeShareEngine engine;
    private ConnClient client;
    private ConnLocalOnlyHotspot hotspot;
    private boolean sending;
    private TextView status;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = ((WeShareService.MyBinder) service).getService().getShareEngine();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            engine = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_to_phone_share);
        status = findViewById(R.id.cp_status);
        listItems();
        ((RadioGroup) findViewById(R.id.cp_role)).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.cp_role_new) {
                receive();
            }
        });
        findViewById(R.id.cp_send).setOnClickListener(v -> send());
        EventBus.getDefault().register(this);
        bindService(new Intent(this, WeShareService.class), connection, BIND_AUTO_CREATE);
    }

    private static CpItem item(String title, int type, int count) {
        CpParentItem group = new CpParentItem();
        group.setType(type);
        group.setName(title);
        group.setTotal(1);
        CpItem item = new CpItem();
        item.setItemType(type);
        item.setTitle(title);
        item.setItemNum(count);
        item.setParent(group);
        return item;
    }

    private void addRow(CpItem item) {
        CheckBox row = new CheckBox(this);
        row.setText(getString(R.string.cp_item_count, item.getTitle(), item.getItemNum()));
        ((LinearLayout) findViewById(R.id.cp_items)).addView(row);
        rows.put(row, item);
    }

    /** The old phone's data: each system data type and the pictures. */
    private void listItems() {
        SelFileItem.allItems.clear();
        for (DataType type : SYSTEM_DATA) {
            SelFileItem data = new SelFileItem(this, type, null, null, Modules.CHANGE_PHONE);
            SelFileItem.allItems.add(data);
            int count = data.getItemCount();
            CpItem item = item(data.title, CpType.getCode(type), count);
            // backed up before it is sent
            item.updateTiming(true, data.estimateSize(count));
            addRow(item);
        }
        CpItem pictures = item(getString(R.string.zas_tab_pic), CpType.getCode(DataType.PICS), 0);
        ASpicProvider provider = ASpicProvider.getInstance();
        for (ASpicProvider.ASpicGroupInfo group : provider.getImageDirList(false)) {
            List<ASpicProvider.ASpicInfo> images = provider.getBucketImages(group.bucketId);
            if (images != null) {
                for (ASpicProvider.ASpicInfo image : images) {
                    pictures.addSubFile(new SubFile(CPFileItem.fromAsPicInfo(image).path, false, false));
                }
            }
        }
        pictures.setItemNum(pictures.getSubFiles().size());
        pictures.refreshTotalSize();
        pictures.updateTiming(false, pictures.getTotalBytes());
        addRow(pictures);
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /** Old phone: saves the ticked items where CpEngineOld reads them and joins the new phone. */
    private void send() {
        String address = text(R.id.cp_address);
        int colon = address.lastIndexOf(':');
        if (engine == null || client != null || colon < 0) {
            return;
        }
        int port;
        try {
            port = Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            return;
        }
        List<CpItem> chosen = new ArrayList<>();
        for (Map.Entry<CheckBox, CpItem> row : rows.entrySet()) {
            if (row.getKey().isChecked()) {
                chosen.add(row.getValue());
            }
        }
        new File(ASlocalInfo.getWeShareDir() + "cpCache").mkdirs();
        JsonUtils.writeFileByPath(ASlocalInfo.getWeShareDir() + "cpCache/cpList.json",
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(chosen));
        String ssid = text(R.id.cp_ssid);
        String password = text(R.id.cp_password);
        client = new ConnClient(this, engine);
        client.setListener(this);
        client.startAutoConnect(ssid, password, address.substring(0, colon), port);
        client.preEnableNetwork(ssid, password);
    }

    /** New phone: waits for the old phone's data and opens the hotspot it joins. */
    private void receive() {
        if (engine == null || hotspot != null) {
            return;
        }
        findViewById(R.id.cp_role).setVisibility(View.GONE);
        findViewById(R.id.cp_old_phone).setVisibility(View.GONE);
        engine.startNewEngine(false);
        hotspot = new ConnLocalOnlyHotspot(this, engine, msg -> {
            Bundle info = msg.getData();
            ArrayList<String> ips = info.getStringArrayList("ip");
            String address = (ips == null || ips.isEmpty() ? "" : ips.get(0)) + ":"
                    + ASlinkNodeInfo.getInstance().getRemoteTcpPort();
            TextView view = findViewById(R.id.cp_hotspot);
            view.setText(getString(R.string.cp_hotspot_info, info.getString("ssid"), info.getString("password"), address));
            view.setVisibility(View.VISIBLE);
            return true;
        });
    }

    @Override
    public void onClientNodeFound(ASlinkNodeInfo node) {
        // the new phone answered: the old phone starts sending, once
        if (!sending) {
            sending = true;
            engine.startOldEngine(false);
        }
    }

    @Override
    public void showClientDialog(ConnDialogEnum dialogToShow) {
        status.setText(R.string.cp_conn_timeout);
    }

    @Override
    public void onClientStatus(int wifiState) {
        status.setText(wifiState);
    }

    @Override
    public void onClientWifiConnected(EvtWifiConnect evtWifiConnect) {
    }

    @Override
    public void onClientMessage(int requestCode, String message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtCpItemStChanged(EvtCpItemStChanged evt) {
        status.setText(getString(R.string.cp_item_state, evt.getItem().getTitle(), CpStateType.getStateText(evt.getState())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtTransEnd(EvtTransEnd evt) {
        // 20: the old phone sent everything; 30: the new phone received everything; 60: it restored everything
        int end = evt.getCount();
        status.setText(end == 20 || end == 30 || end == 60 ? R.string.cp_new_ST_FINISH : R.string.cp_new_ST_SEND_FAIL);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (client != null) {
            client.release();
        }
        if (hotspot != null) {
            hotspot.release();
        }
        unbindService(connection);
        super.onDestroy();
    }
}

package com.braranor.weshare.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import com.braranor.base.R;
import com.braranor.httpd.ASWebserviceAgent;
import com.braranor.httpd.aidl.IHttpd;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;

/**
 * PC sharing: binds HttpdService through ASWebserviceAgent, has it start the PC server and shows
 * the address to open in the computer's browser. Leaving the screen unbinds the service.
 */
public class PcConnMainActivity extends Activity implements ASWebserviceAgent.OnPcBindedListener {
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_conn_main);
        addressView = findViewById(R.id.pc_conn_address);
        ASWebserviceAgent.bindService(this, this);
    }

    @Override
    public void onPcBinded() {
        IHttpd httpd = ASWebserviceAgent.getHttpd();
        try {
            httpd.hasFeature(0);
            // the phone's address on the Wi-Fi the computer shares; getThreadCount is the port the server bound
            String url = WifiMangerUtil.getHttpUrl(this, true) + ":" + httpd.getThreadCount() + "/";
            addressView.setText(getString(R.string.pc_conn_open_address, url));
        } catch (RemoteException e) {
            ASlog.errorWithThrowable("PcConnMainActivity", "", e);
        }
    }

    @Override
    protected void onDestroy() {
        ASWebserviceAgent.unbindService(this);
        super.onDestroy();
    }
}

/*
 * Tells the IPC client how to reach the attachment service. It supplies an intent for
 * AttachmentManager.ACTION limited to one package, and it turns the bound IBinder into an
 * IAttachmentManager.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class AttachServiceHandler implements IServiceHandler<IAttachmentManager> {

    public AttachServiceHandler(Context context) {
        mServiceIntent = new Intent(AttachmentManager.ACTION);
        mServiceIntent.setPackage("com.talletia.cloud");
    }

    private final Intent mServiceIntent;

    @Override
    public IAttachmentManager onTransact(IBinder binder) {
        // asInterface gives null for a null binder, the object itself within one process, and a
        // Proxy otherwise.
        return IAttachmentManager.Stub.asInterface(binder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

}

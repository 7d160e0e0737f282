/*
 * Shows no layout of its own. It checks the permissions in MPermisionFit.PERMISSIONS and asks for
 * any that are denied. Once all are granted it starts the cloud center activity and finishes; a
 * refusal finishes it too.
 */
package cn.dradaria.cloud.common.permissionfit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.dradaria.cloud.common.R;

public class RequestPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * If nothing in the target package handles the action, startActivity throws
     * ActivityNotFoundException and finish is never reached.
     */
    private void openCloudCenter() {

        Intent intent = new Intent("nubia.cloud.action.Center");
        // setPackage limits the intent to this app's package, so the action resolves only there.
        intent.setPackage("com.talletia.cloud");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = MPermisionFit.PERMISSIONS;
        String[] denies = MPermisionFit.findDeniedPermissions(this, permissions);
        if (denies.length == 0) {
            openCloudCenter();
        } else {
            MPermisionFit.requestPermissions(this, denies, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, the one used in onCreate, is handled, and any other code just
        // closes the activity. A refusal shows the toast through the application context, which
        // stays valid after finish.
        switch (requestCode) {
            case 100:
                if (MPermisionFit.allGranted(grantResults)) {
                    openCloudCenter();
                } else {
                    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.common_no_permission), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }
}

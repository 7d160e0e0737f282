/*
 * A short-lived activity that asks to become the default SMS app, then finishes and reports
 * through SmsSwitchUtil whether it now is. The allowWarning extra chooses between
 * requestDefaultSms and requestDefaultSmsSilent. If the request cannot be started, the activity
 * finishes at once. Otherwise a 30-second timeout or a result with request code 100 ends it.
 */
package com.braranor.backup.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.braranor.log.ASlog;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;

public class SmsSwitchActivity extends Activity {
  private Handler handler = new Handler();
  /**
   * Fallback that finishes and reports when the user never answers the request.
   */
  private Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      finishWithResult();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean allowWarning = getIntent().getBooleanExtra("allowWarning", false);
    //请求切换默认短信应用,超时后自行结束
    if (allowWarning) {
      if (DefaultSmsUtil.requestDefaultSms(SmsSwitchActivity.this)) {
        // 30 * 1000 ms is 30 seconds, after which the activity finishes even without a result.
        handler.postDelayed(timeoutRunnable, 30 * 1000);
      } else {
        finishWithResult();
      }
    } else {
      if (DefaultSmsUtil.requestDefaultSmsSilent(SmsSwitchActivity.this)) {
        handler.postDelayed(timeoutRunnable, 30 * 1000);
      } else {
        finishWithResult();
      }
    }
  }

  private void finishWithResult() {
    finish();
    // The reported value comes from checking the current default SMS app, not from the result
    // code, so a timeout still reports the real state.
    SmsSwitchUtil.getInstance().emitResult(DefaultSmsUtil.isDefaultSmsApp(SmsSwitchActivity.this));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    ASlog.debugTagged("SmsSwitch", "sms onActivityResult");
    // Only request code 100 is treated as the answer to the default-SMS request. Other codes go to
    // the superclass.
    if (requestCode == 100) {
      ASlog.debugTagged("SmsSwitch", "sms DEFAULT_SMS_REQUEST_CODE onActivityResult");
      finishWithResult();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the pending timeout so it cannot run after the activity is destroyed.
    handler.removeCallbacks(timeoutRunnable);
  }
}

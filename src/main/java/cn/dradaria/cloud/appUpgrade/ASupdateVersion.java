/*
 * Runs one ASupdateManager check on its own thread; cancel detaches the handler, so no later
 * result is sent, and interrupts the thread.
 */
package cn.dradaria.cloud.appUpgrade;

import android.content.Context;
import android.os.Handler;

public class ASupdateVersion extends Thread {
   ASupdateManager manager;

   public ASupdateVersion(Context context, Handler handler) {
     manager = new ASupdateManager(context, handler);
   }

   public synchronized void cancel() {
     manager.detach();
     interrupt();
   }

   @Override
   public void run() {
     manager.checkUpdate();
   }
}

/*
 * A process-wide singleton that hands one boolean result to a stored RxJava emitter and then
 * completes it. With no emitter, or a disposed one, the result is dropped.
 */
package com.braranor.backup.data;

import io.reactivex.ObservableEmitter;

public class SmsSwitchUtil {
  private static SmsSwitchUtil instance = new SmsSwitchUtil();
  private ObservableEmitter<Boolean> emitter;

  public void emitResult(boolean result) {
    if (emitter != null && !emitter.isDisposed()) {
      emitter.onNext(result);
      emitter.onComplete();
    }
  }

  public static SmsSwitchUtil getInstance() {
    return instance;
  }
}

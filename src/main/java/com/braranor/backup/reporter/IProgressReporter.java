/*
 * Callbacks a backup or restore run uses to report its start, progress, per-composer success,
 * completion or failure, an overall result code and its end.
 */
package com.braranor.backup.reporter;

import android.os.Bundle;

import com.braranor.backup.composer.Composer;

public interface IProgressReporter {

    public void notifyBegin(Composer composer);

    public void notifyEnd();

    public void notifyProgress(int progress, int count);

    public void notifySuccess(Composer composer);

    public void notifyCompleted(Composer composer, Bundle result);

    public void notifyFailed(Composer composer, String message);

    public void notifyResult(int result);
}

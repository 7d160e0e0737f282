/*
 * Entry handler that advances the composer's progress once for each vCard entry created and
 * reports 8195 while the composer is cancelled. It adds up the time it spends and logs the total
 * at the end when performance logging is on.
 */
package com.braranor.backup.format.vxx.vcard;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.vcard.VCardConfig;
import com.braranor.vcard.VCardEntry;
import com.braranor.vcard.VCardEntryHandler;

public class ProgressShower implements VCardEntryHandler {
    private Composer composer;
    private long elapsedMillis;

    public ProgressShower(Composer composer) {
        this.composer = composer;
    }

    @Override
    public void onEnd() {
        if (VCardConfig.showPerformanceLog()) {
            ASlog.debugTagged("vcard.ProgressShower", String.format("Time to progress a dialog: %d ms", Long.valueOf(this.elapsedMillis)));
        }
    }

    @Override
    public void onEntryCreated(VCardEntry vCardEntry) {
        long start = System.currentTimeMillis();
        composer.incrementProgress();

        // This only reports the code; it does not stop parsing, so it repeats for every later
        // entry.
        if(composer.isCancelled()){
            composer.reportProgress(8195);
        }
        // Adds the time of this call only, so the total covers progress work alone.
        elapsedMillis += System.currentTimeMillis() - start;
    }

    @Override
    public void onStart() {
    }
}

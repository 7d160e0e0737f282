package cn.dradaria.cloud.finder.shake;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.cloud.finder.R;

/**
 * The ring panel of the finder window: rings the alarm tone and vibrates until stopped, and shows
 * the owner's message.
 */
public class FinderShake {
    private final Context context;
    private final TextView messageView;
    private Ringtone ringtone;

    public FinderShake(View root, Context context) {
        this.context = context;
        messageView = root.findViewById(R.id.tv_finder_shake_message);
    }

    public void startShake() {
        stopShake();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            ringtone.play();
        }
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 800, 400}, 0));
        }
    }

    public void stopShake() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void showMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}

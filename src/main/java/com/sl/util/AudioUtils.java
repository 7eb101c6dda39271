/*
 * Plays alert feedback according to the stored voice and vibration switches, which it reads
 * through SharepreUtils. playmediaBiBi gives a one-shot beep with a short vibration. playmedia
 * starts a looping alarm ringtone plus a repeating vibration, and both keep running until
 * stopmedia. The player and its playing flag are static, so at most one looping alarm player
 * exists at a time.
 */
package com.sl.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;

import health.linktop.wtb.R;

import java.io.IOException;

public class AudioUtils {
    private boolean voiceon;
    private boolean vibrationon;
    private static final AudioUtils instance = new AudioUtils();
    private boolean isvibrator = false;
    // 播放警报器
    private static MediaPlayer mediaPlayer;
    private static boolean isMediaPlaying = false;

    private Vibrator vibrator;

    private AudioUtils() {
    }

    public static AudioUtils getInstance() {
        return instance;
    }

    /**
     * Each call creates a new player for the bibi sound that releases itself on completion, so
     * overlapping calls play at the same time.
     */
    public void playmediaBiBi(Context context) {
        voiceon = SharepreUtils.getInstance(context).getIsVoiceOn();
        vibrationon = SharepreUtils.getInstance(context).getIsVibrationOn();
        if (vibrationon) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is off 500 ms, on 1000, off 500, on 1000, which is about 3 seconds in
            // total, played once.
            long[] pattern = {500, 1000, 500, 1000}; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, -1);// 第二个参数 repeat 设置成 -1
            // 不重复，设置成0 就会循环震动
        }
        if (voiceon) {
            MediaPlayer mediaPlayerbibi = MediaPlayer.create(context,
                    R.raw.bibi);
            mediaPlayerbibi.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayerbibi.start();
        }
    }


    public void playmedia(Context context) {
        // Guard: while a looping alarm player exists, repeat calls neither vibrate again nor
        // restart the audio. With voice off the player stays null, so each call starts the
        // vibration again.
        if (mediaPlayer == null) {
            voiceon = SharepreUtils.getInstance(context).getIsVoiceOn();
            vibrationon = SharepreUtils.getInstance(context)
                    .getIsVibrationOn();
            if (vibrationon) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // With repeat index 2, the device waits 1500 ms and vibrates 1000 ms, then loops
                // from index 2 (1500 off, 1000 on) until vibrator.cancel() in stopmedia.
                long[] pattern = {1500, 1000, 1500, 1000}; // OFF/ON/OFF/ON...
                vibrator.vibrate(pattern, 2);// 第二个参数 repeat 为循环起始下标，-1 不重复
                isvibrator = true;
            }

            if (voiceon) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Sets the music-stream volume two steps below its maximum (for example, 13 when
                // the maximum is 15), with flags 0 so no volume UI is shown.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max - 2, 0);
                mediaPlayer = new MediaPlayer();
                // On any failure the player is released, so the next alarm tries again.
                try {
                    mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    isMediaPlaying = true;
                    Log.e("", "mediaPlayer start:" + mediaPlayer);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!isMediaPlaying) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

        }
    }


    /**
     * Releases the alarm player and clears it so the next playmedia call passes its null guard.
     * Vibration is cancelled only if playmedia started it.
     */
    public void stopmedia() {
        if (vibrator != null && isvibrator) {
            vibrator.cancel();
        }
        if (mediaPlayer != null && isMediaPlaying) {
            Log.e("", "mediaPlayer stop:" + mediaPlayer);
            mediaPlayer.release();
            mediaPlayer = null;
            isMediaPlaying = false;
        }
    }

    public boolean isMediaPlaying() {
        return isMediaPlaying;
    }
}

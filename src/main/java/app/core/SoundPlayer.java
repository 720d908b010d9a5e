package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * Background music and the piece sounds. Music plays while it is switched on ("s1") and the
 * activity runs: it starts paused, and resumeMusic starts it; the piece sounds play while sound is
 * switched on ("s2").
 */
public class SoundPlayer {

    private final MediaPlayer music;
    private final MediaPlayer pinSound;
    private final MediaPlayer completeSound;
    private boolean musicEnabled;
    private boolean soundEnabled;
    private boolean paused = true;

    public SoundPlayer(Context context) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        musicEnabled = prefs.getBoolean("s1", true);
        soundEnabled = prefs.getBoolean("s2", true);
        music = open(context, "music.ogg");
        music.setLooping(true);
        pinSound = open(context, "pin.ogg");
        completeSound = open(context, "complete.ogg");
    }

    private static MediaPlayer open(Context context, String name) throws IOException {
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor fd = context.getAssets().openFd("sounds/" + name);
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        player.prepare();
        return player;
    }

    private void updateMusic() {
        if (musicEnabled && !paused) {
            if (!music.isPlaying()) music.start();
        } else if (music.isPlaying()) {
            music.pause();
        }
    }

    private void playSound(MediaPlayer sound) {
        if (soundEnabled) {
            sound.seekTo(0);
            sound.start();
        }
    }

    public void pauseMusic() {
        paused = true;
        updateMusic();
    }

    public void resumeMusic() {
        paused = false;
        updateMusic();
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        updateMusic();
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * The sound of the last piece pinned, when the puzzle is finished.
     */
    public void playCompleteSound() {
        playSound(completeSound);
    }

    /**
     * The sound of a piece pinned in its slot.
     */
    public void playPinSound() {
        playSound(pinSound);
    }

    public void release() {
        music.release();
        pinSound.release();
        completeSound.release();
    }
}

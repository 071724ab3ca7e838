/*
 * Plays one asset track at a time through a single Android MediaPlayer, with a repeat counter and
 * a mute flag. play(String,int) releases any previous player, load opens the asset from a folder
 * named by the original screen width and height, and play2 starts it. A loop count of -1 uses the
 * player's native looping, while larger counts are repeated by the completion listener. stopSound
 * only pauses, so rePlay can resume, whereas stopSoundAndReset releases the player and asset
 * descriptor and clears the saved id and filename.
 */
package com.game.Engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 音乐播放核心类，采用系统自带播放器来播放
 */


public class CSound {
    private MediaPlayer mediaPlayer;
    /**
     * Plays still owed: the completion listener decrements it, and -1 means endless native
     * looping.
     */
    private int loop_count;

    /**
     * While true, play stores only the loop counts and loads nothing.
     */
    private boolean bMute;
    public float GetVolume() {
        return m_vol;
    }
    public void SetVolume(float vol) {
        SetVolume(vol, true);
    }

    /**
     * With stopWhenZero set, a volume of exactly 0 pauses playback instead of being applied; m_vol
     * is stored in both cases, so GetVolume reports it.
     */
    public void SetVolume(float vol, boolean stopWhenZero) {
        m_vol = vol;
        if (vol == 0 && stopWhenZero)
            stopSound();
        else if (mediaPlayer != null)
            mediaPlayer.setVolume(vol, vol);
    }

    /**
     * Loop count of the last play request; rePlay reads it to decide whether resuming is allowed.
     */
    private int save_loop;
    private int save_index;
    private float m_vol;
    private String cur_filename;

    public CSound() {
        bMute = false;
        loop_count = 1;
        m_vol = 100;
        cur_filename = "";
        save_index = -1;
        m_soundFd = null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (cur_filename != null)
            Debug.write_log("CSound free =" + cur_filename);
        stopSoundAndReset();
        cur_filename = null;
        super.finalize();
    }

    public int getLoop() {
        return loop_count;
    }

    public boolean getMute() {
        return bMute;
    }
    public int getSoundId() {
        return save_index;
    }

    public boolean isPlay() {
        if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		return false;
	}

    /**
     * Exceptions anywhere in loading are caught here, so callers get no failure signal.
     */
    void load(String filename) {
        try {
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();

            if (filename.charAt(0) == '/') {
                filename = filename.substring(1, filename.length());
            }
            StringBuffer strbuf = new StringBuffer();
            strbuf.append(filename);
            // Together with the check above, up to two leading slashes are stripped before exactly
            // one is put back.
            if (strbuf.charAt(0) == '/') {
                strbuf.delete(0, 1);
            }
            strbuf.insert(0, "/");
            strbuf.insert(0, String.valueOf(Manager.SCREEN_ORGHEIGHT));
            // Example: "/music/3.mid" with width 480 and height 800 becomes "480800/music/3.mid",
            // since the two numbers are joined with no separator.
            strbuf.insert(0, String.valueOf(Manager.SCREEN_ORGWIDTH));
            Debug.write_log(Debug._ENGINE_LEVEL_0, "sound path=" + strbuf.toString());

            filename = strbuf.toString();
            try {
                m_soundFd = Manager.manager.getContext().getAssets()
                        .openFd(filename);
            } catch (Exception e) {
                // Only ".mp3" names retry as ".ogg"; for any other name m_soundFd stays null and
                // setDataSource throws into the outer catch.
                if (filename.endsWith(".mp3")) {
                    filename = filename.substring(0, filename.length() - 4);
                    filename = filename + ".ogg";
                    m_soundFd = Manager.manager.getContext().getAssets()
                            .openFd(filename);
                }
            }

            mediaPlayer.setDataSource(m_soundFd.getFileDescriptor(),
                    m_soundFd.getStartOffset(), m_soundFd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                int count = 0;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Example with loop 3: the first play ends, 3 becomes 2 and it restarts, 2
                    // becomes 1 and it restarts, then playback stops after three plays.
                    if (loop_count > 1) {
                        loop_count--;
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    } else {
                        count++;
                        Debug.write_log("CSound play completion! count="
                                + count);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private AssetFileDescriptor m_soundFd;

    public void play(int index, int loop) {
        play("/music/" + index + ".mid", loop);
        // Stored after the call because play(String,int) runs stopSoundAndReset, which sets
        // save_index back to -1.
        save_index = index;
        save_loop = loop;
    }

    public void play(String filename, int loop) {
        try {
            loop_count = loop;
            save_loop = loop;
            if (!bMute) {
                cur_filename = filename;
                // The old player is released before loading so only one player and one asset
                // descriptor are held at a time.
                stopSoundAndReset();
                load(filename);
                play2(loop);
            }
        } catch (Exception e) {
        }
    }

    void play2(int loop) {
        try {
            if (mediaPlayer != null) {
                loop_count = loop;
                mediaPlayer.setLooping((loop_count == -1));
                mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resumes only when the last request looped forever; rePlay2 below resumes regardless of the
     * loop count.
     */
    public void rePlay() {
        if (save_loop == -1) {
            if (!getMute()) {
                if (mediaPlayer != null)
                    mediaPlayer.start();
            }
        }
    }

    void rePlay2() {
        if (!getMute()) {
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    public void setMute(boolean mute) {
        bMute = mute;
        if (bMute) {
            stopSound();
        }
    }

    public void stopSound() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void stopSoundAndReset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            try {
                if (m_soundFd != null)
                    m_soundFd.close();
            } catch (Exception e) {
            }
            m_soundFd = null;
        }

        // These are cleared even when no player exists.
        loop_count = 0;
        save_index = -1;
        cur_filename = "";
    }
}

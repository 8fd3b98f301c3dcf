/*
 * Plays one of seven bundled MIDI tracks through a single MMAPI Player. play loads a track when
 * none is loaded or a different one is current, then starts it. stop fully closes the player, so
 * the next play reloads the resource. Track 6 plays once and all others loop without end. The
 * canvas reads volume and currentTrack to restart the last track after a pause.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
    private Player player = null;
    public int currentTrack;
    public int volume = 25;
    private String[] trackFiles = new String[]{
            "/music/menu.mid",
            "/music/pb.mid",
            "/music/gun.mid",
            "/music/boss1.mid",
            "/music/boss2.mid",
            "/music/boss3.mid",
            "/music/logo.mid"
    };
    private static SoundManager instance;
    /**
     * Static while player belongs to the instance, so it refers to the most recently prefetched
     * player. applyVolume checks it for null because a player need not offer a volume control.
     */
    private static VolumeControl volumeControl;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private void loadTrack(int index) {
        try {
            this.player = Manager.createPlayer(
                    this.getClass().getResourceAsStream(this.trackFiles[index]),
                    "audio/midi"
            );
            this.player.prefetch();
            volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            if (index == 6) {
                this.player.setLoopCount(1);
            } else {
                this.player.setLoopCount(-1);
            }
            this.currentTrack = index;
            this.applyVolume();
        } catch (IOException e) {
        } catch (MediaException e) {
        }
    }

    public final void play(int index) {
        try {
            if (this.player == null) {
                this.loadTrack(index);
            } else if (this.currentTrack != index) {
                this.stop();
                this.loadTrack(index);
            }
            // If loading failed, player is still null here and start throws; the catch below
            // absorbs it, so play does nothing.
            this.player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
            this.player = null;
        } catch (Exception e) {
        }
    }

    public final void applyVolume() {
        if (this.player == null || volumeControl == null) return;
        volumeControl.setLevel(this.volume);
    }
}

/*
 * Plays short WAV clips held in memory through a single MMAPI Player, so clips never overlap. The
 * constructor turns sound off unless an audio/x-wav content type is listed and the supports.mixing
 * property is "true". addSound stores a clip and returns its slot; play(slot) reuses the current
 * player when the same clip repeats and otherwise closes it and builds a new one. A failure while
 * building a player disables sound in every instance, since enabled is static, and drops this
 * instance's clips.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    /**
     * The one player in use, built for the clip in playingIndex.
     */
    private Player player;
    private static boolean enabled;
    /**
     * Passed to VolumeControl.setLevel only when a player is created, so a change applies from the
     * next new player; 0 makes play return early.
     */
    public static int volume;
    private MemoryDataSource[] sounds;
    /**
     * Slot the current player was built for, or -1 when no usable player exists.
     */
    private int playingIndex;
    private int soundCount;
    
    static {
        SoundPlayer.enabled = true;
    }
    
    public SoundPlayer() {
        this.playingIndex = -1;
        this.soundCount = 0;
        // Fixed capacity of 30 clips, filled in order by addSound.
        this.sounds = new MemoryDataSource[30];
        SoundPlayer.enabled = isContentTypeSupported("audio/x-wav");
        SoundPlayer.enabled = ("true".equals(System.getProperty("supports.mixing")) && SoundPlayer.enabled);
        if (!SoundPlayer.enabled) {
            // Dropping the array makes later addSound calls return -1 and play calls return at
            // once.
            this.releaseSounds();
        }
    }
    
    public final void play(final int index) {
        if (this.sounds == null || index < 0 || SoundPlayer.volume == 0 || !SoundPlayer.enabled || index >= this.sounds.length || this.sounds[index] == null) {
            return;
        }
        // A started player means another clip is still running, so the request is dropped instead
        // of queued.
        if (this.player != null) {
            if (this.player.getState() == Player.STARTED) {
                return;
            }
        }
        else {
            this.playingIndex = -1;
        }
        this.sounds[index].rewind();
        // Same slot as last time reuses the existing player; any other slot needs a new one
        // because each player is bound to one data source.
        if (index != this.playingIndex) {
            closePlayer(this.player);
            if ((this.player = this.createPlayer(this.sounds[index])) == null) {
                return;
            }
        }
        this.startPlayer(this.player, index);
    }
    
    /**
     * Marks index as playing before start, so a repeat of the same clip reuses this player; on
     * failure the mark is cleared and the player closed, forcing a fresh player next time.
     */
    private void startPlayer(final Player player, final int index) {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.UNREALIZED) {
                player.prefetch();
                player.realize();
            }
            if (player.getState() != Player.CLOSED) {
                if (index != -1) {
                    this.playingIndex = index;
                }
                player.start();
            }
        }
        catch (Exception ex) {
            if (index != -1) {
                this.playingIndex = -1;
            }
            closePlayer(player);
        }
    }
    
    private static boolean isContentTypeSupported(final String contentType) {
        // A null protocol asks MMAPI for the types of all protocols; a substring match also
        // accepts entries such as a type with extra parameters.
        final String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < supportedContentTypes.length; ++i) {
            if (supportedContentTypes[i].indexOf(contentType) >= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Feeds the clip to Manager.createPlayer through an InputStream that reads one byte at a time
     * from the data source's first stream, then sets the volume. Failures while setting volume or
     * prefetching are ignored and the player is still returned, but any other failure disables
     * sound and returns null.
     */
    private Player createPlayer(final MemoryDataSource memoryDataSource) {
        try {
            final Player player = Manager.createPlayer(new java.io.InputStream() { public int read() throws java.io.IOException { final byte[] b = new byte[1]; return memoryDataSource.getStreams()[0].read(b, 0, 1) == 1 ? b[0] & 0xFF : -1; } }, memoryDataSource.getContentType());
            player.realize();
            if (player != null) {
                try {
                    VolumeControl volumeControl;
                    if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null) {
                        volumeControl.setLevel(SoundPlayer.volume);
                    }
                }
                catch (Exception ex) {}
            }
            try {
                player.realize();
                player.prefetch();
            }
            catch (Exception ex2) {}
            return player;
        }
        catch (Exception ex3) {
            SoundPlayer.enabled = false;
            this.releaseSounds();
            return null;
        }
    }
    
    /**
     * Returns the slot just filled, so the first clip gets 0 and the next 1; returns -1 once sound
     * is disabled.
     */
    public final int addSound(final byte[] wavData) {
        if (SoundPlayer.enabled && this.sounds != null) {
            this.sounds[this.soundCount] = new MemoryDataSource("audio/x-wav", wavData, 0, wavData.length);
            return ++this.soundCount - 1;
        }
        return -1;
    }
    
    private static void closePlayer(final Player player) {
        if (player == null) {
            return;
        }
        try {
            player.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Clears every slot and the array itself, then asks for garbage collection to reclaim the clip
     * data.
     */
    private void releaseSounds() {
        if (this.sounds != null) {
            for (int i = 0; i < this.sounds.length; ++i) {
                this.sounds[i] = null;
            }
            this.sounds = null;
        }
        System.gc();
    }
}

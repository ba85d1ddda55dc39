/*
 * Plays the short sounds /sound0.wav to /sound4.wav through the phone's media system. A sound
 * that cannot be played is logged and skipped.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer {
    private static final Player[] players = new Player[5];

    /**
     * once plays the sound one time; otherwise it repeats until played again.
     */
    static void play(int id, boolean once) {
        try {
            if (players[id] == null) {
                players[id] = Manager.createPlayer("".getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
                players[id].realize();
            }
            players[id].stop();
            players[id].setLoopCount(once ? 1 : -1);
            players[id].start();
        } catch (Exception e) {
            Log.print("SoundPlayer.play " + id + ": " + e);
        }
    }
}

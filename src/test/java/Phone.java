/*
 * Starts the game once in MicroEmulator without a window, sharing its classes with the tests, and
 * pauses its loop so that the tests tick it themselves.
 */
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
    static GameMidlet midlet;

    static Game start() {
        if (midlet == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            midlet.pauseApp();
        }
        return Game.getInstance();
    }
}

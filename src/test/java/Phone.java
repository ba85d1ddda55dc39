/*
 * Starts the game once in MicroEmulator without a window, sharing its classes with the tests, and
 * pauses its loop so that the tests tick it themselves.
 */
import javax.microedition.rms.RecordStore;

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

    /**
     * Empties the record store and starts the game as the phone does: a new game on map 0.
     */
    static Game newGame() throws Exception {
        Game game = start();
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        game.startGame();
        return game;
    }

    static void tick(Game game, int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }
}

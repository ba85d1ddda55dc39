/*
 * Starts the game once in MicroEmulator without a window, sharing its classes with the tests, and
 * pauses its loop so that the tests tick it themselves.
 */
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
    static final int RIGHT_SOFT_KEY = -7;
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

    /**
     * A new game on map 0 outside the tutorial, with the player at (200, 250) facing right and
     * nothing else on the map.
     */
    static Game arena() throws Exception {
        Game game = newGame();
        Game.tutorialMode = false;
        Game.enemies.removeAllElements();
        Game.player.x = 200;
        Game.player.y = 250;
        game.tick();
        return game;
    }

    static EnemySprite add(int kind, int x, int y, int hp, int attackChance, int drop) {
        EnemySprite enemy = new EnemySprite(kind, 0, x, y, hp, hp, 10, attackChance, 0, drop, 0, 1, 0, 0, 0, 1, 0);
        Game.enemies.addElement(enemy);
        return enemy;
    }

    static EnemySprite find(int kind) {
        for (int i = 0; i < Game.enemies.size(); i++) {
            EnemySprite enemy = (EnemySprite) Game.enemies.elementAt(i);
            if (enemy.kind == kind) {
                return enemy;
            }
        }
        return null;
    }

    /**
     * Presses 5 three times and then 5 (key 4) or 3 (key 9), a press every third tick, and returns
     * the highest player state reached.
     */
    static int combo(Game game, int lastKey) {
        int highest = 0;
        for (int i = 0; i < 40; i++) {
            if (i % 3 == 0 && i < 12) {
                game.keyState[i < 9 ? 4 : lastKey] = 1;
            }
            game.tick();
            game.keyState[9] = 0;
            highest = Math.max(highest, PlayerRole.getState());
        }
        return highest;
    }

    /**
     * Presses and releases a key, then ticks.
     */
    static void press(Game game, int keyCode, int ticks) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        tick(game, ticks);
    }

    static void tick(Game game, int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }
}

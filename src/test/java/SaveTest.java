/*
 * Covers the bag and the saved game: items written to and read back from a SaveSlot, items used
 * from the pause list, the per-item cap, and startGame either continuing a stored game or starting
 * a new one when the record store is empty. All tests share the one headless game, so each sets
 * the items and stats it checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
    @Test
    public void bagIsSavedAndReadBack() {
        Phone.start();
        SaveSlot slot = new SaveSlot("bag");
        PlayerRole.items[2] = 4;
        // Both saves go to the same slot. The count stays at 1 because the second save replaces
        // the first record.
        assertTrue(Game.player.saveItems(slot));
        PlayerRole.items[13] = 2;
        assertTrue(Game.player.saveItems(slot));
        assertEquals("the second save overwrites the first record", 1, slot.getSaveCount());
        // Clearing the slots before loading shows that the values come back from the record.
        PlayerRole.items[2] = 0;
        PlayerRole.items[13] = 0;
        assertTrue(Game.player.loadItems(slot));
        assertEquals(4, PlayerRole.items[2]);
        assertEquals(2, PlayerRole.items[13]);
    }

    @Test
    public void anAppleUsedFromTheListHeals200AndLeavesTheBagWhileTheWorldWaits() throws Exception {
        Game game = Phone.arena();
        PlayerRole.items[2] = 2;
        Game.player.hp = 100;
        game.keyPressed(Phone.RIGHT_SOFT_KEY);
        assertTrue(Game.player.paused);
        // With keyState[3] set, 5 uses an apple from slot 2: hp goes from 100 to 300 and the count
        // from 2 to 1. The paused player stays at x 200.
        game.keyState[3] = 1;
        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        assertEquals(300, Game.player.hp);
        assertEquals(1, PlayerRole.items[2]);
        assertEquals("the player waits too", 200, Game.player.x);
        game.keyState[3] = 0;
        // 8 and then 5 pick the chicken, which the bag lacks, so nothing heals.
        game.keyPressed(Canvas.KEY_NUM8);
        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        assertEquals("no chicken, no heal", 300, Game.player.hp);
        game.keyPressed(Phone.RIGHT_SOFT_KEY);
        assertFalse(Game.player.paused);
    }

    @Test
    public void aFullItemRefusesOneMore() throws Exception {
        Phone.arena();
        PlayerRole.items[2] = 9;
        // At nine in slot 2, adding one more fails and leaves the count as it was.
        assertFalse(Game.player.useItem(2, 1));
        assertEquals(9, PlayerRole.items[2]);
    }

    @Test
    public void aStoppedGameContinuesOnItsMapWithItsBagAndAttributes() throws Exception {
        Game game = Phone.newGame();
        // Two passes clear the map and step onto the pass point, reaching map 2. hp 321 and lives
        // 5 are set before each move so the continued game can be checked against known values.
        for (int map = 1; map <= 2; map++) {
            for (int i = 0; i < Game.enemies.size(); i++) {
                ((EnemySprite) Game.enemies.elementAt(i)).dead = true;
            }
            Game.player.x = 900;
            Game.player.y = 250;
            Game.player.hp = 321;
            Game.player.lives = 5;
            game.tick();
        }
        PlayerRole.items[4] = 3;
        Game.player.useItem(2, 1);
        // A second startGame with the record store intact continues on map 2 without the tutorial,
        // with the bag and stats as they were left.
        game.startGame();
        assertEquals(2, Game.currentMap);
        assertFalse(Game.tutorialMode);
        assertEquals(3, PlayerRole.items[4]);
        assertEquals(1, PlayerRole.items[2]);
        assertEquals(321, Game.player.hp);
        assertEquals(5, Game.player.lives);
    }

    @Test
    public void anEmptyRecordStoreStartsANewGame() throws Exception {
        Phone.start();
        PlayerRole.items[2] = 5;
        Game.player.lives = 3;
        // newGame empties the record store first, so the values set just before give way to a
        // fresh start: tutorial on, map 0, empty slot 2 and nine lives.
        Phone.newGame();
        assertTrue(Game.tutorialMode);
        assertEquals(0, Game.currentMap);
        assertEquals(0, PlayerRole.items[2]);
        assertEquals(9, Game.player.lives);
    }
}

/*
 * Plays a new game's tutorial from step 0 to the end with real key input. read presses 5 until
 * Tutorial.typing clears. Each step's action is then performed, and the test checks that stepIndex
 * moves on, that step rewards land and that out-of-order actions do not count. Clearing map 0 and
 * reaching map 1 lets the last confirmation be read, which ends tutorialMode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TutorialTest {
    /**
     * Turns the pages with 5 until the tutorial waits for the player again.
     */
    private static void read(Game game) {
        // Up to 400 presses, one tick each, turn the pages. The assert below fails if text is
        // still typing after that.
        for (int i = 0; i < 400 && Tutorial.typing; i++) {
            Phone.press(game, Canvas.KEY_NUM5, 1);
        }
        assertFalse(Tutorial.typing);
    }

    @Test
    public void aNewGameWalksThroughTheTenStepsByPlayingThem() throws Exception {
        Game game = Phone.newGame();
        assertTrue(Game.tutorialMode);
        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        // In tutorial mode 5 leaves the player in state 0 instead of attacking.
        assertEquals("5 turns the page instead of attacking", 0, PlayerRole.getState());
        read(game);
        // 5-5-5-3 during step 0 is ignored because advance marks step 1 only once step 0 is done,
        // so stepIndex stays 0.
        Phone.combo(game, 9);
        read(game);
        assertEquals("a finisher out of turn does not count", 0, Tutorial.stepIndex);
        Phone.combo(game, 4);
        read(game);
        assertEquals(1, Tutorial.stepIndex);
        Phone.combo(game, 9);
        read(game);
        assertEquals(2, Tutorial.stepIndex);
        assertEquals("the reward for step 1", 3, PlayerRole.items[11]);
        // 35 ticks let the # skill play through.
        Phone.press(game, Canvas.KEY_POUND, 35);
        read(game);
        assertEquals(3, Tutorial.stepIndex);
        assertEquals("the reward for step 2", 3, PlayerRole.items[12]);
        Phone.press(game, Canvas.KEY_NUM9, 1);
        read(game);
        assertEquals(4, Tutorial.stepIndex);
        Phone.press(game, Canvas.KEY_POUND, 35);
        read(game);
        assertEquals(5, Tutorial.stepIndex);
        Game.player.x = 160;
        Game.player.y = 270;
        // Placed at (160, 270), one 5 breaks the box, and 20 ticks let the apple drop and be
        // picked up.
        Phone.press(game, Canvas.KEY_NUM5, 20);
        assertEquals("the apple from the box is in the bag", 1, PlayerRole.items[2]);
        read(game);
        game.tick(); // the pickup was step 6 already
        read(game);
        assertEquals(7, Tutorial.stepIndex);
        // The soft key opens the list, 5 uses the apple and the soft key closes it again, covering
        // steps 7 and 8.
        Phone.press(game, Phone.RIGHT_SOFT_KEY, 1);
        Phone.press(game, Canvas.KEY_NUM5, 1);
        Phone.press(game, Phone.RIGHT_SOFT_KEY, 1);
        read(game);
        game.tick(); // the apple was used while step 7 was confirmed
        read(game);
        assertEquals(0, PlayerRole.items[2]);
        assertEquals(9, Tutorial.stepIndex);
        for (int i = 0; i < Game.enemies.size(); i++) {
            ((EnemySprite) Game.enemies.elementAt(i)).dead = true;
        }
        // The pass point takes the game to map 1 with the tutorial still on. Its last confirmation
        // must be read before tutorialMode clears.
        Game.player.x = 900;
        Game.player.y = 250;
        game.tick();
        assertEquals(1, Game.currentMap);
        assertTrue(Game.tutorialMode);
        read(game);
        assertFalse("the game goes on without the tutorial", Game.tutorialMode);
    }
}

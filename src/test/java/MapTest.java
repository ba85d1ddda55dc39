/*
 * Checks movement and map change on a new game. The first test runs the game's own loop for half a
 * second with 6 held, then ticks by hand. The second shows the pass point at x 900 only works once
 * every enemy is dead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {
    @Test
    public void heldDirectionMovesThePlayerAlongTheFloorUntilAWallStopsIt() throws Exception {
        Game game = Phone.newGame();
        game.keyPressed(Canvas.KEY_NUM6);
        // startApp lets the game loop run while 6 is held. pauseApp stops it again, so that only
        // the test's ticks move the game.
        Phone.midlet.startApp();
        Thread.sleep(500);
        Phone.midlet.pauseApp();
        game.keyReleased(Canvas.KEY_NUM6);
        game.tick();
        assertTrue("moved right: " + Game.player.x, Game.player.x > 60);
        assertEquals(280, Game.player.y);
        int x = Game.player.x;
        game.keyPressed(Canvas.KEY_NUM2);
        Phone.tick(game, 15);
        // Holding 2 for 15 ticks moves the player up to y 177, one past the last wall row, with x
        // unchanged.
        assertEquals("the wall rows end at y 176", 177, Game.player.y);
        assertEquals(x, Game.player.x);
        game.keyReleased(Canvas.KEY_NUM2);
    }

    @Test
    public void thePassPointTakesAClearedMapToTheNextOne() throws Exception {
        Game game = Phone.newGame();
        Game.player.x = 900;
        Game.player.y = 250;
        game.tick();
        assertEquals("enemies still stand", 0, Game.currentMap);
        for (int i = 0; i < Game.enemies.size(); i++) {
            ((EnemySprite) Game.enemies.elementAt(i)).dead = true;
        }
        game.tick();
        assertEquals(1, Game.currentMap);
        // Map 1 starts the player at x 40. One more tick must not move on while map 1's enemies
        // stand.
        assertEquals(40, Game.player.x);
        game.tick();
        assertEquals("map 1's enemies stand", 1, Game.currentMap);
    }
}

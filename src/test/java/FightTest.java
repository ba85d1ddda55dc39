/*
 * Drives combat in the one shared headless game. Each test starts from Phone.arena, places enemies
 * with Phone.add, sets keyState or statics directly and advances with Phone.tick. It then checks
 * hp, states and drops. The expected numbers encode the game's tuning, such as player hp 500 and a
 * 10-point enemy hit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void comboHitLowersTheEnemysHp() throws Exception {
        Game game = Phone.arena();
        EnemySprite enemy = Phone.add(1, 230, 250, 1200, 0, 0);
        game.keyState[4] = 1;
        Phone.tick(game, 8);
        // Eight ticks with 5 held land one swing: 400 for the first combo move plus 10 to 19 more,
        // so hp ends between 781 and 790.
        assertTrue("400 for combo A and 10 to 19 more: " + enemy.hp, enemy.hp <= 1200 - 410 && enemy.hp >= 1200 - 419);
        Phone.tick(game, 8);
        // Eight more ticks must not hit again in the same swing, so hp stays at 781 or above.
        assertTrue("one hit per swing: " + enemy.hp, enemy.hp >= 1200 - 419);
    }

    @Test
    public void fourPressesEndInTheSingleFinisherAndThreeForRageInTheFullOne() throws Exception {
        Game game = Phone.arena();
        // Four presses of 5 reach player state 16. After 20 idle ticks, 5-5-5-3 reaches 17.
        assertEquals(16, Phone.combo(game, 4));
        Phone.tick(game, 20);
        assertEquals(17, Phone.combo(game, 9));
        Phone.tick(game, 20);
        // With mana set to 10, 5-5-5-3 tops out at state 15, so the full finisher is not reached.
        Game.player.mana = 10;
        assertEquals("no rage, no finisher", 15, Phone.combo(game, 9));
    }

    @Test
    public void anEnemyAtNoHpBlinksDiesAndDropsItsLoot() throws Exception {
        Game game = Phone.arena();
        // One hp and drop kind 16, so the first swing kills and the body should leave an apple.
        EnemySprite enemy = Phone.add(1, 230, 250, 1, 0, 16);
        game.keyState[4] = 1;
        Phone.tick(game, 6);
        // Six ticks in, the struck enemy is in state 7 but not yet dead. The 30 ticks after that
        // cover the blink before it is marked dead.
        assertEquals(7, enemy.state);
        assertFalse(enemy.dead);
        Phone.tick(game, 30);
        assertTrue(enemy.dead);
        assertNotNull("the apple it held", Phone.find(16));
        // The death also fills the first debris slot.
        assertNotNull(Game.debrisList[0]);
    }

    @Test
    public void anAttackingEnemyHurtsThePlayerUnlessInvincible() throws Exception {
        Game game = Phone.arena();
        EnemySprite enemy = Phone.add(1, 230, 250, 1200, 0, 0);
        // 300 invincible ticks outlast the attack, so the player's hp stays at 500.
        PlayerRole.invincibleTicks = 300;
        enemy.setState(5);
        Phone.tick(game, 8);
        assertEquals(500, Game.player.hp);
        PlayerRole.invincibleTicks = 0;
        enemy.setState(0);
        enemy.setState(5);
        Phone.tick(game, 8);
        // Without invincibility one hit takes 10 hp and leaves the player in state 5.
        assertEquals(490, Game.player.hp);
        assertEquals(5, PlayerRole.getState());
    }

    @Test
    public void aDeathCostsALifeAndTheLastOneANewGame() throws Exception {
        Game game = Phone.arena();
        Game.player.hp = 0;
        // Forty ticks after hp reaches 0, the player is back with one of nine lives spent, hp 500
        // and state 0.
        Phone.tick(game, 40);
        assertEquals(8, Game.player.lives);
        assertEquals(500, Game.player.hp);
        assertEquals(0, PlayerRole.getState());
        Game.player.lives = 1;
        Game.player.hp = 0;
        // Losing the last life starts a new game instead, so lives return to 9 and the tutorial is
        // on again.
        Phone.tick(game, 40);
        assertEquals(9, Game.player.lives);
        assertTrue(Game.tutorialMode);
    }

    @Test
    public void aPickupTouchedGoesIntoTheBag() throws Exception {
        Game game = Phone.arena();
        PlayerRole.items[2] = 0;
        // A kind-16 drop spawned at the player's own spot is collected within two ticks and counts
        // in items slot 2.
        Game.spawnDrop(16, 200, 250, 0, 1);
        EnemySprite apple = Phone.find(16);
        Phone.tick(game, 2);
        assertTrue(apple.dead);
        assertEquals(1, PlayerRole.items[2]);
        // newGame reloads map 0, whose placed kind-23 orb fills items slot 11 when the player
        // stands on it.
        Phone.newGame();
        EnemySprite orb = Phone.find(23);
        Game.player.x = orb.x;
        Game.player.y = orb.y;
        Phone.tick(game, 2);
        assertEquals("map 0's own cloud orb", 1, PlayerRole.items[11]);
    }

    @Test
    public void aStruckContainerOpensInThreeStepsAndDrops() throws Exception {
        Game game = Phone.arena();
        EnemySprite box = Phone.add(31, 230, 250, 1, 0, 17);
        // Without an attack the box stays in state 0. Only a hit starts it opening.
        Phone.tick(game, 4);
        assertEquals("untouched", 0, box.state);
        game.keyState[4] = 1;
        Phone.tick(game, 4);
        assertEquals(1, box.state);
        // After the hit moves it to state 1, 30 ticks finish the opening, remove it and leave drop
        // 17.
        Phone.tick(game, 30);
        assertTrue(box.dead);
        assertNotNull("the chicken it held", Phone.find(17));
    }

    @Test
    public void aBossWaitsOutOfViewThenChargesWhenLevelWithThePlayer() throws Exception {
        Game game = Phone.arena();
        EnemySprite boss = Phone.add(10, 460, 250, 5000, 0, 0);
        // At x 460 the boss is out of view of the player at x 200 and stays in state 0.
        Phone.tick(game, 3);
        assertEquals("locked out of view", 0, boss.state);
        // Moved to x 300 on the player's row, it unlocks, switches to state 9 and adds at least
        // one effect.
        boss.x = 300;
        Phone.tick(game, 2);
        assertTrue(EnemySprite.boss10Unlocked);
        assertEquals(9, boss.state);
        assertTrue("its storm", Game.effects.size() > 0);
    }
}

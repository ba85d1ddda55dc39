/*
 * Tests the skill orbs: releasing the selected orb through keyState[13] or #, the close-up overlay
 * shown while it fires, the effects each skill leaves in Game.effects, damage from owned
 * projectiles, and switching orbs with 9. The shared helper release reports a skill as the type
 * digits of the effects still alive after its 32 ticks, joined in list order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillTest {
    /**
     * Releases the selected orb and plays the close-up through; returns the effect types it left.
     */
    private static String release(Game game, int skill) {
        // The skill is chosen directly. Items slot 11 plus the skill must hold an orb, or nothing
        // fires.
        PlayerRole.selectedSkill = skill;
        // keyState[13] is set for a single tick and cleared right after, so it counts as one
        // release.
        game.keyState[13] = 1;
        game.tick();
        game.keyState[13] = 0;
        StringBuffer types = new StringBuffer();
        // The 32 ticks play the close-up through before the effects are read.
        for (int i = 0; i < 32; i++) {
            game.tick();
        }
        for (int i = 0; i < Game.effects.size(); i++) {
            types.append(((Projectile) Game.effects.elementAt(i)).type);
        }
        return types.toString();
    }

    @Test
    public void eachOrbFiresItsSkillAndUsesOneOrb() throws Exception {
        Game game = Phone.arena();
        // A target at x 600 with 99999 hp, which the loop's skills cannot finish.
        Phone.add(1, 600, 250, 99999, 0, 0);
        // Expected strings: skill 0 leaves one type-1 effect, skill 1 a type 0, skill 2 a type 5,
        // and skill 3 four type-6 effects.
        String[] fired = {"1", "0", "5", "6666"};
        for (int skill = 0; skill < 4; skill++) {
            PlayerRole.items[11 + skill] = 2;
            Game.effects.removeAllElements();
            assertEquals("skill " + skill, fired[skill], release(game, skill));
            assertEquals(1, PlayerRole.items[11 + skill]);
            assertFalse(game.showSkillOverlay);
            // 50 ticks space each release from the next.
            Phone.tick(game, 50);
        }
    }

    @Test
    public void noOrbNoSkill() throws Exception {
        Game game = Phone.arena();
        PlayerRole.items[12] = 0;
        Game.effects.removeAllElements();
        PlayerRole.selectedSkill = 1;
        game.keyState[13] = 1;
        // With slot 12 empty, the release shows no overlay and fires nothing.
        game.tick();
        game.keyState[13] = 0;
        assertFalse(game.showSkillOverlay);
        assertEquals("", release(game, 1));
    }

    @Test
    public void anOwnedEffectHurtsTheOtherSideOnTouchThenExpires() throws Exception {
        Game game = Phone.arena();
        EnemySprite enemy = Phone.add(1, 400, 250, 1200, 0, 0);
        game.tick();
        // A player-owned type-0 effect touching the enemy at x 400 takes 400 hp, from 1200 to 800.
        // As a tenth of the player's attack, that puts the attack at 4000.
        Game.spawnProjectile(0, 330, 240, 70, 3, false, Game.player);
        game.tick();
        assertEquals("a tenth of the player's attack", 800, enemy.hp);
        PlayerRole.invincibleTicks = 300;
        // An enemy-owned type-8 effect placed on the player hurts for 10, but only when
        // invincibleTicks is 0.
        Game.spawnProjectile(8, Game.player.x, Game.player.y - 20, 70, 1, false, enemy);
        game.tick();
        assertEquals("invincible", 500, Game.player.hp);
        PlayerRole.invincibleTicks = 0;
        Game.spawnProjectile(8, Game.player.x, Game.player.y - 20, 70, 1, false, enemy);
        game.tick();
        assertEquals(490, Game.player.hp);
        // spawnEffect takes no owner, and its type-2 spark deals no damage.
        Game.spawnEffect(2, Game.player.x, Game.player.y - 20, 0, 1, false);
        game.tick();
        assertEquals("a spark hurts no one", 490, Game.player.hp);
        Phone.tick(game, 2);
        // Two more ticks and every effect has expired.
        assertEquals(0, Game.effects.size());
    }

    @Test
    public void theOrbSwitchCyclesAllFourWithSoundOffAndTwoWithSoundOn() throws Exception {
        Game game = Phone.arena();
        PlayerRole.selectedSkill = 0;
        // With sound off, each press of 9 steps the orb 1, 2, 3 and back to 0. Holding the key for
        // three ticks still counts once.
        int[] soundOff = {1, 2, 3, 0};
        for (int i = 0; i < 4; i++) {
            game.keyPressed(Canvas.KEY_NUM9);
            Phone.tick(game, 3);
            game.keyReleased(Canvas.KEY_NUM9);
            assertEquals("once a press", soundOff[i], PlayerRole.selectedSkill);
        }
        // 0 turns sound on here and is pressed again at the end. With sound on, 9 skips orb 1
        // while it is locked, so the selection stays at 0.
        game.keyPressed(Canvas.KEY_NUM0);
        assertTrue(game.soundOn);
        Game.player.skillUnlocked[1] = false;
        Phone.press(game, Canvas.KEY_NUM9, 1);
        assertEquals("frost still locked", 0, PlayerRole.selectedSkill);
        Game.player.skillUnlocked[1] = true;
        Phone.press(game, Canvas.KEY_NUM9, 1);
        assertEquals(1, PlayerRole.selectedSkill);
        game.keyPressed(Canvas.KEY_NUM0);
    }

    @Test
    public void hashTypedAsShift3OnThePcReleasesTheOrbOncePerPress() throws Exception {
        Game game = Phone.arena();
        PlayerRole.items[11] = 3;
        PlayerRole.selectedSkill = 0;
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                // The first round presses #, the second delivers it as a repeat. Each is followed
                // by a release of 3, as a PC keyboard types # with shift-3.
                game.keyPressed(Canvas.KEY_POUND);
            } else {
                game.keyRepeated(Canvas.KEY_POUND);
            }
            game.keyReleased(Canvas.KEY_NUM3);
            game.tick();
            assertTrue(game.showSkillOverlay);
            // 90 ticks end the overlay. The two releases use two of the three orbs, leaving 1.
            Phone.tick(game, 90);
            assertFalse(game.showSkillOverlay);
        }
        assertEquals(1, PlayerRole.items[11]);
    }
}

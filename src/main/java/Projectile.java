/*
 * Every effect that Game spawns: a hit spark (type 2), the shot (1), the storm (0), the cast (5),
 * the waves (6), kind 7's beam (7) and the trap (8), drawn as shapes. One rule moves them all:
 * each tick an effect steps up to speed pixels on each axis toward the nearest body of the other
 * side (enemies for the player's, the player for an enemy's) and stays where it is when it has no
 * owner or no target. An owned one that touches that body takes its owner's attack from the
 * body's hp, unless the player is guarded as from any other hit, and expires. An effect lives
 * life ticks, or the milliseconds given to setDuration.
 */
import javax.microedition.lcdui.Graphics;

final class Projectile {
    private static final int[] colours = {0x80E0FF, 0xFFFFFF, 0xFFF060, 0, 0, 0xE0C080, 0x9060FF, 0xFF4040, 0xC000C0};
    private static final int size = 30;
    final int type;
    int x;
    int y;
    private final int speed;
    private int life;
    private long endTime;
    private final Actor owner;
    // The beam's far end and width.
    int x2;
    int y2;
    int width;

    Projectile(int type, int x, int y, int speed, int life, Actor owner) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.speed = Math.abs(speed);
        this.life = life;
        this.owner = owner;
    }

    void setDuration(long ms) {
        endTime = System.currentTimeMillis() + ms;
    }

    /**
     * Returns false once the effect has expired.
     */
    boolean update() {
        if (endTime > 0 ? System.currentTimeMillis() > endTime : life-- <= 0) {
            return false;
        }
        Actor target = null;
        if (owner instanceof EnemySprite) {
            target = Game.player;
        } else if (owner != null) {
            int nearest = Integer.MAX_VALUE;
            for (int i = 0; i < Game.enemies.size(); i++) {
                EnemySprite enemy = (EnemySprite) Game.enemies.elementAt(i);
                int distance = Math.abs(enemy.x - x) + Math.abs(enemy.y - y);
                if (enemy.kind >= 1 && enemy.kind <= 14 && enemy.isAlive() && !enemy.dead && enemy.hp > 0 && distance < nearest) {
                    nearest = distance;
                    target = enemy;
                }
            }
        }
        if (target == null) {
            return true;
        }
        int[] body = target.getBodyBounds();
        x += step(body[0] + (body[2] >> 1) + Game.cameraX - x);
        y += step(body[1] + (body[3] >> 1) + Game.cameraY - y);
        int[] box = {x - size / 2 - Game.cameraX, y - size / 2 - Game.cameraY, size, size};
        if (!SheetLoader.intersects(box, body)) {
            return true;
        }
        if (target == Game.player) {
            if (Game.player.isVulnerable()) {
                Game.player.hp -= ((EnemySprite) owner).attackPower;
                Game.player.setState(5);
            }
        } else {
            target.hp -= PlayerRole.levelStats[Game.player.level][2] / 10;
            ((EnemySprite) target).setState(6);
        }
        Game.spawnEffect(2, x, y, 0, 1, false);
        return false;
    }

    private int step(int distance) {
        return Math.max(-speed, Math.min(speed, distance));
    }

    void draw(Graphics g) {
        g.setColor(colours[type]);
        if (type == 7) {
            for (int i = 0; i < width; i++) {
                g.drawLine(x - Game.cameraX, y - Game.cameraY + i, x2 - Game.cameraX, y2 - Game.cameraY + i);
            }
        } else {
            g.fillArc(x - size / 2 - Game.cameraX, y - size / 2 - Game.cameraY, size, size, 0, 360);
        }
    }
}

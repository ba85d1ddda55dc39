/*
 * The game's canvas and the state the other classes share through it: screen, camera, player,
 * the map's enemies, pickups and containers, effects, debris and keys. run ticks about 16 times a
 * second. Each tick the player, enemies, effects, debris and the tutorial move on; then the map,
 * the pass point, enemies, player and effects are drawn, with the skill close-up, the medicine
 * list and the tutorial over them. A saved game continues on its map; else a new game starts with
 * the tutorial on map 0.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int TICK_MS = 60;
    private static final int PASS_POINT_Y = 250;
    /**
     * Each map's enemies (kinds 1 to 9 and its boss, 10 plus the map's number), containers (31 to
     * 33) and pickups (15 to 30), as EnemySprite's constructor arguments: kind, sprite id, x, y,
     * hp, max hp, attack power (0 rolls one), attack chance, facing, two drops of kind, x offset
     * and amount (a pickup gives its first amount), alive, dead.
     */
    private static final int[][][] spawns = {
            {
                    {33, 0, 200, 260, 1, 1, 0, 0, 0, 16, 0, 1, 15, 20, 10, 1, 0},
                    {1, 0, 420, 230, 1200, 1200, 0, 30, 0, 15, 0, 20, 0, 0, 0, 1, 0},
                    {2, 0, 560, 290, 1200, 1200, 0, 30, 0, 16, 0, 1, 0, 0, 0, 1, 0},
                    {3, 0, 700, 220, 1200, 1200, 0, 30, 0, 15, 0, 20, 0, 0, 0, 1, 0},
                    {23, 0, 320, 300, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
                    {10, 0, 860, 260, 5000, 5000, 0, 0, 0, 23, 0, 3, 15, 20, 100, 1, 0}
            },
            {
                    {31, 0, 250, 250, 1, 1, 0, 0, 0, 17, 0, 1, 24, 20, 2, 1, 0},
                    {4, 0, 400, 230, 1500, 1500, 0, 30, 0, 15, 0, 30, 0, 0, 0, 1, 0},
                    {5, 0, 550, 280, 1500, 1500, 0, 30, 0, 19, 0, 1, 0, 0, 0, 1, 0},
                    {6, 0, 680, 240, 1500, 1500, 0, 30, 0, 15, 0, 30, 0, 0, 0, 1, 0},
                    {19, 0, 330, 300, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
                    {11, 0, 860, 250, 6000, 6000, 30, 0, 0, 24, 0, 3, 15, 20, 100, 1, 0}
            },
            {
                    {32, 0, 230, 280, 1, 1, 0, 0, 0, 18, 0, 1, 25, 20, 2, 1, 0},
                    {7, 0, 420, 250, 1800, 1800, 0, 30, 0, 15, 0, 40, 0, 0, 0, 1, 0},
                    {8, 0, 600, 230, 1800, 1800, 0, 30, 0, 20, 0, 1, 0, 0, 0, 1, 0},
                    {9, 0, 700, 290, 1800, 1800, 0, 30, 0, 15, 0, 40, 0, 0, 0, 1, 0},
                    {20, 0, 500, 300, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
                    {12, 0, 860, 260, 7000, 7000, 35, 0, 0, 25, 0, 3, 15, 20, 100, 1, 0}
            },
            {
                    {33, 0, 240, 240, 1, 1, 0, 0, 0, 26, 0, 2, 21, 20, 1, 1, 0},
                    {1, 0, 420, 230, 2000, 2000, 0, 40, 0, 15, 0, 50, 0, 0, 0, 1, 0},
                    {4, 0, 560, 290, 2000, 2000, 0, 40, 0, 17, 0, 1, 0, 0, 0, 1, 0},
                    {7, 0, 700, 250, 2000, 2000, 0, 40, 0, 15, 0, 50, 0, 0, 0, 1, 0},
                    {22, 0, 520, 300, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
                    {13, 0, 860, 250, 8000, 8000, 40, 0, 0, 26, 0, 3, 15, 20, 100, 1, 0}
            },
            {
                    {31, 0, 220, 260, 1, 1, 0, 0, 0, 27, 0, 1, 16, 20, 2, 1, 0},
                    {2, 0, 380, 230, 2200, 2200, 0, 40, 0, 15, 0, 60, 0, 0, 0, 1, 0},
                    {5, 0, 500, 290, 2200, 2200, 0, 40, 0, 18, 0, 1, 0, 0, 0, 1, 0},
                    {8, 0, 620, 250, 2200, 2200, 0, 40, 0, 15, 0, 60, 0, 0, 0, 1, 0},
                    {9, 0, 720, 220, 2200, 2200, 0, 40, 0, 21, 0, 1, 0, 0, 0, 1, 0},
                    {28, 0, 300, 300, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
                    {14, 0, 860, 260, 9000, 9000, 45, 0, 0, 29, 0, 1, 15, 20, 200, 1, 0}
            }
    };

    private static Game instance;
    static PlayerRole player;
    static int screenWidth;
    static int screenHeight;
    static Graphics graphics;
    static int cameraX;
    static int cameraY;
    static int currentMap;
    static int loadedMap = -1;
    static Image tileSheetImage;
    static final Random random = new Random();
    static Debris[] debrisList = new Debris[8];
    /**
     * The map's EnemySprites: enemies, pickups and containers.
     */
    static final Vector enemies = new Vector();
    /**
     * Projectiles.
     */
    static final Vector effects = new Vector();
    static boolean hardMode;
    static boolean tutorialMode;
    static boolean bossSummon;

    /**
     * 1 while held: 0 up, 1 down, 2 left, 3 right, 4 attack, 9 rage, 11 switch orb, 13 release orb.
     */
    int[] keyState = new int[14];
    int frameCount;
    SaveSlot saveSlot = new SaveSlot("items");
    private final SaveSlot attributeSlot = new SaveSlot("attributes");
    int stage;
    int score;
    int[] skillFlags = new int[4];
    boolean freeCasting;
    boolean soundOn;
    boolean guardAfterHurt;
    boolean showSkillOverlay;
    boolean screenShake;
    volatile boolean running;
    private final Tutorial tutorial = new Tutorial();
    private final boolean[] releasedKeys = new boolean[14];
    private int shakeTicks;
    private boolean listOpen;
    private int listCursor;
    private boolean useRequested;

    private Game() {
        super(false);
        instance = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        graphics = getGraphics();
        tileSheetImage = loadImage("/tiles.png");
        startGame();
    }

    static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Continues the saved game on its map, else starts a new one.
     */
    void startGame() {
        player = new PlayerRole();
        if (player.loadItems(saveSlot) && player.loadAttributes(attributeSlot)) {
            tutorialMode = false;
            enterMap(stage);
        } else {
            newGame();
        }
    }

    private void newGame() {
        PlayerRole.resetItems();
        tutorialMode = true;
        tutorial.init();
        enterMap(0);
    }

    private void enterMap(int map) {
        TileMap.reset();
        EnemySprite.resetBossFlags();
        EnemySprite.clearImageCache();
        PlayerRole.releaseImages();
        currentMap = map;
        stage = map;
        TileMap.loadMap("/map" + map + ".dat", true);
        TileMap.setScroll(screenWidth, screenHeight);
        enemies.removeAllElements();
        effects.removeAllElements();
        for (int i = 0; i < spawns[map].length; i++) {
            int[] s = spawns[map][i];
            EnemySprite sprite = new EnemySprite(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14], s[15], s[16]);
            // Only a pickup reads it: the amount it gives.
            sprite.setAmount(s[11]);
            enemies.addElement(sprite);
        }
        player.x = 40;
        player.y = 280;
        player.saveAttributes(attributeSlot);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            try {
                Thread.sleep(Math.max(1, TICK_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    void tick() {
        if (player.isFinished()) {
            if (player.lives > 0) {
                player.resetRound();
            } else {
                player = new PlayerRole();
                newGame();
            }
        }
        if (useRequested) {
            useRequested = false;
            int type = 2 + listCursor;
            if (PlayerRole.items[type] > 0) {
                player.applyItemEffect(type, 1);
                if (tutorialMode) {
                    Tutorial.advance(8, true);
                }
            }
        }
        if (!player.paused) {
            player.updateState();
            for (int i = 0; i < enemies.size(); i++) {
                EnemySprite enemy = (EnemySprite) enemies.elementAt(i);
                enemy.updateAi();
                if (enemy.x >= cameraX && enemy.x <= cameraX + screenWidth) {
                    unlockBoss(enemy.kind);
                }
            }
            for (int i = effects.size() - 1; i >= 0; i--) {
                if (!((Projectile) effects.elementAt(i)).update()) {
                    effects.removeElementAt(i);
                }
            }
            for (int i = 0; i < debrisList.length; i++) {
                if (debrisList[i] != null) {
                    debrisList[i].update();
                }
            }
            if (mapCleared() && Math.abs(player.x - passPointX()) < 30 && Math.abs(player.y - PASS_POINT_Y) < 40) {
                if (tutorialMode) {
                    Tutorial.advance(9, true);
                }
                enterMap((currentMap + 1) % 5);
            }
        }
        if (tutorialMode) {
            tutorial.update();
        }
        draw();
        frameCount = (frameCount + 1) % 60;
        for (int i = 0; i < releasedKeys.length; i++) {
            // A press is kept for one tick at least; the attack key is cleared by PlayerRole.
            if (releasedKeys[i]) {
                releasedKeys[i] = false;
                if (i != 4) {
                    keyState[i] = 0;
                }
            }
        }
    }

    private static void unlockBoss(int kind) {
        switch (kind) {
            case 10:
                EnemySprite.boss10Unlocked = true;
                break;
            case 11:
                EnemySprite.boss11Unlocked = true;
                break;
            case 12:
                EnemySprite.boss12Unlocked = true;
                break;
            case 13:
                EnemySprite.boss13Unlocked = true;
                break;
            case 14:
                EnemySprite.boss14Unlocked = true;
                break;
        }
    }

    /**
     * Every enemy of kinds 1 to 14 is dead.
     */
    private static boolean mapCleared() {
        for (int i = 0; i < enemies.size(); i++) {
            EnemySprite enemy = (EnemySprite) enemies.elementAt(i);
            if (enemy.kind >= 1 && enemy.kind <= 14 && enemy.isAlive() && !enemy.dead) {
                return false;
            }
        }
        return true;
    }

    private static int passPointX() {
        return TileMap.mapColumns * TileMap.tileWidth - 60;
    }

    private void draw() {
        Graphics g = graphics;
        prepareDraw();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (screenShake) {
            shakeTicks = 8;
            screenShake = false;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
            g.translate((shakeTicks & 1) == 0 ? 4 : -4, 0);
        }
        updateCamera();
        TileMap.drawMap(cameraX, cameraY);
        prepareDraw();
        if (mapCleared()) {
            TileMap.drawPassPoint(g, passPointX(), PASS_POINT_Y);
        }
        for (int i = 0; i < enemies.size(); i++) {
            ((EnemySprite) enemies.elementAt(i)).render(true);
        }
        player.renderFrame(!player.paused);
        for (int i = 0; i < effects.size(); i++) {
            ((Projectile) effects.elementAt(i)).draw(g);
        }
        for (int i = 0; i < debrisList.length; i++) {
            if (debrisList[i] != null && !debrisList[i].finished) {
                debrisList[i].draw(g);
            }
        }
        finishDraw();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x400000);
        g.fillRect(4, 4, 80, 6);
        g.setColor(0xFF2020);
        g.fillRect(4, 4, 80 * Math.max(0, player.hp) / player.maxHealth, 6);
        g.setColor(0x002050);
        g.fillRect(4, 12, 80, 4);
        g.setColor(0x40A0FF);
        g.fillRect(4, 12, 80 * player.mana / player.maxMana, 4);
        int orb = 11 + PlayerRole.selectedSkill;
        drawText(g, "x" + player.lives + "  " + PlayerRole.itemNames[orb].trim() + " " + PlayerRole.items[orb], 90, 2, 0xFFFFFF, 0, Graphics.TOP | Graphics.LEFT);
        if (showSkillOverlay) {
            player.drawEffects();
        }
        if (listOpen) {
            // The medicine list: apple (2) to azure dragon blood (9), with their counts.
            int top = screenHeight - 134;
            drawDialogBox(g, 20, top, screenWidth - 40, 124);
            for (int i = 0; i < 8; i++) {
                if (i == listCursor) {
                    g.setColor(0xFFD060);
                    g.fillRect(24, top + 6 + i * 14, screenWidth - 48, 14);
                }
                g.setColor(0);
                g.drawString(PlayerRole.itemNames[2 + i].trim() + "  " + PlayerRole.items[2 + i], 30, top + 6 + i * 14, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (tutorialMode) {
            tutorial.render(g);
        }
        flushGraphics();
    }

    protected void keyPressed(int keyCode) {
        int key = keyIndex(keyCode);
        if (keyCode == RIGHT_SOFT_KEY) {
            listOpen = !listOpen;
            player.paused = listOpen;
            if (listOpen && tutorialMode) {
                Tutorial.advance(7, true);
            }
        } else if (keyCode == KEY_NUM0) {
            soundOn = !soundOn;
            PlayerRole.addFloatText(soundOn ? "声音开" : "声音关", "-1", "黄");
        } else if (listOpen) {
            if (key == 0 && listCursor > 0) {
                listCursor--;
            } else if (key == 1 && listCursor < 7) {
                listCursor++;
            } else if (key == 4) {
                useRequested = true;
            }
        } else if (key == 4 && tutorialMode && Tutorial.typing) {
            Tutorial.advanceRequested = true;
        } else if (key >= 0) {
            keyState[key] = 1;
            // 9 switches once a press: held, the orb would switch every tick.
            releasedKeys[key] = key == 11;
        }
    }

    protected void keyReleased(int keyCode) {
        int key = keyIndex(keyCode);
        if (key >= 0) {
            releasedKeys[key] = true;
        }
        // MicroEmulator's PC keyboard types # as shift+3 and reports its release as 3.
        if (keyCode == KEY_NUM3) {
            releasedKeys[13] = true;
        }
    }

    /**
     * Having seen no release of #, MicroEmulator reports the next # as a repeat: a new press.
     */
    protected void keyRepeated(int keyCode) {
        if (keyCode == KEY_POUND) {
            keyPressed(keyCode);
        }
    }

    private int keyIndex(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return 0;
            case KEY_NUM8:
                return 1;
            case KEY_NUM4:
                return 2;
            case KEY_NUM6:
                return 3;
            case KEY_NUM5:
                return 4;
            case KEY_NUM3:
                return 9;
            case KEY_NUM9:
                return 11;
            case KEY_POUND:
                return 13;
            case RIGHT_SOFT_KEY:
                return -1;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0;
            case DOWN:
                return 1;
            case LEFT:
                return 2;
            case RIGHT:
                return 3;
            case FIRE:
                return 4;
        }
        return -1;
    }

    /**
     * Keeps the player in the middle of the view, within the map.
     */
    static void updateCamera() {
        cameraX = Math.max(0, Math.min(player.x - screenWidth / 2, TileMap.mapColumns * TileMap.tileWidth - screenWidth));
        cameraY = Math.max(0, Math.min(player.y - screenHeight / 2, TileMap.mapRows * TileMap.tileHeight - screenHeight));
    }

    /**
     * Names come with or without a leading "/". Returns null and logs when the image is missing.
     */
    static Image loadImage(String name) {
        try {
            return Image.createImage(name.startsWith("/") ? name : "/" + name);
        } catch (Exception e) {
            Log.print("Game.loadImage error " + name);
            return null;
        }
    }

    /**
     * The first image, made translucent by the second: its blue channel is the alpha.
     */
    Image loadTransImage(String name, String alphaName) {
        Image image = loadImage(name);
        Image alpha = loadImage(alphaName);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        int[] alphas = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        alpha.getRGB(alphas, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (alphas[i] & 0xff) << 24 | (pixels[i] & 0xffffff);
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int transform, int toX, int toY, int anchor) {
        g.drawRegion(img, x, y, w, h, transform, toX, toY, anchor);
    }

    static void drawText(Graphics g, String text, int x, int y, int colour, int outline, int anchor) {
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Leaves the colour as it was.
     */
    static void drawDialogBox(Graphics g, int x, int y, int w, int h) {
        int colour = g.getColor();
        g.setColor(0xF0E0B0);
        g.fillRect(x, y, w, h);
        g.setColor(0x806030);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(colour);
    }

    /**
     * Opens the clip to the whole screen again; drawMap leaves it on its last tile.
     */
    static void prepareDraw() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Takes back the shake's offset, so that what follows is drawn steady.
     */
    static void finishDraw() {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * From low to high, both included.
     */
    static int randomInt(int low, int high) {
        return low + Math.abs(random.nextInt() % (high - low + 1));
    }

    void setSkillFlag(int index, boolean on) {
        skillFlags[index] = on ? 1 : 0;
    }

    /**
     * An effect without an owner, which hurts no one.
     */
    static void spawnEffect(int type, int x, int y, int speed, int life, boolean flip) {
        spawnProjectile(type, x, y, speed, life, flip, null);
    }

    /**
     * flip is the side the caster faces; an effect finds its own way (see Projectile). Returns null
     * when 40 effects are already out.
     */
    static Projectile spawnProjectile(int type, int x, int y, int speed, int life, boolean flip, Actor owner) {
        if (effects.size() >= 40) {
            return null;
        }
        Projectile effect = new Projectile(type, x, y, speed, life, owner);
        effects.addElement(effect);
        return effect;
    }

    /**
     * Kind 7's beam, drawn for its ticks.
     */
    static void spawnLineEffect(int x1, int y1, int x2, int y2, int width, int ticks) {
        Projectile beam = spawnProjectile(7, x1, y1, 0, ticks, false, null);
        if (beam != null) {
            beam.x2 = x2;
            beam.y2 = y2;
            beam.width = width;
        }
    }

    /**
     * A pickup of that kind, offsetX to the side, that gives amount; kind 0 is no drop.
     */
    static void spawnDrop(int kind, int x, int y, int offsetX, int amount) {
        if (kind == 0) {
            return;
        }
        EnemySprite drop = new EnemySprite(kind, 0, x + offsetX, y, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
        drop.setAmount(amount);
        enemies.addElement(drop);
    }
}

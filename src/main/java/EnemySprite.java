/*
 * Runs every enemy, boss and pickup object on the map from one class, switching behaviour on kind:
 * 1-9 regular enemies, 10-14 bosses, 15-30 touch pickups and 31-33 objects opened by player
 * attacks. The constructor scales stats for hard mode, shares one loaded frame sheet per kind
 * through static caches and picks the starting state. Each tick, updateAi chooses a next state
 * from distance, random rolls and the player's current action, applies damage in both directions,
 * then commits the state and carries out its movement. render draws the current frame, advances
 * the animation and sets animDone. updateAi reads animDone to leave one-shot states, so states
 * such as 5, 7 and 9 only end once render has played their animation through.
 */
import javax.microedition.lcdui.Image;

/**
 * Position, hp, screen position and the bodyBox and hitBox arrays are not declared here and come
 * from Actor.
 */
final class EnemySprite extends Actor {
    /**
     * 敌人贴图
     */
    private static Image enemyImage0;

    private static Image enemyImage1;

    private static Image enemyImage2;

    private static Image enemyImage3;

    private static Image enemyImage4;

    private static Image enemyImage5;

    private static Image enemyImage6;

    private static Image enemyImage7;

    private static Image enemyImage8;

    /**
     * BOSS贴图
     */
    private static Image bossImage0;

    private static Image bossImage1;

    private static Image bossImage2;

    private static Image bossImage3;

    private static Image bossImage4;

    /**
     * Quantity handed to the player's item methods when a pickup kind is collected; it is set only
     * through setAmount and stays 0 otherwise.
     */
    private int amount = 0;

    /**
     * Never below 1 after construction, which keeps the hp * 100 / maxHp percentages and the
     * health bar width from dividing by zero.
     */
    public int maxHp;

    /**
     * 接触伤害
     */
    public int attackPower;

    /**
     * Turned toward the player by updateAi and forced by setState for the horizontal move states;
     * render passes it to the sprite, and spawned effects and projectiles use it for direction.
     */
    public boolean facingRight;

    /**
     * 31-33道具贴图
     */
    private static Image itemImage0;

    /**
     * 15-30道具贴图
     */
    private static Image itemImage1;

    /**
     * Fixed at construction. It indexes attackRanges as kind - 1 but attackPowerRanges as kind.
     */
    public int kind;

    /**
     * Stored as given and only read back through getSpriteId.
     */
    private int spriteId;

    /**
     * 攻击触发概率
     */
    public int attackChance;

    /**
     * Pixels moved per updateAi call in states 1-4 and 10-13; the constructor raises it to 8 for
     * bosses.
     */
    private int moveStep = 5;

    /**
     * Animation group in the sheet, chosen by render from state; for pickup and object kinds it
     * simply equals state.
     */
    private int animIndex = 0;

    /**
     * Position inside the current group; setState resets it to 0 and render moves it forward.
     */
    private int animFrame = 0;

    /**
     * Used values: 0 idle, 1/10 up, 2/11 down, 3/12 left, 4/13 right, 5 the attack chosen outside
     * close range, 6, 8 and 14 reactions to player hits, 7 dying, 9 boss specials, 15 a one-cycle
     * pause that returns to idle.
     */
    public int state = 0;

    /**
     * Set by render when the current group has played to its end and cleared by setState; updateAi
     * uses it to leave one-shot states.
     */
    private boolean animDone;

    /**
     * Chosen by render per state: true restarts the group at frame 0 when it ends, false holds the
     * last frame.
     */
    private boolean loopAnimation = true;

    /**
     * Render calls counted since the last frame step; tickAnimation compares it with the frame
     * delay.
     */
    private int idleCounter;

    /**
     * Random part of the last hit taken, 10 to 19; render also uses it for the floating damage
     * text.
     */
    private int damageNumber = 0;

    private SpriteAnimator sprite;

    /**
     * Either a shared cached sheet or, for kinds without a cache, a sheet loaded for this instance
     * alone.
     */
    private SheetLoader frameSet;

    // ========== 帧集缓存 ==========
    private static SheetLoader frameSetCache1;

    private static SheetLoader frameSetCache2;

    private static SheetLoader frameSetCache3;

    private static SheetLoader frameSetCache4;

    private static SheetLoader frameSetCache5;

    private static SheetLoader frameSetCache6;

    private static SheetLoader frameSetCache7;

    private static SheetLoader frameSetCache8;

    private static SheetLoader frameSetCache9;

    /**
     * Shared by every pickup kind from 15 to 30, which all draw from one sheet.
     */
    private static SheetLoader frameSetCache15;

    /**
     * Shared by object kinds 31 to 33.
     */
    private static SheetLoader frameSetCache31;

    private static SheetLoader frameSetCache10;

    private static SheetLoader frameSetCache11;

    private static SheetLoader frameSetCache12;

    private static SheetLoader frameSetCache13;

    private static SheetLoader frameSetCache14;

    /**
     * Render calls during which the state 8 animation stays frozen after a repeat hit; cleared
     * whenever a frame advances or a group ends.
     */
    private int hitTimer = 0;

    /**
     * Random approach pattern from 1 to 4, picked in updateAi and read immediately after.
     */
    private int attackMode;

    /**
     * Width of the box centred on the enemy in which the player is noticed; the constructor widens
     * it on screens wider than 240 px.
     */
    private int sightWidth = 400;

    private int sightHeight = 300;

    /**
     * Must be true for updateAi to choose attacks, approaches or boss specials.
     */
    private boolean active = true;

    /**
     * Marks a boss special as running or used: the kind 10 charge, the kind 11 and 12 projectile
     * waves and the kind 13 heal. While set, the same special cannot start again.
     */
    private boolean engaged = false;

    /**
     * 0 until the kind 12 low-health or kind 14 half-health trigger has run once, then 1.
     */
    private int phase = 0;

    /**
     * Start time of the kind 10 charge; the charge ends, clearing engaged, once chargeDuration has
     * passed since this time.
     */
    private long lastChargeTime = 0L;

    private long chargeDuration;

    /**
     * Two independent drops, each a kind, x offset and amount, released through Game.spawnDrop on
     * death or opening; the constructor narrows the int arguments to byte.
     */
    private byte dropKind1 = 0;

    private byte dropKind2 = 0;

    private byte dropOffsetX1 = 0;

    private byte dropOffsetX2 = 0;

    private byte dropAmount1 = 0;

    private byte dropAmount2 = 0;

    /**
     * updateAi and render both do nothing unless alive is true and dead is false.
     */
    private boolean alive = false;

    public boolean dead = false;

    /**
     * While set, each end of an animation holds its last frame instead of finishing; stunCount
     * counts these, and the third end clears the stun.
     */
    private boolean stunned = false;

    private int stunCount = 0;

    // 记录上一次命中本体的玩家动作，同一动作只结算一次伤害
    private int lastAction = -1;

    /**
     * Set when this enemy lands damage and cleared by setState on any state but 5; regular kinds
     * do not strike again while it is set.
     */
    private boolean attacking = false;

    /**
     * Cycles from 0 to 100 during state 7 so the dying frame is drawn on two of every three
     * renders.
     */
    private int flashCounter = 0;

    /**
     * Shared by all instances. Kind 11 clears engaged and resets this to 0 once it is non-zero and
     * more than 20000 ms have passed.
     */
    public static long bossTimer = 0L;

    /**
     * Shared across instances. Kind 14's opening volley consumes it, and its half-health phase
     * restores it once.
     */
    private static boolean firstAttack = true;

    /**
     * Time of the last state change, written by setState; kind 14 compares it with stateDuration
     * to hold state 9 for 5000 ms.
     */
    private long lastStateTime = 0L;

    private long stateDuration = 0L;

    /**
     * Each boss kind stays inert in updateAi until its flag is true; resetBossFlags clears all
     * five.
     */
    public static boolean boss10Unlocked = false;

    public static boolean boss11Unlocked = false;

    public static boolean boss12Unlocked = false;

    public static boolean boss13Unlocked = false;

    public static boolean boss14Unlocked = false;

    /**
     * Row kind - 1 holds the horizontal reach and vertical reach of the attack box around the
     * player, then the distance under which the enemy sidesteps instead of attacking. For kind 7,
     * {140, 10, 40}: it acts when within 140 px across and 10 px vertically, and sidesteps if
     * within 40 px across.
     */
    private static int[][] attackRanges = { { 70, 10, 20 }, { 70, 10, 20 }, { 80, 10, 20 }, { 60, 10, 20 },
            { 50, 10, 20 }, { 70, 10, 20 }, { 140, 10, 40 }, { 100, 10, 40 }, { 55, 10, 30 }, { 70, 10, 30 },
            { 80, 10, 50 }, { 80, 10, 50 }, { 60, 10, 20 }, { 80, 10, 30 } };

    /**
     * Minimum and maximum for the rolled contact damage; every row holds 10 to 15.
     */
    private static int[][] attackPowerRanges = { { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 },
            { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 }, { 10, 15 } };

    private boolean initialized = false;

    /**
     * Extra delay added to the next frame step after this enemy lands a hit; startHurt sets it to
     * 3 and tickAnimation clears it when that step happens.
     */
    private int hurtCounter = 0;

    /**
     * Approach moves roll 0 to turnDice - 1 and move when the roll is below turnChance, 4 in 6, or
     * below 2, 2 in 6, on the weaker branches; otherwise the enemy idles.
     */
    private int turnDice = 6;

    private int turnChance = 4;

    /**
     * Scratch reference, reassigned to the player's bodyBox or hitBox before each overlap test;
     * the initial array is replaced on first use.
     */
    private int[] bounds = new int[4];

    // 伤害数字浮动动画字段
    private int lastHp = 0;

    /**
     * Rise of the damage text in pixels; it climbs by 2 per render until it reaches 30, then wraps
     * to 0.
     */
    private int flashTimer = 0;

    /**
     * The int flags facing, alive and dead count as true when non-zero. Hard mode raises hp and
     * maxHp by half and doubles attack power before the random attack power check; integer math
     * means hp 101 becomes 151 and hp 1 stays 1.
     */
    public EnemySprite(int kind, int spriteId, int x, int y, int hp, int maxHp, int attackPower, int attackChance,
            int facing, int dropKind1, int dropOffsetX1, int dropAmount1, int dropKind2,
            int dropOffsetX2, int dropAmount2, int alive, int dead) {
        this.initialized = false;
        this.spriteId = spriteId;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.hp = hp;
        this.maxHp = maxHp;
        if (Game.hardMode) {
            this.hp = hp * 3 / 2;
            this.maxHp = maxHp * 3 / 2;
        }
        // A non-positive maxHp becomes 1, so later percentage and bar math never divides by zero.
        if (this.maxHp <= 0) {
            this.maxHp = 1;
        }
        // Starting lastHp equal to hp keeps render from showing damage text before the first hit.
        this.lastHp = this.hp;
        this.flashTimer = 0;
        this.attackPower = attackPower;
        if (Game.hardMode) {
            this.attackPower = attackPower * 2;
        }
        // Regular kinds 1-10 with no given attack power roll one from attackPowerRanges. That table is
        // indexed by kind, not kind - 1.
        if (kind > 0 && kind <= 10 && this.attackPower == 0) {
            this.attackPower = Game.randomInt(attackPowerRanges[kind][0], attackPowerRanges[kind][1]);
        }
        this.facingRight = facing != 0;
        this.dropKind1 = (byte) dropKind1;
        this.dropOffsetX1 = (byte) dropOffsetX1;
        this.dropAmount1 = (byte) dropAmount1;
        // Type 15 drop amount is tripled in hard mode and stored back as a byte. For example, 40
        // becomes 120.
        if (this.dropKind1 == 15 && Game.hardMode) {
            this.dropAmount1 *= 3;
        }
        this.dropKind2 = (byte) dropKind2;
        this.dropOffsetX2 = (byte) dropOffsetX2;
        this.dropAmount2 = (byte) dropAmount2;
        if (this.dropKind2 == 15 && Game.hardMode) {
            this.dropAmount2 *= 3;
        }
        this.alive = alive != 0;
        this.dead = dead != 0;
        // The added width is (screenWidth - 240) * 2, because subtraction binds tighter than the
        // shift: a 320 px screen adds 160, giving 560.
        if (Game.screenWidth > 240) {
            this.sightWidth += Game.screenWidth - 240 << 1;
        }
        // Each kind loads its sheet once into a static cache reused by later instances. Pickup
        // kinds 15-30 and object kinds 31-33 share one cache per group, and kinds outside 1-33
        // load a private copy every time.
        switch (kind) {
        case 1:
            if (frameSetCache1 == null) {
                frameSetCache1 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache1;
            break;
        case 2:
            if (frameSetCache2 == null) {
                frameSetCache2 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache2;
            break;
        case 3:
            if (frameSetCache3 == null) {
                frameSetCache3 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache3;
            break;
        case 4:
            if (frameSetCache4 == null) {
                frameSetCache4 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache4;
            break;
        case 5:
            if (frameSetCache5 == null) {
                frameSetCache5 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache5;
            break;
        case 6:
            if (frameSetCache6 == null) {
                frameSetCache6 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache6;
            break;
        case 7:
            if (frameSetCache7 == null) {
                frameSetCache7 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache7;
            break;
        case 8:
            if (frameSetCache8 == null) {
                frameSetCache8 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache8;
            break;
        case 9:
            if (frameSetCache9 == null) {
                frameSetCache9 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache9;
            break;
        case 10:
            if (frameSetCache10 == null) {
                frameSetCache10 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache10;
            break;
        case 11:
            if (frameSetCache11 == null) {
                frameSetCache11 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache11;
            break;
        case 12:
            if (frameSetCache12 == null) {
                frameSetCache12 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache12;
            break;
        case 13:
            if (frameSetCache13 == null) {
                frameSetCache13 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache13;
            break;
        case 14:
            if (frameSetCache14 == null) {
                frameSetCache14 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache14;
            break;
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            if (frameSetCache15 == null) {
                frameSetCache15 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache15;
            break;
        case 31:
        case 32:
        case 33:
            if (frameSetCache31 == null) {
                frameSetCache31 = SheetLoader.load(getSpritePath(kind));
            }
            this.frameSet = frameSetCache31;
            break;
        default:
            this.frameSet = SheetLoader.load(getSpritePath(kind));
        }
        // The sprite starts at world coordinates; render moves it to screen coordinates on each
        // draw.
        this.sprite = new SpriteAnimator(this.frameSet);
        this.sprite.setX(this.x);
        this.sprite.setY(this.y);
        this.attackChance = attackChance;
        // Kind 10 stays engaged for 10000 ms after a charge before it can charge again.
        if (kind == 10) {
            this.chargeDuration = 10000L;
        } else if (kind == 11) {
            this.chargeDuration = 20000L;
        }
        // Bosses override the given values: they move 8 px per step and attack on 95 of 100 rolls.
        if (kind >= 10 && kind <= 14) {
            this.moveStep = 8;
            this.attackChance = 95;
        }
        // Enemies and bosses start idle. For pickups and objects, render uses state as the
        // animation group, so these mappings choose each item's picture. Objects 31, 32 and 33
        // start at 0, 3 and 6, the first of their three-step opening sequences.
        if (kind > 0 && kind <= 14) {
            this.setState(0);
        } else {
            switch (kind) {
            case 15:
                this.setState(15);
                break;
            case 16:
                this.setState(12);
                break;
            case 17:
                this.setState(14);
                break;
            case 18:
                this.setState(13);
                break;
            case 19:
                this.setState(5);
                break;
            case 20:
                this.setState(6);
                break;
            case 21:
                this.setState(7);
                break;
            case 22:
                this.setState(4);
                break;
            case 23:
                this.setState(0);
                break;
            case 24:
                this.setState(1);
                break;
            case 25:
                this.setState(3);
                break;
            case 26:
                this.setState(2);
                break;
            case 27:
                this.setState(10);
                break;
            case 28:
                this.setState(8);
                break;
            case 29:
                this.setState(9);
                break;
            case 30:
                this.setState(16);
                break;
            case 31:
                this.setState(0);
                break;
            case 32:
                this.setState(3);
                break;
            case 33:
                this.setState(6);
            }
        }
    }

    public final int getSpriteId() {
        return this.spriteId;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    /**
     * Asking for the current state returns early, so updateAi can choose the same state every tick
     * without restarting its animation. Otherwise the frame resets, animDone clears, the change
     * time is recorded and facing is forced for the horizontal move states.
     */
    public final void setState(int newState) {
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        // Going idle forgets the last player action, so the same player move can hit again.
        if (this.state == 0) {
            this.lastAction = -1;
        }
        // Leaving state 5 re-arms contact damage for regular kinds.
        if (this.state != 5) {
            this.attacking = false;
        }
        this.animFrame = 0;
        this.animDone = false;
        if (this.state == 3 || this.state == 12) {
            this.facingRight = false;
        } else if (this.state == 4 || this.state == 13) {
            this.facingRight = true;
        }
        this.lastStateTime = System.currentTimeMillis();
    }

    /**
     * Per tick: chooses nextState, resolves contact damage and player hits, handles death, then
     * commits the state through setState and carries out its movement. Pickup and object kinds
     * skip all of that and only react to touch or attacks.
     */
    protected final void updateAi() {
        if (this.kind == 10 && !boss10Unlocked) return;
        if (this.kind == 11 && !boss11Unlocked) return;
        if (this.kind == 12 && !boss12Unlocked) return;
        if (this.kind == 13 && !boss13Unlocked) return;
        if (this.kind == 14 && !boss14Unlocked) return;
        if (this.dead || !this.alive) return;
        // Starts as the current state, so when no rule decides otherwise the enemy keeps doing
        // what it was doing.
        int nextState = this.state;

        switch (this.kind) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            if (this.attackChance > 0) {
                // A kind 10 charge ends after chargeDuration, allowing the next one when the
                // player is level with it again.
                if (this.engaged && this.kind == 10) {
                    long elapsed = System.currentTimeMillis() - this.lastChargeTime;
                    if (elapsed > this.chargeDuration) {
                        this.engaged = false;
                        this.lastChargeTime = 0L;
                    }
                } else if (!firstAttack && this.kind == 14 && this.phase == 0) {
                    int hpPercent = this.hp * 100 / this.maxHp;
                    if (hpPercent < 50) {
                        this.phase = 1;
                        firstAttack = true;
                    }
                }
                // Facing only follows the player in idle or move states, or after an animation has
                // finished, so an attack does not flip mid-swing.
                if (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 3 || this.state == 4 || this.animDone) {
                    if (this.x > Game.player.x) {
                        this.facingRight = false;
                    } else {
                        this.facingRight = true;
                    }
                }
                int roll = Game.randomInt(1, 100);

                // The player must be strictly inside the reach on both axes. For kind 1 at x 300,
                // the player's x must lie between 231 and 369, and the player must be within 9 px
                // vertically.
                boolean inAttackRange = this.kind < 15
                        && this.x > Game.player.x - attackRanges[this.kind - 1][0]
                        && this.x < Game.player.x + attackRanges[this.kind - 1][0]
                        && this.y > Game.player.y - attackRanges[this.kind - 1][1]
                        && this.y < Game.player.y + attackRanges[this.kind - 1][1];
                // Of the states used, only 0 to 4 may start an attack or sidestep; every busy,
                // hurt or special state blocks it.
                if (inAttackRange && this.active && this.state != 5 && this.state != 9 && this.state != 6 && this.state != 7 && this.state != 14
                        && this.state != 15 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 8) {
                    if (this.kind > 0 && this.kind < 10) {
                        if (roll <= this.attackChance) {
                            // Inside close range the enemy sidesteps instead of attacking.
                            int closeRange = attackRanges[this.kind - 1][2];
                            if (Math.abs(Game.player.x - this.x) <= closeRange) {
                                int dice;
                                // Half the time it steps away from the player, otherwise toward
                                // it.
                                if ((dice = Game.randomInt(1, 100)) <= 50) {
                                    if (this.x > Game.player.x) {
                                        nextState = 13;
                                    } else {
                                        nextState = 12;
                                    }
                                } else if (this.x <= Game.player.x) {
                                    nextState = 13;
                                } else {
                                    nextState = 12;
                                }
                            } else {
                                nextState = 5;
                                // Kind 7 also draws a line effect at head height, starting 15 px
                                // on the side opposite its facing and ending at the player's x.
                                if (this.kind == 7) {
                                    int beamX = this.facingRight ? this.x - 15 : this.x + 15;
                                    Game.spawnLineEffect(beamX, this.y - 50, Game.player.x, this.y - 50, 2, 12);
                                }
                            }
                        } else {
                            // On a missed roll, 1-5 stays idle, 6-15 moves up, 16-25 down, 26-35
                            // left and 36-45 right, 10 in 45 each.
                            int dice;
                            if ((dice = Game.randomInt(1, 45)) > 5) {
                                if (dice <= 15) {
                                    nextState = 10;
                                } else if (dice <= 25) {
                                    nextState = 11;
                                } else if (dice <= 35) {
                                    nextState = 12;
                                } else if (dice <= 45) {
                                    nextState = 13;
                                }
                            } else {
                                nextState = 0;
                            }
                        }
                    } else if (this.kind >= 10 && this.kind <= 14) {
                        if (roll <= this.attackChance) {
                            int closeRange = attackRanges[this.kind - 1][2];
                            if (Math.abs(Game.player.x - this.x) <= closeRange) {
                                int dice;
                                if ((dice = Game.randomInt(1, 100)) <= 50) {
                                    if (this.x > Game.player.x) {
                                        nextState = 13;
                                    } else {
                                        nextState = 12;
                                    }
                                } else if (this.x <= Game.player.x) {
                                    nextState = 13;
                                } else {
                                    nextState = 12;
                                }
                            } else if (this.kind == 14 && firstAttack) {
                                firstAttack = false;
                                Game.spawnProjectile(1, this.facingRight ? this.x + 10 : this.x - 10, this.y - 30, 4, 10, !this.facingRight, this);
                                Projectile shot;
                                if ((shot = Game.spawnProjectile(0, this.x, this.y, !this.facingRight ? -70 : 70, 3, this.facingRight, this)) != null) {
                                    shot.setDuration(1000L);
                                }
                                Projectile trap;
                                if ((trap = Game.spawnProjectile(8, Game.player.x, Game.player.y - 20, !Game.player.facingLeft ? -70 : 70, 1, this.facingRight, this)) != null) {
                                    trap.setDuration(3000L);
                                }
                                nextState = 9;
                                this.stateDuration = 5000L;
                            } else {
                                nextState = 5;
                            }
                        } else if (firstAttack && this.kind == 14) {
                            firstAttack = false;
                            Game.spawnProjectile(1, this.facingRight ? this.x + 10 : this.x - 10, this.y - 30, 4, 10, !this.facingRight, this);
                            Projectile shot;
                            if ((shot = Game.spawnProjectile(0, this.x, this.y, !this.facingRight ? -70 : 70, 3, this.facingRight, this)) != null) {
                                shot.setDuration(1000L);
                            }
                            Projectile trap;
                            if ((trap = Game.spawnProjectile(8, Game.player.x, Game.player.y - 20, !Game.player.facingLeft ? -70 : 70, 1, this.facingRight, this)) != null) {
                                trap.setDuration(3000L);
                            }
                            nextState = 9;
                            this.stateDuration = 5000L;
                        } else {
                            // Boss sidesteps on a missed roll: 6-10 up and 11-15 down (5 each),
                            // 16-30 left and 31-45 right (15 each), 1-5 idle.
                            int dice;
                            if ((dice = Game.randomInt(1, 45)) > 5) {
                                if (dice <= 10) {
                                    nextState = 10;
                                } else if (dice <= 15) {
                                    nextState = 11;
                                } else if (dice <= 30) {
                                    nextState = 12;
                                } else if (dice <= 45) {
                                    nextState = 13;
                                }
                            } else {
                                nextState = 0;
                            }
                        }
                    }
                } else {
                    // Sight box centred on the enemy; with the default 400 by 300, the player must
                    // be within 199 px across and 149 px vertically.
                    boolean inSight = Game.player.x > this.x - this.sightWidth / 2 && Game.player.x < this.x + this.sightWidth / 2
                            && Game.player.y > this.y - this.sightHeight / 2 && Game.player.y < this.y + this.sightHeight / 2;
                    // Approach or a kind 10 charge starts only from idle, or after a finished
                    // animation other than state 5, and never in states 6, 7, 9 or 15.
                    if (inSight && this.active && this.state != 6 && this.state != 15 && this.state != 7 && this.state != 9
                            && (this.animDone && this.state != 5 || this.state == 0)) {
                        // Kind 10 charges when within 15 px of the player vertically: it fires a
                        // type 0 projectile in its facing direction, enters state 9 and stays
                        // engaged until chargeDuration has passed.
                        if (!this.engaged && Math.abs(Game.player.y - this.y) <= 15 && this.kind == 10) {
                            this.engaged = true;
                            this.lastChargeTime = System.currentTimeMillis();
                            nextState = 9;
                            Game.spawnProjectile(0, this.x, this.y, !this.facingRight ? -70 : 70, 3, this.facingRight, this);
                        } else {
                            // 随机选择靠近玩家的移动方式
                            this.attackMode = Game.randomInt(1, 4);
                            // Each pattern first flips a coin between lining up on one axis and
                            // closing in on the other, using the turnDice odds. Cases 1 and 3 line
                            // up horizontally with a 20 px dead zone; cases 2 and 4 line up
                            // vertically with a 4 px dead zone.
                            switch (this.attackMode) {
                            case 1:
                                if (Game.randomInt(0, 1) == 0) {
                                    if (this.x <= Game.player.x + 20 && this.x >= Game.player.x - 20) {
                                        nextState = 0;
                                    } else if (this.x > Game.player.x) {
                                        if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                            nextState = 3;
                                        } else {
                                            nextState = 0;
                                        }
                                    } else if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                        nextState = 4;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (this.y > Game.player.y - 39) {
                                    if (Game.randomInt(0, this.turnDice - 1) < 2) {
                                        nextState = 1;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                    nextState = 2;
                                } else {
                                    nextState = 0;
                                }
                                break;
                            case 2:
                                if (Game.randomInt(0, 1) == 0) {
                                    if (this.y <= Game.player.y + 4 && this.y >= Game.player.y - 4) {
                                        nextState = 0;
                                    } else if (this.y > Game.player.y) {
                                        if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                            nextState = 1;
                                        } else {
                                            nextState = 0;
                                        }
                                    } else if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                        nextState = 2;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (this.x > Game.player.x - 75) {
                                    if (Game.randomInt(0, this.turnDice - 1) < 2) {
                                        nextState = 3;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                    nextState = 4;
                                } else {
                                    nextState = 0;
                                }
                                break;
                            case 3:
                                if (Game.randomInt(0, 1) == 0) {
                                    if (this.x <= Game.player.x + 20 && this.x >= Game.player.x - 20) {
                                        nextState = 0;
                                    } else if (this.x > Game.player.x) {
                                        if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                            nextState = 3;
                                        } else {
                                            nextState = 0;
                                        }
                                    } else if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                        nextState = 4;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (this.y > Game.player.y + 39) {
                                    if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                        nextState = 1;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (Game.randomInt(0, this.turnDice - 1) < 2) {
                                    nextState = 2;
                                } else {
                                    nextState = 0;
                                }
                                break;
                            case 4:
                                if (Game.randomInt(0, 1) == 0) {
                                    if (this.y <= Game.player.y + 4 && this.y >= Game.player.y - 4) {
                                        nextState = 0;
                                    } else if (this.y > Game.player.y) {
                                        if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                            nextState = 1;
                                        } else {
                                            nextState = 0;
                                        }
                                    } else {
                                        if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                            nextState = 2;
                                        } else {
                                            nextState = 0;
                                        }
                                    }
                                } else if (this.x > Game.player.x + 75) {
                                    if (Game.randomInt(0, this.turnDice - 1) < this.turnChance) {
                                        nextState = 3;
                                    } else {
                                        nextState = 0;
                                    }
                                } else if (Game.randomInt(0, this.turnDice - 1) < 2) {
                                    nextState = 4;
                                } else {
                                    nextState = 0;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
                // Kind 11 fires a type 5 projectile and enters state 9 whenever it is free and not
                // engaged; engaged clears again only when bossTimer expires.
                if (this.kind == 11 && this.active) {
                    if (bossTimer > 0L && System.currentTimeMillis() - bossTimer > 20000L) {
                        this.engaged = false;
                        bossTimer = 0L;
                    }
                    if (!this.engaged && this.state != 15 && this.state != 8 && this.state != 7
                            && (this.animDone && this.state != 5 || this.state == 0)) {
                        this.engaged = true;
                        nextState = 9;
                        Game.spawnProjectile(5, this.x, this.y, 0, 20, false, this);
                    }
                } else if (this.kind == 12 && this.active) {
                    // Dropping below 30 % moves kind 12 to phase 1 once and clears engaged, which
                    // allows one more summon wave.
                    if (this.hp * 100 / this.maxHp < 30 && this.phase == 0) {
                        this.engaged = false;
                        this.phase = 1;
                    }
                    // The two hp tests together mean below 50 %. The first wave comes below half
                    // health and a second after the drop below 30 %; if hp falls straight below 30
                    // %, only one wave fires.
                    if (!this.engaged && (this.hp * 100 / this.maxHp < 50 && this.hp * 100 / this.maxHp >= 30 || this.hp * 100 / this.maxHp < 30)
                            && this.state != 15 && this.state != 8 && this.state != 7 && (this.animDone && this.state != 5 || this.state == 0)) {
                        this.engaged = true;
                        nextState = 9;
                        Game.bossSummon = true;
                        // Tall screens place four type 6 projectiles at fixed heights from 180 to
                        // 300, just beyond the camera's left and right edges. Short screens use
                        // positions measured up from the bottom of the screen without the camera
                        // offset.
                        if (Game.screenHeight >= 240) {
                            Game.spawnProjectile(6, Game.screenWidth + Game.cameraX + 100, 180, 15, 20, false, this);
                            Game.spawnProjectile(6, -100 + Game.cameraX, 220, 10, 100, true, this);
                            Game.spawnProjectile(6, Game.screenWidth + Game.cameraX + 100, 260, 12, 20, false, this);
                            Game.spawnProjectile(6, -100 + Game.cameraX, 300, 9, 100, true, this);
                        } else {
                            Game.spawnProjectile(6, Game.screenWidth + 100, Game.screenHeight - 40 - 120, 15, 20, false, this);
                            Game.spawnProjectile(6, -100, Game.screenHeight - 40 - 80, 10, 20, true, this);
                            Game.spawnProjectile(6, Game.screenWidth + 100, Game.screenHeight - 40 - 40, 12, 20, false, this);
                            Game.spawnProjectile(6, -100, Game.screenHeight - 40, 9, 20, true, this);
                        }
                    }
                } else if (this.kind == 13 && this.active && !this.engaged && this.hp * 100 / this.maxHp < 20 && this.state != 8) {
                    this.engaged = true;
                    nextState = 9;
                }
            }
            if (this.state >= 0 || this.state >= 9) {
                this.active = true;
            }
            // Contact damage: the player's body box is tested against this enemy's hit bounds.
            this.bounds = Game.player.bodyBox;
            if (SheetLoader.intersects(this.bounds, getHitBounds())) {
                // Bosses can strike on every overlapping tick, limited only by tryAttack's
                // player-state checks; regular kinds wait until attacking is cleared.
                if (this.kind >= 10 && this.kind <= 14) {
                    this.tryAttack();
                } else if (!this.attacking) {
                    this.tryAttack();
                }
            }
            // lastAction makes each player action deal damage once, and a dying enemy (nextState
            // 7) is never hurt. Player states 10 and 11 pass the range check but have no damage
            // case; they only update lastAction.
            if (this.isPlayerInRange()) {
                int playerState;
                if (nextState != 7 && (playerState = PlayerRole.getState()) != this.lastAction) {
                    this.lastAction = playerState;
                    switch (playerState) {
                    case 13:
                        // A hit that lands while the enemy is already reacting in state 6 or 8
                        // stuns it, so its next three animation ends hold the last frame.
                        if (nextState == 6 || nextState == 8) {
                            this.stunned = true;
                            this.stunCount = 0;
                        }
                        // Damage is skillDamage plus 10 to 19. For example, skillDamage 30 and a
                        // roll of 14 removes 44 hp.
                        this.damageNumber = 10 + Math.abs(Game.random.nextInt() % 10);
                        this.hp -= Game.player.skillDamage + this.damageNumber;
                        Game.player.registerHit();
                        Game.spawnEffect(2, this.x, this.bodyBox[1] + Game.cameraY + (this.bodyBox[3] >> 1), 0, 1, this.facingRight);
                        Game.player.resetTimers();
                        // An enemy already in state 8 is not restarted; hitTimer holds its current
                        // frame for the next 8 renders instead.
                        if (nextState != 8) {
                            nextState = 6;
                        } else {
                            this.hitTimer = 8;
                        }
                        break;
                    case 14:
                        if (nextState == 6 || nextState == 8) {
                            this.stunned = true;
                            this.stunCount = 0;
                        }
                        this.damageNumber = 10 + Math.abs(Game.random.nextInt() % 10);
                        this.hp -= Game.player.skillDamage + this.damageNumber;
                        Game.player.registerHit();
                        Game.spawnEffect(2, this.x, this.bodyBox[1] + Game.cameraY + (this.bodyBox[3] >> 1), 0, 1, this.facingRight);
                        Game.player.resetTimers();
                        if (nextState != 8) {
                            nextState = 6;
                        } else {
                            this.hitTimer = 8;
                        }
                        break;
                    case 15:
                        if (nextState == 6 || nextState == 8) {
                            this.stunned = true;
                            this.stunCount = 0;
                        }
                        this.damageNumber = 10 + Math.abs(Game.random.nextInt() % 10);
                        this.hp -= Game.player.skillDamage + this.damageNumber;
                        Game.player.registerHit();
                        Game.spawnEffect(2, this.x, this.bodyBox[1] + Game.cameraY + (this.bodyBox[3] >> 1), 0, 1, this.facingRight);
                        Game.player.resetTimers();
                        if (nextState != 8) {
                            nextState = 6;
                        } else {
                            this.hitTimer = 8;
                        }
                        break;
                    case 16:
                        // Player state 16 clears any stun and sends the enemy to reaction state
                        // 14.
                        this.stunned = false;
                        this.stunCount = 0;
                        this.damageNumber = 10 + Math.abs(Game.random.nextInt() % 10);
                        this.hp -= Game.player.skillDamage + this.damageNumber;
                        Game.player.registerHit();
                        Game.spawnEffect(2, this.x, this.bodyBox[1] + Game.cameraY + (this.bodyBox[3] >> 1), 0, 1, this.facingRight);
                        Game.player.resetTimers();
                        if (nextState != 8) {
                            nextState = 14;
                        } else {
                            this.hitTimer = 8;
                        }
                        break;
                    case 17:
                        this.stunned = false;
                        this.stunCount = 0;
                        this.damageNumber = 10 + Math.abs(Game.random.nextInt() % 10);
                        this.hp -= Game.player.skillDamage + this.damageNumber;
                        Game.player.registerHit();
                        Game.spawnEffect(2, this.x, this.bodyBox[1] + Game.cameraY + (this.bodyBox[3] >> 1), 0, 1, this.facingRight);
                        Game.player.resetTimers();
                        // Player state 17 sends the enemy to state 8; a repeat hit while already
                        // in 8 jumps back to frame 3 and freezes there.
                        if (nextState != 8) {
                            nextState = 8;
                        } else {
                            this.animFrame = 3;
                            this.hitTimer = 8;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Death overrides any state chosen above.
            if (this.hp <= 0 && nextState != 7) {
                this.hp = 0;
                nextState = 7;
                // Finished debris slots are cleared first, then one Debris goes into the first
                // empty slot; if every slot is busy, none is added.
                if (Game.debrisList != null) {
                    for (int idx = 0; idx < Game.debrisList.length; ++idx) {
                        if (Game.debrisList[idx] != null && Game.debrisList[idx].finished) {
                            Game.debrisList[idx] = null;
                        }
                    }

                    for (int idx = 0; idx < Game.debrisList.length; ++idx) {
                        if (Game.debrisList[idx] == null) {
                            Game.debrisList[idx] = new Debris(this.x, this.y);
                            break;
                        }
                    }
                }
            }
            this.setState(nextState);
            // Movement happens after the state is committed, so an enemy moves in the same tick it
            // chose to.
            switch (this.state) {
            case 0:
                return;
            case 1:
            case 10:
                // Tiles are looked up by dividing pixel coordinates by tile size, and tile value 2
                // is never entered. If up is blocked, it steps down once and goes idle; if both
                // directions are blocked, it does not move.
                if (TileMap.getTile(x / TileMap.tileWidth, (y - moveStep) / TileMap.tileHeight) != 2) {
                    y -= moveStep;
                } else if (TileMap.getTile(x / TileMap.tileWidth, (y + moveStep) / TileMap.tileHeight) != 2) {
                    y += moveStep;
                    setState(0);
                }
                return;

            case 2:
            case 11:
                if (TileMap.getTile(x / TileMap.tileWidth, (y + moveStep) / TileMap.tileHeight) != 2) {
                    y += moveStep;
                } else if (TileMap.getTile(x / TileMap.tileWidth, (y - moveStep) / TileMap.tileHeight) != 2) {
                    y -= moveStep;
                    setState(0);
                }
                return;

            case 3:
            case 12:
                if (TileMap.getTile((x - moveStep) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                    x -= moveStep;
                } else if (TileMap.getTile((x + moveStep) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                    x += moveStep;
                    setState(0);
                }
                return;
            case 4:
            case 13:
                if (TileMap.getTile((x + moveStep) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                    x += moveStep;
                } else if (TileMap.getTile((x - moveStep) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                    x -= moveStep;
                    setState(0);
                }
                return;

            case 5:
                // After the attack animation it pauses in state 15 before returning to idle.
                if (this.animDone) {
                    setState(15);
                }
                return;

            case 6:
                // Regular enemies pause in state 15 after a hit reaction; bosses go straight back
                // to idle.
                if (this.animDone) {
                    if (this.kind < 10) {
                        setState(15);
                    } else {
                        setState(0);
                    }
                }
                // 受击后退
                if (!this.stunned && !Game.tutorialMode) {
                    if (this.facingRight) {
                        if (TileMap.getTile((x - 1) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                            this.x--;
                        }
                    } else if (TileMap.getTile((x + 1) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                        this.x++;
                    }
                }
                return;
            case 7:
                // dead is set in the same step as the drops, and dead returns early on later
                // ticks, so each drop spawns once.
                if (this.animDone) {
                    this.dead = true;
                    Game.spawnDrop(this.dropKind1, this.x, this.y, this.dropOffsetX1, this.dropAmount1);
                    Game.spawnDrop(this.dropKind2, this.x, this.y, this.dropOffsetX2, this.dropAmount2);
                }
                return;

            case 8:
                if (this.animDone) {
                    this.setState(0);
                }
                return;

            case 9:
            case 14:
            case 15:
                if (this.animDone) {
                    this.setState(0);
                }
                return;
            default:
                return;
            }

        case 15:
            // Pickups vanish on first touch, and the early return on dead means each one is
            // collected once.
            if (this.isTouchingPlayer()) {
                this.dead = true;
                // Pickup kinds vanish on first touch. amount is passed on to the player's item
                // handling.
                Game.player.applyItemEffect(1, amount);
            }
            return;

        case 16:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(2, amount);
                PlayerRole.addFloatText("苹果已拾入行囊", "-1", "红");
                // Collecting this pickup in the tutorial advances tutorial step 6.
                if (Game.tutorialMode) {
                    Tutorial.advance(6, true);
                }
            }
            return;

        case 17:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(3, amount);
                PlayerRole.addFloatText("烧鸡已拾入行囊", "-1", "红");
            }
            return;

        case 18:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(4, amount);
                PlayerRole.addFloatText("金疮药已拾入行囊", "-1", "红");
            }
            return;

        case 19:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(6, amount);
                PlayerRole.addFloatText("猛虎血已拾入行囊", "-1", "红");
            }
            return;

        case 20:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(7, amount);
                PlayerRole.addFloatText("麒麟血已拾入行囊", "-1", "红");
            }
            return;

        case 21:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(8, amount);
                PlayerRole.addFloatText("紫凤血已拾入行囊", "-1", "红");
            }
            return;

        case 22:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(9, amount);
                PlayerRole.addFloatText("青龙血已拾入行囊", "-1", "红");
            }
            return;

        case 23:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.applyItemEffect(11, amount);
            }
            return;

        case 24:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.applyItemEffect(12, amount);
            }
            return;

        case 25:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.applyItemEffect(14, amount);
            }
            return;

        case 26:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.applyItemEffect(13, amount);
            }
            return;

        case 27:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(15, amount);
                PlayerRole.addFloatText("活血丹已拾入行囊", "-1", "红");
            }
            return;

        case 28:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(16, amount);
                PlayerRole.addFloatText("洗髓丹已拾入行囊", "-1", "红");
            }
            return;

        case 29:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(17, amount);
                PlayerRole.addFloatText("还魂液已拾入行囊", "-1", "红");
            }
            return;

        case 30:
            if (this.isTouchingPlayer()) {
                this.dead = true;
                Game.player.useItem(18, amount);
                PlayerRole.addFloatText("玉蝴蝶已拾入行囊", "-1", "红");
            }
            return;

        case 31:
            // An object opens when a player attack reaches it within 20 px vertically while it is
            // in its first state. It then plays states 1 and 2 in turn, vanishes and releases both
            // drops.
            if (this.isPlayerInRange() && Math.abs(Game.player.y - this.y) <= 20 && this.state == 0) {
                this.setState(1);
            }
            if (this.state == 1 && this.animDone) {
                this.setState(2);
            } else if (this.state == 2 && this.animDone) {
                this.dead = true;
                Game.spawnDrop(this.dropKind1, this.x, this.y, this.dropOffsetX1, this.dropAmount1);
                Game.spawnDrop(this.dropKind2, this.x, this.y, this.dropOffsetX2, this.dropAmount2);
            }
            return;

        case 32:
            // Same three-step opening as kind 31, using groups 3, 4 and 5.
            if (this.isPlayerInRange() && Math.abs(Game.player.y - this.y) <= 20 && this.state == 3) {
                this.setState(4);
            }
            if (this.state == 4 && this.animDone) {
                this.setState(5);
            } else if (this.state == 5 && this.animDone) {
                this.dead = true;
                Game.spawnDrop(this.dropKind1, this.x, this.y, this.dropOffsetX1, this.dropAmount1);
                Game.spawnDrop(this.dropKind2, this.x, this.y, this.dropOffsetX2, this.dropAmount2);
            }
            return;

        case 33:
            // Same opening using groups 6, 7 and 8. The checks are separate ifs, but setState
            // clears animDone, so 7 to 8 and 8 to gone never happen in the same call.
            if (this.isPlayerInRange() && Math.abs(Game.player.y - this.y) <= 20 && this.state == 6) {
                this.setState(7);
            }
            if (this.state == 7 && this.animDone) {
                this.setState(8);
            }
            if (this.state == 8 && this.animDone) {
                this.dead = true;
                // In the tutorial it advances step 5 and releases only the first drop, 40 px left
                // of the object when the player is not facing left and 40 px right otherwise.
                if (Game.tutorialMode) {
                    Tutorial.advance(5, true);
                    if (!Game.player.facingLeft) {
                        Game.spawnDrop(this.dropKind1, this.x - 40, this.y, this.dropOffsetX1, this.dropAmount1);
                    } else {
                        Game.spawnDrop(this.dropKind1, this.x + 40, this.y, this.dropOffsetX1, this.dropAmount1);
                    }
                } else {
                    Game.spawnDrop(this.dropKind1, this.x, this.y, this.dropOffsetX1, this.dropAmount1);
                    Game.spawnDrop(this.dropKind2, this.x, this.y, this.dropOffsetX2, this.dropAmount2);
                }
            }
            return;
        default:
            return;
        }
    }

    /**
     * Maps kind to the frame data file; kinds 15-30 share one file and 31-33 another, matching the
     * constructor's shared caches.
     */
    private static String getSpritePath(int kind) {
        String path = "";
        switch (kind) {
        case 1:
            path = "/enemy_0.dat";
            break;
        case 2:
            path = "/enemy_1.dat";
            break;
        case 3:
            path = "/enemy_2.dat";
            break;
        case 4:
            path = "/enemy_3.dat";
            break;
        case 5:
            path = "/enemy_4.dat";
            break;
        case 6:
            path = "/enemy_5.dat";
            break;
        case 7:
            path = "/enemy_6.dat";
            break;
        case 8:
            path = "/enemy_7.dat";
            break;
        case 9:
            path = "/enemy_8.dat";
            break;
        case 10:
            path = "/boss_0.dat";
            break;
        case 11:
            path = "/boss_1.dat";
            break;
        case 12:
            path = "/boss_2.dat";
            break;
        case 13:
            path = "/boss_3.dat";
            break;
        case 14:
            path = "/boss_4.dat";
            break;
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            path = "/item2.dat";
            break;
        case 31:
        case 32:
        case 33:
            path = "/item.dat";
        }

        return path;
    }

    /**
     * advanceFrame lets the caller draw without moving the animation forward; hit and hurt boxes
     * are refreshed either way.
     */
    public final void render(boolean advanceFrame) {
        if (this.dead || !this.alive) return;
        // World position minus the camera gives the drawing position.
        this.screenX = this.x - Game.cameraX;
        this.screenY = this.y - Game.cameraY;
        this.sprite.setX(this.screenX);
        this.sprite.setY(this.screenY);
        this.sprite.setFacing(this.facingRight);
        boolean frameReady = false;
        Image image = null;
        // Each image loads on first draw into a static shared by every instance of its kind.
        switch (this.kind) {
        case 1:
            if (enemyImage0 == null) enemyImage0 = Game.loadImage("/enemy_0.png");
            image = enemyImage0;
            break;
        case 2:
            if (enemyImage1 == null) enemyImage1 = Game.loadImage("/enemy_1.png");
            image = enemyImage1;
            break;
        case 3:
            if (enemyImage2 == null) enemyImage2 = Game.loadImage("/enemy_2.png");
            image = enemyImage2;
            break;
        case 4:
            if (enemyImage3 == null) enemyImage3 = Game.loadImage("/enemy_3.png");
            image = enemyImage3;
            break;
        case 5:
            if (enemyImage4 == null) enemyImage4 = Game.loadImage("/enemy_4.png");
            image = enemyImage4;
            break;
        case 6:
            if (enemyImage5 == null) enemyImage5 = Game.loadImage("/enemy_5.png");
            image = enemyImage5;
            break;
        case 7:
            if (enemyImage6 == null) enemyImage6 = Game.loadImage("/enemy_6.png");
            image = enemyImage6;
            break;
        case 8:
            if (enemyImage7 == null) enemyImage7 = Game.loadImage("/enemy_7.png");
            image = enemyImage7;
            break;
        case 9:
            if (enemyImage8 == null) enemyImage8 = Game.loadImage("/enemy_8.png");
            image = enemyImage8;
            break;
        case 10:
            if (bossImage0 == null) bossImage0 = Game.loadImage("/boss_0.png");
            image = bossImage0;
            break;
        case 11:
            if (bossImage1 == null) bossImage1 = Game.loadImage("/boss_1.png");
            image = bossImage1;
            break;
        case 12:
            if (bossImage2 == null) bossImage2 = Game.loadImage("/boss_2.png");
            image = bossImage2;
            break;
        case 13:
            if (bossImage3 == null) bossImage3 = Game.loadImage("/boss_3.png");
            image = bossImage3;
            break;
        case 14:
            if (bossImage4 == null) bossImage4 = Game.loadImage("/boss_4.png");
            image = bossImage4;
            break;
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            if (itemImage1 == null) itemImage1 = Game.loadImage("/item2.png");
            image = itemImage1;
            break;
        case 31:
        case 32:
        case 33:
            if (itemImage0 == null) itemImage0 = Game.loadImage("/item.png");
            image = itemImage0;
        }

        // Enemy and boss states share groups: every move state uses group 1, 7 and 14 use group 4,
        // and 15 reuses the looping idle group 0.
        if (this.kind > 0 && this.kind <= 14) {
            switch (this.state) {
            case 0:
                this.animIndex = 0;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
                this.animIndex = 1;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                break;
            case 5:
                this.animIndex = 2;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                break;
            case 6:
                this.animIndex = 3;
                // Hit reactions run faster: any frame delay above 8 is cut to 6, so a delay of 12
                // becomes 6.
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame) > 8 ? 6 : (int) this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                break;
            case 7:
            case 14:
                this.animIndex = 4;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                int frame = this.sprite.getFrame(this.animIndex, this.animFrame);
                // While dying, the frame is skipped on every third render, which makes it blink.
                if (this.state == 7) {
                    // 死亡时闪烁
                    this.flashCounter++;
                    if (this.flashCounter > 100) {
                        this.flashCounter = 0;
                    }
                    if (this.flashCounter % 3 < 2) {
                        this.sprite.drawFrame(Game.graphics, this.animIndex, frame, image);
                    }
                } else {
                    this.sprite.drawFrame(Game.graphics, this.animIndex, frame, image);
                }
                this.loopAnimation = false;
                break;
            case 8:
                this.animIndex = 5;
                // While hitTimer runs down, the frame does not step, freezing the state 8 reaction
                // after a repeat hit.
                if (this.hitTimer > 0) {
                    this.hitTimer--;
                } else if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                break;
            case 9:
                this.animIndex = 6;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                // During its state 9, kind 13 heals maxHp / 100 per render, for example 5 for
                // maxHp 500, capped at maxHp.
                if (this.kind == 13) {
                    this.hp += this.maxHp / 100;
                    if (this.hp >= this.maxHp) {
                        this.hp = this.maxHp;
                    }
                }
                break;
            case 15:
                this.animIndex = 0;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = true;
                break;
            default:
                break;
            }
        } else {
            switch (this.kind) {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                // Pickups and objects use state directly as the group, which holds its last frame.
                this.animIndex = this.state;
                if (this.tickAnimation(this.sprite.getDuration(this.animIndex, this.animFrame))) {
                    frameReady = true;
                }
                this.sprite.drawFrame(Game.graphics, this.animIndex, this.sprite.getFrame(this.animIndex, this.animFrame), image);
                this.loopAnimation = false;
                break;
            default:
                break;
            }
        }
        // The current frame's hurt and hit boxes are copied element by element into bodyBox and
        // hitBox rather than replacing the arrays.
        int currentFrame = this.sprite.getFrame(this.animIndex, this.animFrame);
        int[] body = this.sprite.sheet.getHurtBox(currentFrame);
        this.bodyBox[0] = body[0];
        this.bodyBox[1] = body[1];
        this.bodyBox[2] = body[2];
        this.bodyBox[3] = body[3];
        int[] hit = this.sprite.sheet.getHitBox(currentFrame);
        this.hitBox[0] = hit[0];
        this.hitBox[1] = hit[1];
        this.hitBox[2] = hit[2];
        this.hitBox[3] = hit[3];
        // The frame only advances when the caller allows it and the delay has elapsed; advancing
        // also ends any hitTimer freeze.
        if (advanceFrame && frameReady) {
            this.animFrame++;
            this.hitTimer = 0;
        }
        // At the end of a group, looping states restart at frame 0 and the others hold the last
        // frame; animDone then lets updateAi move on.
        if (this.sprite != null && this.sprite.isFrameEnd(this.animIndex, this.animFrame)) {
            this.animDone = true;
            this.hitTimer = 0;
            if (this.loopAnimation) {
                this.animFrame = 0;
            } else {
                this.animFrame = this.sprite.getFrameCount(this.animIndex) - 1;
            }
            // A stun cancels the first two ends, keeping animDone false, so the state only
            // finishes on the third end.
            if (this.stunned) {
                this.stunCount++;
                if (this.stunCount >= 3) {
                    this.stunned = false;
                    this.stunCount = 0;
                } else {
                    this.animFrame = this.sprite.getFrameCount(this.animIndex) - 1;
                    this.animDone = false;
                }
            }
            // Kind 13 replays its heal animation until hp is full. Kind 14 replays state 9 until
            // stateDuration has passed since it was entered.
            if (this.kind == 13 && this.state == 9) {
                if (this.hp >= this.maxHp) {
                    this.hp = this.maxHp;
                } else {
                    this.animFrame = 0;
                    this.animDone = false;
                }
            } else if (this.kind == 14 && this.state == 9) {
                if (System.currentTimeMillis() - this.lastStateTime < this.stateDuration) {
                    this.animFrame = 0;
                    this.animDone = false;
                }
            }
        }
        // Only regular enemies with hp left get a 29 px bar 79 px above their feet, with the red
        // width scaled to hp. For example, hp 50 of 100 fills 14 px.
        if (this.hp > 0 && this.kind > 0 && this.kind <= 9) {
            int barX = this.screenX;
            int barY = this.screenY;
            Game.graphics.setColor(0);
            Game.graphics.fillRect(barX - 14, barY - 79, 29, 4);
            Game.graphics.setColor(0xFF0000);
            Game.graphics.fillRect(barX - 14, barY - 79, 29 * this.hp / this.maxHp, 4);
            // The text appears on the render where hp drops and keeps rising 2 px per render until
            // flashTimer wraps back to 0.
            if (this.lastHp != this.hp || this.flashTimer > 0) {
                if (this.flashTimer < 30) {
                    this.flashTimer += 2;
                } else {
                    this.flashTimer = 0;
                }
                String damageText = new StringBuffer().append("-").append(this.damageNumber + Game.player.skillDamage / 10).toString();
                Game.drawText(Game.graphics, damageText, barX - 14, barY - 100 - this.flashTimer, 13303818, 16770729, 20);
            }
            this.lastHp = this.hp;
        }
    }

    /**
     * Adds 3 to the delay of the next frame step and restarts the delay count; the duration
     * argument is not read.
     */
    private void startHurt(int duration) {
        this.hurtCounter = 3;
        this.idleCounter = 0;
    }

    /**
     * Counts render calls and returns true once the count exceeds delay plus hurtCounter. With
     * delay 2 that is every third call; right after startHurt, every sixth. While the player is
     * paused, nothing is counted.
     */
    private boolean tickAnimation(int delay) {
        if (Game.player.paused) {
            return false;
        }
        int limit = delay + this.hurtCounter;
        this.idleCounter++;

        if (this.idleCounter > limit) {
            this.idleCounter = 0;
            this.hurtCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the player is vulnerable. In other states, a hit takes attackPower hp
     * and puts the player into state 5. In states 5 and 7, each overlapping call steps the
     * player's combo count, and only the fifth step deals damage and resets it; in state 7,
     * blocking also prevents it.
     */
    private void tryAttack() {
        if (Game.player.isVulnerable()) {
            if (PlayerRole.getState() != 5 && PlayerRole.getState() != 7) {
                Game.player.hp -= this.attackPower;
                Game.player.setState(5);
                this.attacking = true;
                this.startHurt(3);
            } else if (PlayerRole.getState() == 5) {
                Game.player.nextActionTick();

                if (Game.player.comboCount >= 5) {
                    Game.player.hp -= this.attackPower;
                    Game.player.comboCount = 0;
                    this.startHurt(3);
                    this.attacking = true;
                }
            } else if (PlayerRole.getState() == 7) {
                Game.player.nextActionTick();

                if (Game.player.comboCount >= 5 && !Game.player.blocking) {
                    Game.player.hp -= this.attackPower;
                    Game.player.resetTimers();
                    Game.player.comboCount = 0;
                    this.startHurt(3);
                    this.attacking = true;
                }
            }
        }
    }

    /**
     * True only while the player is in an attacking state (10, 11 or 13 to 17) and the player's
     * hit box overlaps this object's body.
     */
    private boolean isPlayerInRange() {
        this.bounds = Game.player.hitBox;
        int playerState;
        if ((playerState = PlayerRole.getState()) == 10 || playerState == 11 || playerState == 13 || playerState == 14
                || playerState == 15 || playerState == 16 || playerState == 17) {
            return SheetLoader.intersects(this.bounds, this.getBodyBounds());
        }
        return false;
    }

    /**
     * Builds a 40 by 15 box just above the player's feet, in screen coordinates, and tests it
     * against this object's body. For a player at (100, 200) with the camera at 0, the box starts
     * at (80, 185).
     */
    private boolean isTouchingPlayer() {
        int[] pickupArea = new int[]{Game.player.x - 20 - Game.cameraX, Game.player.y - 15 - Game.cameraY, 40, 15};
        if (SheetLoader.intersects(pickupArea, getBodyBounds())) {
            return true;
        }
        return false;
    }

    /**
     * Drops every cached image so it can be collected; the SheetLoader caches keep their sheets,
     * and render reloads any image it needs.
     */
    public static void clearImageCache() {
        enemyImage0 = null;
        enemyImage1 = null;
        enemyImage2 = null;
        enemyImage3 = null;
        enemyImage4 = null;
        enemyImage5 = null;
        enemyImage6 = null;
        enemyImage7 = null;
        enemyImage8 = null;
        bossImage0 = null;
        bossImage1 = null;
        bossImage2 = null;
        bossImage3 = null;
        bossImage4 = null;
        itemImage0 = null;
        itemImage1 = null;
        System.gc();
    }

    /**
     * Returns all five bosses to their inert state until their flags are set again.
     */
    public static void resetBossFlags() {
        boss10Unlocked = false;
        boss11Unlocked = false;
        boss12Unlocked = false;
        boss13Unlocked = false;
        boss14Unlocked = false;
    }

    /**
     * Called after construction for pickup kinds; the value is read when the pickup is collected.
     */
    public final void setAmount(int amount) {
        this.amount = amount;
    }

}

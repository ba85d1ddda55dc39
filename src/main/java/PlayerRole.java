/*
 * Drives the player character: a key-driven state machine, sprite animation, item stock, save
 * records and orb-skill effects. updateState runs timers, reads gameState.keyState, moves through
 * the states, sets skillDamage and moves the character around blocking tiles. setState picks the
 * animation, and renderFrame draws the current frame, advances frameTick, copies the hit and body
 * boxes, draws the floating texts and starts the fall when hp reaches zero. Items sit in the
 * static items array and change through useItem, applyItemEffect and consumeItem, each of which
 * ends in saveItems. An orb skill is armed by tryUseOrb from updateState and fires only when
 * drawEffects reaches its thirtieth call, which also consumes the orb. stateId, frameTick, items,
 * levelStats and the two sprite sheets are static, so every instance shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

//人物行为类
final class PlayerRole extends Actor {
    /**
     * When false, resetRound restores the orb counts and sets level back to 0; the flag is stored
     * and restored with the attribute record.
     */
    public boolean isNewGame = false;
    /**
     * renderFrame takes one life per death, guarded by deathHandled, and stops at zero.
     */
    public int lives = 9;//人物生命数

    /**
     * Static and rebuilt by every constructor call; setState uses it for every state numbered
     * below STATE_ATTACK_COMBO_A.
     */
    private static SpriteAnimator roleSheet;  // 人物动画数据
    /**
     * Used by setState and renderFrame for the combo and finisher states, numbered 13 and above.
     */
    private static SpriteAnimator roleSheetAlt;//连招动画数据
    /**
     * Set by renderFrame the first time hp is at or below zero, cleared by resetRound; isFinished
     * returns it once the death animation has ended.
     */
    public boolean deathHandled; // 死亡已处理标志
    /**
     * Points at roleSheet or roleSheetAlt; setState swaps it whenever the state changes.
     */
    private SpriteAnimator currentSheet;   // 当前动画数据
    private int moveSpeed = 10;      // 人物移动速度
    /**
     * Position inside the current animation. setState zeroes it on every state change, and
     * renderFrame moves it forward when the frame timer fires.
     */
    private static int frameTick = 0; // 帧索引
    /**
     * Static, so all instances share one state; its values are the STATE_ constants at the end of
     * the class.
     */
    public static int stateId = 0; // 人物状态
    /**
     * Set by renderFrame when the animation reaches its end and cleared only by setState, so
     * updateState sees true on every tick until it picks a new state.
     */
    public boolean animDone;// 动画播放结束标志
    /**
     * Read at the end of an animation: true wraps frameTick to 0 and false holds the last frame.
     * renderFrame sets it again for each state.
     */
    private boolean loopFlag = true; // 动画是否循环播放
    /**
     * Animation index within currentSheet, chosen by renderFrame for each state and reused there
     * to fetch the frame and its boxes.
     */
    private int frameIndex = 0; // 当前动画编号
    /**
     * Counts attack presses during a combo, capped at 3. The value 1001 marks a mana finisher
     * request, and 0 ends the chain when the current segment finishes.
     */
    private int comboLevel; // 连招

    private int tickCount = 0;
    /**
     * True while hurt, falling, airborne or rising; updateState skips directional movement while
     * it is set.
     */
    private boolean inAction;               // 是否处于动作中  
    private Image spriteImage;     // 人物图像
    private Image spriteImageAlt = null;     // 扩展人物图像
    /**
     * Read by the constructor into roleSheet; sheetPathB feeds roleSheetAlt.
     */
    private String sheetPathA = "/role_0.dat";
    private String sheetPathB = "/role_1.dat";
    private SheetLoader sheetData;

    /**
     * Raised by nextActionTick and cleared by resetState and at the end of the hurt and airborne
     * animations.
     */
    protected int comboCount = 0;
    /**
     * Counts down once per updateState. While it is above zero isVulnerable is false. It is set to
     * 20 after rising, 5 after the third combo segment and 10 when the hurt effect spawns.
     */
    protected int cooldown = 0;

    /**
     * Capped at maxMana by modifyStat. A full finisher may spend 20 of it, and a finisher can only
     * be requested while it is at least 20.
     */
    public int mana;           // 怒气
    public int maxMana;        // 怒气上限
    public int maxHealth;      // 体力上限
    /**
     * Recomputed in updateState from the level's attack value and the combo state; any other state
     * keeps the last value.
     */
    public int skillDamage;    // 当前招式的伤害
    /**
     * Set when an orb skill is armed or while falling or rising, and cleared in guard, at the end
     * of the orb animation and when drawEffects finishes.
     */
    public boolean attacking;  // 出招或施法中
    public boolean facingLeft; // 面向左
    // Read by EnemySprite: paused freezes enemy animation, immune and blocking guard against
    // contact damage.
    public boolean paused;
    public boolean immune;
    public boolean blocking;


    /**
     * registerHit raises hitCount and refills pendingHits to maxPending. updateState counts
     * pendingHits down only on ticks where frameCount is 30, and it clears hitCount once that
     * countdown was already at zero.
     */
    public int hitCount = 0;
    public int pendingHits = 0;
    public int maxPending = 200;


    /**
     * Raised by the money item; applyItemEffect also queues a yellow float text for the amount.
     */
    public int ingots = 0;
    /**
     * Index 0 to 3 of the orb skill. It picks which orb item (11 to 14) tryUseOrb checks and which
     * skill name image drawEffects shows.
     */
    public static int selectedSkill = 0;
    /**
     * Stored by saveItems and restored by loadItems; in this class the skill switch reads only
     * index 1.
     */
    public boolean[] skillUnlocked = {true, false, false, false};

    /**
     * When true, orb skills fire without spending orbs and the missing-orb float text is not
     * queued.
     */
    private static boolean infiniteItems = false;
    /**
     * When true, the full finisher costs no mana.
     */
    private static boolean hardcoreMode = false;

    // ===== 道具相关属性 =====

    // 道具数量数组
    public static byte[] items = new byte[22];

    // 道具最大携带量数组
    public static final int[] itemMaxCount = {5, -1, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, -1, 9};

    // 道具购买价格
    public static final int[] itemPrice = {60, -1, 5, 20, 30, 60, 3, 12, 20, 40, -1, 5, 10, 15, 20, 50, 40, 600, 1000, 200, 110, 190};

    // 道具名称数组
    public static final String[] itemNames = {"绝世好剑       ", "金钱           ", "苹果         ", "鸡腿         ", "金疮药         ",
            "九转金丹       ", "猛虎血         ", "麒麟血         ", "紫凤血         ", "青龙血         ",
            "魂         ", "云宝珠         ", "霜宝珠         ", "纸宝珠         ", "鬼宝珠         ", "活血丹         ",
            "清神露         ", "还魂液         ", "玉蝴蝶         ", "龙元丹         ", "血菩提         ", "风云大礼包     "};


    // ===== 技能状态 =====
    public int level = 0;  // 等级
    /**
     * True from the moment an orb skill is armed until drawEffects finishes, so a second press
     * cannot arm another one meanwhile.
     */
    public boolean skillUsed = false;
    /**
     * Within this class only tryUseOrb reads it. Orb skills 2 and 3 clear it, and updateState sets
     * it again once attackCooldown is zero.
     */
    public boolean canAttack = true;
    /**
     * Set to 50 after each orb skill fires; tryUseOrb refuses while it is above zero.
     */
    private int attackCooldown = 0;

    /**
     * Static countdown set to 300 by item 9. While it is above zero isVulnerable is false and the
     * full finisher costs no mana.
     */
    static int invincibleTicks = 0;

    private boolean spiritUnlocked;

    /**
     * Set by item 17 and stored with the item record.
     */
    private boolean ringUnlocked = false;

    // 各等级属性：体力、怒气、攻击
    public static int[][] levelStats = {
            {500, 200, 4000},  // 等级0
            {700, 300, 4500},  // 等级1
            {1200, 400, 5000},  // 等级2
            {1500, 400, 6000},  // 等级3
            {1500, 400, 6000},  // 等级4
    };

    // 关联游戏画布
    private static Game gameState = null;
    // 显示飘字文本
    private static Vector floatTexts = new Vector();
    // 飘字时间控制数组
    private static int[] floatTimers = new int[30];

    // 帧计时器
    private int fxTicks;
    /**
     * Zeroed by resetTimers and each time tickTimer fires.
     */
    public int hitTimer = 0;
    /**
     * Loaded on first use by drawEffects and released by releaseImages, so the next effect loads
     * it again.
     */
    private static Image effectImage;
    static Image transImage;

    /**
     * One name image per orb skill, indexed by selectedSkill and loaded lazily in drawEffects.
     */
    private static Image[] skillNameImages = new Image[4];
    /**
     * Counts drawEffects calls. The banner appears after 10 calls, the name after 20, and the
     * skill fires at 30, which also resets it to 0.
     */
    private int effectTick;  // 技能特效计时器
    /**
     * Horizontal position of the skill banner. drawEffects moves it right and sets it back to 0
     * when the skill fires.
     */
    private int effectX = 0;


    /**
     * Queues one float text as three consecutive Vector entries, which renderFrame reads in groups
     * of three. A value of "-1" shows the text alone, and the color label should be one of 绿, 蓝, 黄
     * or 红; any other label draws with color 0.
     */
    public static void addFloatText(String text, String value, String color) {
        floatTexts.addElement(text);
        floatTexts.addElement(value);
        floatTexts.addElement(color);
    }


    /**
     * Clears queued float texts and the combo and orb flags, but leaves floatTimers as they are.
     */
    public final void resetState() {
        floatTexts.removeAllElements();
        comboLevel = 0;
        comboCount = 0;
        cooldown = 0;
        skillUsed = false;
        canAttack = true;
    }

    /**
     * Items with a cap add count only if the total fits; for example apples have cap 9, so holding
     * 8 and adding 2 returns false and changes nothing. Uncapped items (types 1 and 20) are never
     * stored in items here; they take effect at once or are dropped. Both paths return true and
     * save the item record.
     */
    public final boolean useItem(int itemType, int count) {
        // 普通道具使用逻辑
        if (itemMaxCount[itemType] != -1) {
            // 检查可用容量
            if (items[itemType] + count > itemMaxCount[itemType]) return false;

            // 增加道具数量
            items[itemType] += count;
            // 特殊道具即时生效
            if (itemType == 0 || itemType == 1 || itemType == 10 || itemType == 15 || itemType == 16 || itemType == 17 || itemType == 18 || itemType == 19) {

                // For types 15, 16 and 19 the effect itself calls consumeItem, which removes the
                // count just added, so the stock ends where it began. Types 0, 17 and 18 stay in
                // stock.
                applyItemEffect(itemType, count);
            }
            if (itemType != 10)//不是魂
            {
                // Type 10 is counted but not saved here, so it reaches storage only with the next
                // item save.
                saveItems(gameState.saveSlot);// 保存道具数据
            }
            return true;
        }
        // 无限携带道具处理
        else {
            // Money raises ingots; type 20 runs its effect, which also tries to consume from
            // items[20].
            if (itemType == 20 || itemType == 1)//风云大礼包和金钱直接生效
            {

                applyItemEffect(itemType, count);
            }

            // 保存道具数据
            saveItems(gameState.saveSlot);
            return true;
        }
    }

    /**
     * 内部方法：通用消耗道具
     */
    private boolean consumeItem(int type, int count) {
        // Subtracts only when enough stock remains; for example holding 2 and asking for 3 returns
        // false and leaves the stock at 2. A successful take saves the item record at once.
        int available = items[type];
        if (available - count >= 0) {                      // 数量充足时扣减
            items[type] -= count;
            saveItems(gameState.saveSlot);
            return true;
        }
        return false;                                           // 数量不足返回失败
    }

    // ===== 道具效果应用 =====
    public final void applyItemEffect(int itemType, int type) {
        // The second parameter is a quantity despite its name. Recovery items apply the effect and
        // queue a float text before consumeItem runs, and they do so whatever consumeItem returns.
        switch (itemType) {
            case 0://绝世好剑，提升各等级攻击
                for (int i = 0; i < levelStats.length; i++) {
                    // Adds 100 attack per sword to every level row; one sword takes level 0 from
                    // 4000 to 4100.
                    levelStats[i][2] += type * 100;
                }

                break;

            case 1://金钱
                ingots += type;
                addFloatText("元宝", String.valueOf(type), "黄");
                break;
            case 2://苹果，体力回复200
            {
                // modifyType -1 adds a flat amount clamped at maxHealth; for example hp 450 of 500
                // plus one apple gives 500, not 650.
                modifyStat("HP", -1, 200 * type, false);
                addFloatText("体力", String.valueOf(200 * type), "绿");
                consumeItem(itemType, type);
            }
            break;
            case 3:// 鸡腿，体力回复1000
            {
                modifyStat("HP", -1, 1000 * type, false);
                addFloatText("体力", String.valueOf(1000 * type), "绿");
                consumeItem(itemType, type);
            }
            break;
            case 4: //金疮药，体力回复1500
            {
                modifyStat("HP", -1, 1500 * type, false);
                addFloatText("体力", String.valueOf(1500 * type), "绿");
                consumeItem(itemType, type);
            }
            break;
            case 5: //九转金丹，体力回复100%
            {
                // Passing 100 as a percentage fills hp to maxHealth; the float text shows 100
                // times the quantity.
                modifyStat("HP", 100, 100 * type, false);
                addFloatText("体力", String.valueOf(100 * type), "绿");
                consumeItem(itemType, type);
            }
            break;
            case 6: //猛虎血，怒气回复50
            {
                modifyStat("MP", -1, 50 * type, false);
                addFloatText("怒气", String.valueOf(50 * type), "蓝");
                consumeItem(itemType, type);
            }
            break;
            case 7: //麒麟血，怒气回复200
            {
                modifyStat("MP", -1, 200 * type, false);
                addFloatText("怒气", String.valueOf(200 * type), "蓝");
                consumeItem(itemType, type);
            }
            break;
            case 8:  //紫凤血，怒气回复100%
            {
                modifyStat("MP", 100, 100 * type, false);
                addFloatText("怒气", String.valueOf(100 * type), "蓝");
                consumeItem(itemType, type);
            }
            break;
            case 9: //青龙血  设置无敌状态
            {
                // Lasts 300 updateState calls, and a second use sets the count back to 300 rather
                // than adding to it.
                invincibleTicks = 300;
                consumeItem(itemType, type);
            }
            break;
            case 10: //魂
                break;
            case 11://云宝珠
            {
                // Re-enters useItem for orb type 11. Orbs are not in useItem's immediate-effect
                // list, so this only adds stock and saves, without recursing.
                useItem(11, type);
                addFloatText("宝珠", String.valueOf(type), "红");
            }
            break;
            case 12://霜宝珠
            {
                useItem(12, type);
                addFloatText("宝珠", String.valueOf(type), "红");
            }
            break;
            case 13://纸宝珠
            {
                useItem(13, type);
                addFloatText("宝珠", String.valueOf(type), "红");
            }
            break;
            case 14://鬼宝珠
            {
                useItem(14, type);
                addFloatText("宝珠", String.valueOf(type), "红");
            }
            break;
            case 15: //活血丹，体力上限与体力各加200
            {
                // The permanent call raises maxHealth and copies it into every level's HP column.
                // The temporary call then heals by the same amount, clamped to the new maximum.
                modifyStat("HP", -1, 200 * type, true);
                modifyStat("HP", -1, 200 * type, false);
                consumeItem(itemType, type);
            }
            break;
            case 16://清神露，怒气上限与怒气各加200
            {
                modifyStat("MP", -1, 200 * type, true);
                modifyStat("MP", -1, 200 * type, false);
                consumeItem(itemType, type);
            }
            break;
            case 17: //还魂液
            {
                ringUnlocked = true;

            }
            break;
            case 18://玉蝴蝶
                break;
            case 19://龙元丹
            {
                // Changes only the row index into levelStats; hp and mana follow it only when
                // resetStats next runs.
                level = 3;
                consumeItem(itemType, type);
            }
            break;
            case 20://风云大礼包
            {
                for (int i = 0; i < levelStats.length; i++) {
                    // Adds 125 attack per pack to every level row.
                    levelStats[i][2] += type * 125;
                }
                consumeItem(itemType, type);
            }
            break;
        }
    }


    /**
     * Maps selectedSkill 0 to 3 to orb items 11 to 14. It returns true only when the orb is in
     * stock, canAttack is set and attackCooldown is zero. It marks attacking but spends no orb;
     * drawEffects spends it when the skill fires. The local skillUsed hides the field of the same
     * name.
     */
    private boolean tryUseOrb(int type) {
        boolean skillUsed = false;
        switch (type) {
            case 0: // 云宝珠
                // With freeCasting off, skill 0 is armed without checking stock, and drawEffects
                // likewise fires it without an orb.
                if (!gameState.freeCasting && canAttack && attackCooldown == 0) {
                    attacking = true;
                    return true;
                }
                if (items[11] > 0 && canAttack && attackCooldown == 0) {

                    // 攻击逻辑

                    skillUsed = true;
                    attacking = true;

                }
                // 资源提示
                if (items[11] <= 0 && !infiniteItems) {
                    // A value of "-1" makes renderFrame draw the text without a number. A triplet
                    // is queued on every call made with no stock.
                    addFloatText("没有云宝珠", "-1", "红");

                }
                break;
            case 1: // 霜宝珠
                if (items[12] > 0 && canAttack && attackCooldown == 0) {
                    skillUsed = true;
                    attacking = true;

                }
                if (items[12] <= 0 && !infiniteItems) {
                    addFloatText("没有霜宝珠", "-1", "红");
                }
                break;

            case 2: // 纸宝珠
                if (items[13] > 0 && canAttack && attackCooldown == 0) {
                    skillUsed = true;
                    attacking = true;

                }
                if (items[13] <= 0 && !infiniteItems) {
                    addFloatText("没有纸宝珠", "-1", "红");
                }
                break;
            case 3: // 鬼宝珠
                if (items[14] > 0 && canAttack && attackCooldown == 0) {
                    skillUsed = true;
                    attacking = true;
                }

                if (items[14] <= 0 && !infiniteItems) {
                    addFloatText("没有鬼宝珠", "-1", "红");
                }
                break;
        }
        return skillUsed;

    }

    // ===== 核心方法 =====
    // 修改角色属性
    public final void modifyStat(String statType, int modifyType, int value, boolean isPermanent) {
        // 永久修改
        if (isPermanent) {
            // A permanent change raises the maximum, by a flat amount when modifyType is -1 or by
            // modifyType percent when it is positive; for example maxHealth 500 with 20 becomes
            // 600. Every level's HP column then takes the new maximum, so later level changes keep
            // it. Any other modifyType still runs the copy.
            if (statType.equals("HP")) {
                if (modifyType == -1) maxHealth += value; // 固定值修改
                else if (modifyType > 0) maxHealth += maxHealth * modifyType / 100; // 百分比修改

                // 更新所有等级血量
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][0] = maxHealth;
                }
            }
            if (statType.equals("MP")) {
                if (modifyType == -1) maxMana += value; // 固定值修改
                else if (modifyType > 0) maxMana += maxMana * modifyType / 100; // 百分比修改

                // 更新所有等级法力值
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][1] = maxMana;
                }
            }
        }
        // 临时修改
        else {
            // A temporary change raises current hp but never above maxHealth. A percentage is
            // taken of the maximum; for example 30 with maxHealth 500 adds 150.
            if (statType.equals("HP")) {
                if (modifyType == -1) {
                    if (hp + value < maxHealth) hp += value;
                    else hp = maxHealth;
                } else if (modifyType > 0) {
                    if (hp + maxHealth * modifyType / 100 < maxHealth)
                        hp += maxHealth * modifyType / 100;
                    else hp = maxHealth;
                }
            } else if (statType.equals("MP")) {
                // Same clamping as hp, but against maxMana.
                if (modifyType == -1) {
                    if (mana + value < maxMana) mana += value;
                    else mana = maxMana;
                } else if (modifyType > 0) {
                    if (mana + maxMana * modifyType / 100 < maxMana)
                        mana += maxMana * modifyType / 100;
                    else mana = maxMana;
                }
            }
        }
    }

    // ===== 游戏逻辑方法 =====
    // 注册连击
    public final void registerHit() {
        // Refills the countdown rather than adding to it, so each hit restarts the time
        // updateState allows before clearing hitCount.
        pendingHits = maxPending;
        hitCount++;
    }

    /**
     * Record layout: tag string, hp, mana, level, stage, score, lives, isNewGame, then one int per
     * skillFlags entry. loadAttributes reads the same fields in the same order, so any change must
     * be made in both. Returns false for a null slot or a write error.
     */
    public final boolean saveAttributes(SaveSlot ds) {
        boolean ret = false;
        if (ds == null) {
            return ret;
        }
        ByteArrayOutputStream arrayBytesOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutPutStream = new DataOutputStream(arrayBytesOutputStream);
        try {
            // Written first but only skipped on load; its content is never compared.
            dataOutPutStream.writeUTF("存储属性");
            dataOutPutStream.writeInt(hp);
            dataOutPutStream.writeInt(mana);
            dataOutPutStream.writeInt(level);
            dataOutPutStream.writeInt(gameState.stage);
            dataOutPutStream.writeInt(gameState.score);
            dataOutPutStream.writeInt(lives);
            dataOutPutStream.writeBoolean(isNewGame);
            for (int i = 0; i < gameState.skillFlags.length; i++) {
                dataOutPutStream.writeInt(gameState.skillFlags[i]);
            }
            // An empty slot gets a new record; otherwise record 1 is overwritten.
            if (ds.getSaveCount() == 0) {
                ds.writeSlot(arrayBytesOutputStream.toByteArray());
            } else {
                ds.writeSlot(1, arrayBytesOutputStream.toByteArray());
            }
            ret = true;
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        } finally {
            try {
                // Both streams only wrap memory, so closing them releases nothing external; errors
                // are printed, not rethrown.
                arrayBytesOutputStream.close();
                dataOutPutStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns false for a null or empty slot. Fields are assigned while they are read, so a read
     * error part way through leaves the earlier ones updated and returns false.
     */
    public final boolean loadAttributes(SaveSlot ds) {
        boolean ret = false;
        if (ds == null || ds.getSaveCount() == 0) {
            return ret;
        }
        byte[] buf = ds.readSlot(1);
        ByteArrayInputStream arrayBytesInputStream = new ByteArrayInputStream(buf);
        DataInputStream dataInPutStream = new DataInputStream(arrayBytesInputStream);
        try {
            // Skips the tag without checking it.
            dataInPutStream.readUTF();
            hp = dataInPutStream.readInt();
            mana = dataInPutStream.readInt();
            level = dataInPutStream.readInt();
            gameState.stage = dataInPutStream.readInt();
            gameState.score = dataInPutStream.readInt();
            lives = dataInPutStream.readInt();
            isNewGame = dataInPutStream.readBoolean();
            for (int i = 0; i < gameState.skillFlags.length; i++) {
                gameState.skillFlags[i] = dataInPutStream.readInt();
                // A stored 1 turns the flag on through setSkillFlag, and any other value turns it
                // off.
                if (gameState.skillFlags[i] == 1) {
                    gameState.setSkillFlag(i, true);
                } else {
                    gameState.setSkillFlag(i, false);
                }
            }
            ret = true;
        } catch (IOException e) {

            e.printStackTrace();
            ret = false;
        } finally {
            try {
                arrayBytesInputStream.close();
                dataInPutStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 保存道具数据
     *
     * @param ds 存储槽对象
     * @return 保存成功返回true，否则false
     */
    public final boolean saveItems(SaveSlot ds) {
        // Record layout: tag, one byte per item, infiniteItems, hardcoreMode, spiritUnlocked,
        // ringUnlocked, level, ingots, maxHealth, maxMana, every levelStats value row by row, each
        // skillUnlocked flag, then freeCasting. loadItems must read them in this order.
        boolean result = false; // 保存结果标志
        if (ds == null) return result; // 存储槽为空时直接返回

        // 初始化数据流
        ByteArrayOutputStream arrayBytesOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayBytesOutputStream);

        try {
            // 写入道具标识符
            dataOutputStream.writeUTF("存储道具");

            // 保存所有道具数量（循环遍历道具数组）
            for (int i = 0; i < items.length; i++)
                dataOutputStream.writeByte(items[i]);

            // 写入游戏附加标志
            dataOutputStream.writeBoolean(infiniteItems);  // 无限道具模式
            dataOutputStream.writeBoolean(hardcoreMode);   // 困难模式
            dataOutputStream.writeBoolean(spiritUnlocked); // 精灵解锁状态
            dataOutputStream.writeBoolean(ringUnlocked);

            // 保存角色属性
            dataOutputStream.writeInt(level);     // 角色等级
            dataOutputStream.writeInt(ingots);    // 元宝数量
            dataOutputStream.writeInt(maxHealth); // 最大生命值
            dataOutputStream.writeInt(maxMana);   // 最大法力值

            // 保存等级数据表（循环写入二维数组）
            for (int i = 0; i < levelStats.length; i++)
                for (int j = 0; j < levelStats[i].length; j++)
                    dataOutputStream.writeInt(levelStats[i][j]);

            // 保存技能解锁状态
            for (int i = 0; i < skillUnlocked.length; i++)
                dataOutputStream.writeBoolean(skillUnlocked[i]);

            // 保存施法模式标志
            dataOutputStream.writeBoolean(gameState.freeCasting);

            // 根据存储槽状态写入数据
            if (ds.getSaveCount() == 0)
                ds.writeSlot(arrayBytesOutputStream.toByteArray()); // 尚无记录时新建
            else
                ds.writeSlot(1, arrayBytesOutputStream.toByteArray());  // 覆盖第1条记录

            result = true; // 标记保存成功
        } catch (IOException e) {
            result = false; // 标记保存失败
            e.printStackTrace();
        } finally {
            // 确保资源关闭
            try {
                arrayBytesOutputStream.close();
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 加载道具数据
     *
     * @param slot 存储槽对象
     * @return 加载成功返回true，否则false
     */
    public final boolean loadItems(SaveSlot slot) {
        // Mirrors saveItems field for field. The static items and levelStats arrays are
        // overwritten in place, and a read error leaves the fields read so far updated.
        boolean success = false;

        // 存储槽验证
        if (slot == null || slot.getSaveCount() == 0) return false;

        // 读取存储槽数据
        byte[] data = slot.readSlot(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // 跳过数据标识符
            dis.readUTF();

            // 读取道具数量
            for (int i = 0; i < items.length; i++) {
                // Counts are bytes, so stored values must stay within -128 to 127; every cap in
                // itemMaxCount is far below that.
                items[i] = dis.readByte();
            }

            infiniteItems = dis.readBoolean();
            hardcoreMode = dis.readBoolean();
            spiritUnlocked = dis.readBoolean();
            ringUnlocked = dis.readBoolean();


            // 读取角色属性
            this.level = dis.readInt();
            ingots = dis.readInt();
            // Restores the maxima only; hp and mana come from the attribute record or from
            // resetStats.
            maxHealth = dis.readInt();
            maxMana = dis.readInt();

            // 读取等级数据
            for (int i = 0; i < levelStats.length; i++)
                for (int j = 0; j < levelStats[i].length; j++)
                    levelStats[i][j] = dis.readInt();

            // 读取技能解锁状态
            for (int i = 0; i < skillUnlocked.length; i++)
                skillUnlocked[i] = dis.readBoolean();

            // 读取施法模式标志
            gameState.freeCasting = dis.readBoolean();

            success = true;
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    /**
     * The shared Game reference is fetched only once, by the first instance. A failed image load
     * is logged and leaves the image field null.
     */
    public PlayerRole() {
        if (gameState == null) gameState = Game.getInstance();

        try {
            spriteImage = Image.createImage("/role_0.png");
            spriteImageAlt = Image.createImage("/role_1.png");

        } catch (Exception e) {
            Log.print("----------->>> load srcImg error");
        }


        // sheetData is reused for both loads; each SpriteAnimator is built before the field is
        // replaced.
        sheetData = SheetLoader.load(sheetPathA);
        roleSheet = new SpriteAnimator(sheetData);

        sheetData = SheetLoader.load(sheetPathB);
        roleSheetAlt = new SpriteAnimator(sheetData);

        currentSheet = roleSheet;
        currentSheet.setX(x);
        currentSheet.setY(y);
        // resetRound runs before the spawn position is set, so the sheet is positioned with the
        // old x and y. The next renderFrame corrects this.
        resetRound();
        // Spawn point in world coordinates; renderFrame subtracts the camera offset before
        // drawing.
        x = 40;
        y = 280;
    }

    /**
     * Zeroes every item count and then gives 3 cloud orbs; static, so it needs no instance.
     */
    public static void resetItems() {
        for (int i = 0; i < items.length; i++) {
            items[i] = 0;
            if (i == 11) {
                items[11] = 3; // 初始给3个云宝珠
            }
        }
    }

    /**
     * Returns the character to idle, clears the death and attack flags and faces right. setState
     * does nothing if the state is already idle, so the current animation keeps its frame.
     */
    public final void resetRound() {
        setState(STATE_IDLE);
        deathHandled = false;
        attacking = false;
        facingLeft = false;
        // 非新游戏时重置宝珠与等级
        if (!isNewGame) {
            items[11] = 3; // 初始给3个云宝珠
            items[12] = 0; // 霜宝珠
            items[14] = 0; // 鬼宝珠
            items[13] = 0; // 纸宝珠
            level = 0; // 等级重置
        }

        // Must come after the level reset so hp and mana are taken from the level row now in use.
        resetStats();
        resetState();
    }

    // 更新玩家状态
    // 按键下标：0 上，1 下，2 左，3 右，4 攻击，9 怒气技，11 切换法宝，13 释放法宝
    protected final void updateState() {
        // 基础状态检查
        if (isFinished()) return;


        // 冷却时间处理
        if (cooldown > 0) cooldown--;
        // Each timer drops by one toward zero per call, so invincibility from item 9 lasts 300
        // calls.
        if (invincibleTicks > 0) invincibleTicks--;
        if (attackCooldown > 0) attackCooldown--;
        // 技能持续时间结束后恢复攻击能力（纸宝珠、鬼宝珠施放时禁用）
        if (attackCooldown == 0) canAttack = true;


        // 状态机核心逻辑
        switch (stateId) {
            // Idle handles keys in a fixed priority: right, left, up, down, orb release, orb
            // switch, attack. Only the first key held takes effect in a tick.
            case STATE_IDLE: // 待机状态
                comboLevel = 0;
                inAction = false;

                // 移动控制
                if (gameState.keyState[3] > 0) {
                    setState(STATE_MOVE_RIGHT);
                } else if (gameState.keyState[2] > 0) {
                    setState(STATE_MOVE_LEFT);
                } else if (gameState.keyState[0] > 0) {
                    setState(STATE_MOVE_UP);
                } else if (gameState.keyState[1] > 0) {
                    setState(STATE_MOVE_DOWN);
                }
                // 释放法宝
                else if (gameState.keyState[13] > 0) {
                    // An orb arms only when tryUseOrb succeeds and no orb skill is already
                    // running. Only skill 0 plays the charge animation; the others just set
                    // showSkillOverlay.
                    if (tryUseOrb(selectedSkill) && !skillUsed) {
                        if (selectedSkill == 0)  // 只有第一个技能需要状态机逻辑
                            setState(STATE_SKILL_CHARGE);

                        skillUsed = true;
                        attacking = true;
                        gameState.showSkillOverlay = true;
                    }

                } else if (gameState.keyState[11] > 0) { // 切换法宝
                    // With sound on, the switch toggles between 0 and 1, and reaches 1 only if it
                    // is unlocked. With sound off it cycles 0, 1, 2, 3 and back to 0; for example
                    // 3 goes straight to 0 and 2 becomes 3.
                    if (gameState.soundOn) {
                        if (selectedSkill == 0 && skillUnlocked[1]) {
                            selectedSkill = 1;
                        } else if (selectedSkill == 1) {
                            selectedSkill = 0;
                        }
                    } else {
                        if (selectedSkill >= 3 || ++selectedSkill > 3)
                            selectedSkill = 0;
                    }
                    if (gameState.soundOn)
                        SoundPlayer.play(3, true);
                    if (Game.tutorialMode)
                        Tutorial.advance(3, true); // 教学：切换法宝


                } else if (gameState.keyState[4] > 0) { // 攻击
                    // Starts the combo with comboLevel 0, so the first segment alone ends in idle
                    // unless attack is pressed again.
                    setState(STATE_ATTACK_COMBO_A);

                    // Clearing the key means a held button counts as a single press.
                    gameState.keyState[4] = 0;
                }
                break;

            case STATE_MOVE_RIGHT: // 向右移动状态
                if (gameState.keyState[2] > 0) {
                    setState(STATE_MOVE_LEFT);
                } else if (gameState.keyState[3] <= 0) {
                    setState(STATE_IDLE);
                } else if (gameState.keyState[4] == 1) {
                    // 移动中攻击可以打断移动
                    setState(STATE_ATTACK_COMBO_A);
                    // Attacking while moving starts the combo with comboLevel already at 1, so the
                    // second segment follows without another press.
                    if (comboLevel < 3) comboLevel++; // 连击出招
                    gameState.keyState[4] = 0;
                }
                loopFlag = true;
                break;

            case STATE_MOVE_LEFT: // 向左移动状态
                if (gameState.keyState[3] > 0) {
                    setState(STATE_MOVE_RIGHT);
                } else if (gameState.keyState[2] <= 0) {
                    setState(STATE_IDLE);
                } else if (gameState.keyState[4] == 1) {
                    // 移动中攻击可以打断移动
                    setState(STATE_ATTACK_COMBO_A);
                    if (comboLevel < 3) comboLevel++; // 连击出招
                    gameState.keyState[4] = 0;
                }
                loopFlag = true;
                break;

            case STATE_MOVE_UP: // 向上移动状态
                if (gameState.keyState[1] > 0) {
                    setState(STATE_MOVE_DOWN);
                } else if (gameState.keyState[0] <= 0) {
                    setState(STATE_IDLE);
                }
                loopFlag = true;
                break;

            case STATE_MOVE_DOWN: // 向下移动状态
                if (gameState.keyState[0] > 0) {
                    setState(STATE_MOVE_UP);
                } else if (gameState.keyState[1] <= 0) {
                    setState(STATE_IDLE);
                }
                loopFlag = true;
                break;

            // Clears pendingHits. When the hurt animation ends the character falls if hp is gone,
            // takes the guard pose if guardAfterHurt is set, or else returns to idle.
            case STATE_HURT: // 受伤状态
                pendingHits = 0;
                inAction = true;
                if (animDone) {
                    comboCount = 0;
                    inAction = false;
                    if (hp <= 0) {
                        setState(STATE_FALL);
                    } else if (gameState.guardAfterHurt) {
                        setState(STATE_SHOW_GUN);
                    } else {
                        setState(STATE_IDLE);
                    }
                    loopFlag = false;
                }
                break;

            // When the fall animation ends a dead character goes to death and any other one rises.
            case STATE_FALL: // 倒下状态
                inAction = true;
                attacking = true;
                if (animDone) {
                    if (hp <= 0) {
                        setState(STATE_DEATH);
                    } else {
                        setState(STATE_RISE);
                    }
                    loopFlag = false;
                }
                break;

            case STATE_AIRBORNE: // 浮空状态
                inAction = true;
                if (animDone) {
                    comboCount = 0;
                    if (hp <= 0) {
                        setState(STATE_DEATH);
                    } else {
                        setState(STATE_RISE);
                    }
                    loopFlag = true;
                }
                break;

            // The 20-tick cooldown set on finishing keeps isVulnerable false just after getting
            // up.
            case STATE_RISE: // 起身状态
                inAction = true;
                attacking = true;
                if (animDone) {
                    cooldown = 20;
                    setState(STATE_IDLE);
                    loopFlag = true;
                }
                break;

            // Death never leaves by itself; isFinished stops updateState once the animation has
            // ended and deathHandled is set.
            case STATE_DEATH: // 死亡状态
                if (animDone) {
                    loopFlag = false;
                }
                break;

            // The charge animation leads into the orb release animation.
            case STATE_SKILL_CHARGE:
                if (animDone) {
                    setState(STATE_SKILL_ORB);
                    loopFlag = true;
                }
                break;

            // Holds the last frame; the state is left only when drawEffects fires the skill and
            // sets idle.
            case STATE_SKILL_ORB:
                if (animDone) {

                    attacking = false;
                    loopFlag = false;  // 播放完保持最后一帧

                }
                break;

            // Guard accepts attack, orb release and orb switch; attack is cleared at the end of
            // every guard tick, even when no key was handled.
            case STATE_SHOW_GUN: // 戒备状态
                inAction = false;
                attacking = false;
                loopFlag = true;
                if (gameState.keyState[4] > 0) {
                    setState(STATE_ATTACK_COMBO_A);
                } else if (gameState.keyState[13] > 0) {
                    if (tryUseOrb(selectedSkill) && !skillUsed) {
                        if (selectedSkill == 0)  // 只有第一个技能需要状态机逻辑
                            setState(STATE_SKILL_CHARGE);

                        skillUsed = true;
                        attacking = true;

                        gameState.showSkillOverlay = true;
                    }


                } else if (gameState.keyState[11] > 0) {
                    // 与待机状态相同的按键处理逻辑
                    if (gameState.soundOn) {
                        if (selectedSkill == 0 && skillUnlocked[1]) {
                            selectedSkill = 1;
                        } else if (selectedSkill == 1) {
                            selectedSkill = 0;
                        }
                    } else {
                        if (selectedSkill >= 3 || ++selectedSkill > 3)
                            selectedSkill = 0;
                    }
                    if (gameState.soundOn)
                        SoundPlayer.play(3, true);
                    if (Game.tutorialMode)
                        Tutorial.advance(3, true); // 教学：切换法宝
                }
                gameState.keyState[4] = 0;
                break;
            // During a segment an attack press raises comboLevel, capped at 3. A rage key with
            // comboLevel at least 2 requests the finisher if mana is at least 20 and otherwise
            // ends the chain. When the first segment ends, any comboLevel above 0 leads to the
            // second.
            case STATE_ATTACK_COMBO_A:
                // 第一段完成，检查是否继续连击
                if (gameState.keyState[4] == 1) {
                    if (comboLevel < 3) comboLevel++; // 连击出招
                    gameState.keyState[4] = 0;
                } else if (gameState.keyState[9] == 1 && comboLevel >= 2) {
                    if (mana >= 20) {
                        // 1001 is above the cap of 3, so later presses no longer change it and the
                        // third segment can tell the request apart.
                        comboLevel = 1001;
                    } else {
                        addFloatText("怒气不足", "-1", "蓝");
                        comboLevel = 0;
                    }

                }

                if (animDone) {
                    if (comboLevel > 0) {
                        // 继续第二段连击
                        setState(STATE_ATTACK_COMBO_B);
                        loopFlag = false;
                    } else {
                        setState(STATE_IDLE);
                        loopFlag = true;
                        comboLevel = 0;
                    }
                }
                break;

            // The second segment continues only when comboLevel is at least 2, which takes two
            // presses counted since the combo began.
            case STATE_ATTACK_COMBO_B:
                // 第二段完成，检查是否继续连击
                if (gameState.keyState[4] == 1) {
                    if (comboLevel < 3) comboLevel++; // 连击出招
                    gameState.keyState[4] = 0;
                } else if (gameState.keyState[9] == 1 && comboLevel >= 2) {
                    if (mana >= 20) {
                        comboLevel = 1001;
                    } else {
                        comboLevel = 0;
                        addFloatText("怒气不足", "-1", "蓝");
                    }

                }

                if (animDone) {
                    if (comboLevel >= 2) {
                        // 继续第三段连击
                        setState(STATE_ATTACK_COMBO_C);
                        loopFlag = false;
                    } else {
                        setState(STATE_IDLE);
                        loopFlag = true;
                        comboLevel = 0;
                    }
                }
                break;

            // Trace: an attack from idle enters the first segment at 0, and a press there makes 1.
            // The second segment starts and a press makes 2. The third segment starts and a press
            // makes 3, so it ends in the single finisher. A rage key pressed at 2 or more with
            // mana at least 20 gives 1001 and the full finisher.
            case STATE_ATTACK_COMBO_C:
                if (gameState.keyState[4] == 1) {
                    if (comboLevel < 3) comboLevel++; // 连击出招
                    gameState.keyState[4] = 0;
                } else if (gameState.keyState[9] == 1 && comboLevel >= 2) {
                    if (mana >= 20) {
                        comboLevel = 1001;
                    } else {
                        comboLevel = 0;
                        addFloatText("怒气不足", "-1", "蓝");
                    }

                }
                if (animDone) {
                    cooldown = 5;

                    if (comboLevel >= 1000)
                    {
                        setState(STATE_SKILL_FULL_FINISHER);
                        if (Game.tutorialMode)
                            Tutorial.advance(1, true); // 教学：5-5-5-3浮空技
                        if (gameState.soundOn) {
                            SoundPlayer.play(1, true);

                        }
                        // Mana is spent only when not invincible, freeCasting is on, at least 20
                        // remains and hardcore mode is off; otherwise the full finisher costs
                        // nothing.
                        if (invincibleTicks <= 0 && gameState.freeCasting && mana >= 20 && !hardcoreMode)
                            mana -= 20; // 消耗怒气
                    } else if (comboLevel > 2) {
                        setState(STATE_SKILL_SINGLE_FINISHER);
                        if (Game.tutorialMode)
                            Tutorial.advance(0, true); // 教学：5-5-5-5风云技
                        if (gameState.soundOn)
                            SoundPlayer.play(0, true);
                    } else {
                        setState(STATE_IDLE);
                        loopFlag = true;
                        comboLevel = 0;
                    }
                }
                break;

            case STATE_SKILL_SINGLE_FINISHER:
                if (animDone) {
                    setState(STATE_IDLE);
                    loopFlag = true;
                    comboLevel = 0;
                }
                break;

            case STATE_SKILL_FULL_FINISHER:
                if (animDone) {
                    setState(STATE_IDLE);
                    loopFlag = true;
                    comboLevel = 0;
                }
                break;

            default: // 默认状态
                break;
        }


        // Damage is a share of the level's attack value; at level 0 (4000) the segments deal 400,
        // 800 and 1200, the single finisher 1600 and the full finisher 2400. level must stay
        // within 0 to 4.
        if (stateId == STATE_ATTACK_COMBO_A)
            skillDamage = levelStats[level][2] * 10 / 100;
        else if (stateId == STATE_ATTACK_COMBO_B)
            skillDamage = levelStats[level][2] * 20 / 100;
        else if (stateId == STATE_ATTACK_COMBO_C)
            skillDamage = levelStats[level][2] * 30 / 100;
        else if (stateId == STATE_SKILL_SINGLE_FINISHER)
            skillDamage = levelStats[level][2] * 40 / 100;
        else if (stateId == STATE_SKILL_FULL_FINISHER)
            skillDamage = levelStats[level][2] * 60 / 100;

        // 移动


        int dirs = 0;

        // dirs holds one bit per direction (1 up, 2 down, 4 left, 8 right). The else-if chain sets
        // at most one, checked up, down, left, right, which differs from idle's order.
        if (stateId == STATE_DEATH) {
            dirs = 0;
        } else {
            // While inAction is set, direction keys do not move the character or change facing.
            if (!inAction) {
                if (gameState.keyState[0] > 0) {
                    dirs |= 1;
                } else if (gameState.keyState[1] > 0) {
                    dirs |= 2;
                } else if (gameState.keyState[2] > 0) {
                    facingLeft = true;
                    dirs |= 4;
                } else if (gameState.keyState[3] > 0) {
                    facingLeft = false;
                    dirs |= 8;
                }
            }
        }


        // 图块值 2 表示不可通行
        if ((dirs & 1) != 0)    //向上
        {
            // Tile value 2 blocks movement. Only the tile at the player's position is tested, so
            // x and y must be non-negative for the division to select the right tile.
            if (TileMap.getTile(x / TileMap.tileWidth, (y - moveSpeed) / TileMap.tileHeight) != 2) {
                y -= moveSpeed;
                setState(STATE_MOVE_UP);
            } else {
                // When blocked, the step is still taken and then pushed back to just inside the
                // row boundary. For example, with 16-pixel tiles and y at 35 after the step,
                // the row is 2 and y is set to 49.
                y -= moveSpeed;
                setState(STATE_MOVE_UP);
                int rowHeight = y / TileMap.tileHeight;
                if (y <= (rowHeight + 1) * TileMap.tileHeight)
                    y = (rowHeight + 1) * TileMap.tileHeight + 1;
            }
        } else if ((dirs & 2) != 0)                //向下
        {
            // A blocked downward step is still taken, then y is placed one pixel above its row;
            // for example with 16-pixel tiles a step landing at 50 gives row 3 and y becomes 47.
            if (TileMap.getTile(x / TileMap.tileWidth, (y + moveSpeed) / TileMap.tileHeight) != 2) {
                setState(STATE_MOVE_DOWN);
                y += moveSpeed;
            } else {
                setState(STATE_MOVE_DOWN);
                y += moveSpeed;
                int rowHeight = y / TileMap.tileHeight;
                if (y >= rowHeight * TileMap.tileHeight)
                    y = rowHeight * TileMap.tileHeight - 1;
            }
        } else if ((dirs & 4) != 0) {    //向左
            // Sideways moves into a blocking tile are refused outright: x and the state stay
            // unchanged.
            if (TileMap.getTile((x - moveSpeed) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                setState(STATE_MOVE_LEFT);
                x -= moveSpeed;
            }
        } else if ((dirs & 8) != 0) {              //向右
            if (TileMap.getTile((x + moveSpeed) / TileMap.tileWidth, y / TileMap.tileHeight) != 2) {
                setState(STATE_MOVE_RIGHT);
                x += moveSpeed;
            }
        }


        // Because of &&, pendingHits is decremented only on ticks where frameCount is 30; hitCount
        // is cleared when the value before that decrement was zero or less.
        if (gameState.frameCount == 30 && pendingHits-- <= 0) {
            hitCount = 0;
            pendingHits = 0;
        }


    }

    /**
     * 根据传入的状态值更新玩家的当前状态和动画
     */

    public final void setState(int newState) {
        // Setting the current state again is ignored, so calling setState every tick while moving
        // does not restart the walk animation.
        if (PlayerRole.stateId == newState) return;
        PlayerRole.stateId = newState;
        PlayerRole.frameTick = 0;
        animDone = false;

        // 连招状态使用扩展动画
        if (PlayerRole.stateId < STATE_ATTACK_COMBO_A)
            currentSheet = roleSheet;
        else
            currentSheet = roleSheetAlt;

        // 为不同的游戏状态设置动画序列
        switch (PlayerRole.stateId) {
            case STATE_IDLE:
                currentSheet.setAnimation(0); // 待机动画
                break;
            case STATE_MOVE_RIGHT:
            case STATE_MOVE_LEFT:
            case STATE_MOVE_UP:
            case STATE_MOVE_DOWN:
                currentSheet.setAnimation(2);
                break;
            case STATE_HURT:
                currentSheet.setAnimation(3);
                break;
            case STATE_FALL:
                currentSheet.setAnimation(4);
                break;
            case STATE_AIRBORNE:
                currentSheet.setAnimation(5);
                break;
            case STATE_RISE:
                currentSheet.setAnimation(6);
                break;
            case STATE_DEATH:
                currentSheet.setAnimation(7);
                break;
            case STATE_SKILL_CHARGE:
                currentSheet.setAnimation(8);
                break;
            case STATE_SKILL_ORB:
                currentSheet.setAnimation(9);
                break;
            case STATE_SHOW_GUN:
                currentSheet.setAnimation(1);
                break;
            case STATE_ATTACK_COMBO_A:
                frameTick = 0;
                currentSheet.setAnimation(0);
                break;
            case STATE_ATTACK_COMBO_B:
                currentSheet.setAnimation(1);
                break;
            case STATE_ATTACK_COMBO_C:
                currentSheet.setAnimation(2);
                // 无 break，继续设置动画 3
            case STATE_SKILL_SINGLE_FINISHER:
                currentSheet.setAnimation(3);
                break;
            case STATE_SKILL_FULL_FINISHER:
                currentSheet.setAnimation(4);
                break;
        }
    }

    /**
     * A hit hurts only while the player is not invincible, recovering or immune.
     */
    final boolean isVulnerable() {
        // Combines all three guards so a caller needs only this one check before applying damage.
        return !(invincibleTicks > 0) && cooldown == 0 && !immune;
    }

    /**
     * While dead with the animation finished, this also hides the skill overlay on every call. It
     * returns true only once renderFrame has handled the death.
     */
    protected final boolean isFinished() {
        if (stateId == STATE_DEATH && animDone) {
            gameState.showSkillOverlay = false;
            return deathHandled;

        }
        return false;

    }

    // 人物状态常量
    private static final int STATE_IDLE = 0;//站立
    /**
     * States 0 to 12 draw from roleSheet and 13 to 17 from roleSheetAlt; setState and renderFrame
     * both split on STATE_ATTACK_COMBO_A, so a new state's number decides which sheet it uses.
     */
    public static final int STATE_MOVE_RIGHT = 1;//向右移动
    public static final int STATE_MOVE_LEFT = 2;//向左移动
    private static final int STATE_MOVE_UP = 3; //向上移动
    private static final int STATE_MOVE_DOWN = 4;//向下移动
    private static final int STATE_HURT = 5;//受伤
    private static final int STATE_FALL = 6;//倒下
    private static final int STATE_AIRBORNE = 7;//浮空
    private static final int STATE_RISE = 8;//起身
    private static final int STATE_DEATH = 9;//死亡
    public static final int STATE_ATTACK_COMBO_A = 13;//连招1
    private static final int STATE_ATTACK_COMBO_B = 14;//连招2
    private static final int STATE_ATTACK_COMBO_C = 15;//连招3
    public static final int STATE_SKILL_SINGLE_FINISHER = 16;//连招4
    private static final int STATE_SKILL_FULL_FINISHER = 17;//上挑
    public static final int STATE_SKILL_CHARGE = 10;//排云掌推掌
    public static final int STATE_SKILL_ORB = 11;//排云掌发招
    public static final int STATE_SHOW_GUN = 12;//戒备

    // 重置帧计时器
    public final void resetTimers() {
        hitTimer = 0;
        fxTicks = 0;
    }

    /**
     * Fires once fxTicks exceeds thresh, that is on call thresh plus 1; for example thresh 3 fires
     * on the fourth call. setState does not clear fxTicks, so a new state's first frame may be cut
     * short.
     */
    private boolean tickTimer(int thresh) {
        fxTicks++;
        if (fxTicks > thresh) {
            fxTicks = 0;
            hitTimer = 0;
            return true;
        }
        return false;
    }

    // 以人物图像在指定位置绘制动画帧
    public final void drawPreview(int x, int y, boolean flag, int value) {
        // Draws with roleSheet and the base image at the given coordinates; the flag and value
        // arguments are not read.
        Image img = this.spriteImage;
        roleSheet.draw(gameState.graphics, x, y, false, 1, img);
    }

    /**
     * Converts the world position to screen coordinates with the camera offset and draws the frame
     * for the current state. frameTick advances only when baseBox is true and the frame timer
     * fired. It then handles the animation end, draws and ages the float texts, spawns the hurt
     * effect and starts the fall when hp runs out.
     */
    protected final void renderFrame(boolean baseBox) {

        screenX = this.x - gameState.cameraX;
        screenY = y - gameState.cameraY;

        currentSheet.setX(screenX);
        currentSheet.setY(screenY);
        currentSheet.setFacing(facingLeft);
        Image img;
        boolean advanceFrame = false;


        if (stateId < STATE_ATTACK_COMBO_A)
            img = spriteImage;
        else
            img = spriteImageAlt;


        switch (stateId) {

            case STATE_IDLE: // 待机动画
                frameIndex = 0;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int idleFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, idleFrame, img);
                loopFlag = true;
                break;


            case STATE_MOVE_RIGHT: // 向右移动动画
                frameIndex = 2;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int moveRightFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, moveRightFrame, img);
                loopFlag = true;
                break;

            case STATE_MOVE_LEFT: // 向左移动动画
                frameIndex = 2;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int moveLeftFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, moveLeftFrame, img);

                loopFlag = true;
                break;
            case STATE_MOVE_UP:    // 向上移动动画
            case STATE_MOVE_DOWN:
                frameIndex = 2;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int moveVerticalFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, moveVerticalFrame, img);
                loopFlag = true;
                break;

            case STATE_HURT:    //受伤
                frameIndex = 3;
                // The hurt animation uses a fixed threshold of 5 instead of the duration stored in
                // the sheet.
                if (tickTimer(5))
                    advanceFrame = true;
                int hurtFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, hurtFrame, img);

                loopFlag = false;
                break;
            case STATE_FALL:    // 倒下动画
                frameIndex = 4;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int fallFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, fallFrame, img);

                loopFlag = true;
                break;

            case STATE_AIRBORNE: // 浮空动画
                frameIndex = 5;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int airborneFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, airborneFrame, img);
                loopFlag = true;
                break;

            case STATE_RISE: // 起身动画
                frameIndex = 6;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int riseFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, riseFrame, img);
                loopFlag = true;
                break;

            case STATE_DEATH:    //死亡
                frameIndex = 7;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int deathFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, deathFrame, img);
                loopFlag = true;
                break;

            case STATE_SKILL_CHARGE: // 施法准备动画
                frameIndex = 8;
                // Subtracting one shortens each frame by one call; a stored duration of 4 fires on
                // the fourth call instead of the fifth.
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int chargeFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, chargeFrame, img);

                loopFlag = true;
                break;

            case STATE_SKILL_ORB: // 发招动画
                frameIndex = 9;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int orbFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, orbFrame, img);

                loopFlag = false;
                break;

            case STATE_SHOW_GUN: // 戒备动画
                frameIndex = 1;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick)))
                    advanceFrame = true;
                int guardFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, guardFrame, img);

                loopFlag = true;
                break;

            case STATE_ATTACK_COMBO_A: // 连招1
                frameIndex = 0;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int comboAFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, comboAFrame, img);
                loopFlag = false;
                break;

            case STATE_ATTACK_COMBO_B: // 连招2
                frameIndex = 1;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int comboBFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, comboBFrame, img);

                loopFlag = false;  // 防止重复播放
                break;

            case STATE_ATTACK_COMBO_C: // 连招3
                frameIndex = 2;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int comboCFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, comboCFrame, img);

                loopFlag = false;  // 防止重复播放
                break;

            case STATE_SKILL_SINGLE_FINISHER: // 连招4
                frameIndex = 3;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int singleFinisherFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, singleFinisherFrame, img);

                loopFlag = false;  // 防止重复播放
                break;

            case STATE_SKILL_FULL_FINISHER: // 上挑
                frameIndex = 4;
                if (tickTimer(currentSheet.getDuration(frameIndex, frameTick) - 1))
                    advanceFrame = true;
                int fullFinisherFrame = currentSheet.getFrame(frameIndex, frameTick);
                currentSheet.drawFrame(gameState.graphics, frameIndex, fullFinisherFrame, img);

                loopFlag = false;  // 防止重复播放
                break;

        }


        // 更新当前帧的碰撞框
        int currentFrameIndex = currentSheet.getFrame(frameIndex, frameTick);

        // The boxes are copied four values each from the sheet entry for the frame being shown, so
        // collision checks follow the animation frame by frame.
        int[] frameHitBox = currentSheet.sheet.getHitBox(currentFrameIndex);
        hitBox[0] = frameHitBox[0];
        hitBox[1] = frameHitBox[1];
        hitBox[2] = frameHitBox[2];
        hitBox[3] = frameHitBox[3];

        int[] frameBodyBox = currentSheet.sheet.getHurtBox(currentFrameIndex);
        bodyBox[0] = frameBodyBox[0];
        bodyBox[1] = frameBodyBox[1];
        bodyBox[2] = frameBodyBox[2];
        bodyBox[3] = frameBodyBox[3];


        if (baseBox && advanceFrame)
            frameTick++;
        // 动画播放结束处理
        if (currentSheet != null && currentSheet.isFrameEnd(frameIndex, frameTick)) {
            animDone = true;

            // 非循环动画停留在最后帧
            if (loopFlag) {
                frameTick = 0;
            } else {
                frameTick = currentSheet.getFrameCount(frameIndex) - 1;
            }


        }


        gameState.prepareDraw();

        // Float text i uses floatTimers[i], which drops by 2 per call and moves the text up 2
        // pixels. A timer starting at 0 passes -30 on the sixteenth call (at -32), and the triplet
        // is then removed.
        for (int i = 0; i < floatTexts.size() / 3; i++) {
            String text = (String) floatTexts.elementAt(i * 3);
            String value = (String) floatTexts.elementAt(i * 3 + 1);
            String color = (String) floatTexts.elementAt(i * 3 + 2);
            int col = 0x0000;
            if (color.equals("绿")) col = 0x7E06;
            else if (color.equals("蓝")) col = 0x5FC0;
            else if (color.equals("黄")) col = 0xE4C000;
            else if (color.equals("红")) col = 0xDE0E00;
            floatTimers[i] -= 2;
            if (floatTimers[i] < -30) {
                // The later timers move down with their triplets, and the triplet that takes this
                // index is visited next.
                System.arraycopy(floatTimers, i + 1, floatTimers, i, floatTimers.length - i - 1);
                floatTimers[floatTimers.length - 1] = 0;
                floatTexts.removeElementAt(i * 3);
                floatTexts.removeElementAt(i * 3);
                floatTexts.removeElementAt(i * 3);
                i--;

            } else {
                // "-1" marks a message with no amount; otherwise the amount is appended after a
                // plus sign.
                if (value.equals("-1")) {
                    gameState.drawText(gameState.graphics, text, x - gameState.cameraX, y + floatTimers[i] - 50, col, 0xffffff, 36);
                } else {
                    gameState.drawText(gameState.graphics, text + "+" + value, x - gameState.cameraX, y + floatTimers[i] - 50, col, 0xffffff, 36);
                }


            }

        }


        // 受伤时在主角位置生成受击特效
        if (stateId == STATE_HURT && frameTick == 0 && cooldown == 0) {
            gameState.spawnEffect(2, gameState.player.hitBox[0] + gameState.cameraX + (gameState.player.hitBox[2] >> 1),
                    gameState.player.hitBox[1] + gameState.cameraY + (gameState.player.hitBox[3] >> 1), 0, 1, gameState.player.facingLeft
            );

            // 设置冷却时间，防止连续触发
            if (cooldown == 0)
                cooldown = 10;
        }
        // 体力耗尽时进入倒下状态
        // deathHandled makes this run only once per death, so one life is lost per fall. lives
        // never goes below zero.
        if (hp <= 0 && !deathHandled) {
            // Runs once per death because deathHandled stays set until resetRound clears it.
            attacking = true;
            deathHandled = true;
            if (lives > 0) lives--;
            setState(STATE_FALL);
        }
    }

    public static int getState() {
        return stateId;
    }

    /**
     * Fills hp and mana from the current level row and makes those values the maxima; level must
     * index a row of levelStats (0 to 4).
     */
    protected final void resetStats() {
        hp = levelStats[level][0];
        mana = levelStats[level][1];
        maxHealth = hp;//maxhp
        maxMana = mana;//maxmp
    }

    /**
     * Returns the new count, so the first call after a reset gives 1.
     */
    protected final int nextActionTick() {
        comboCount++;
        return comboCount;
    }

    //******************************************技能特写显示*******************************************

    static void releaseImages() {


        // Dropping the references makes the next drawEffects call load every image again.
        if (effectImage != null) {
            effectImage = null;


        }
        if (transImage != null) {
            transImage = null;
        }


        for (int i = 0; i < skillNameImages.length; i++) {
            if (skillNameImages[i] != null) {
                skillNameImages[i] = null;
            }
        }

    }

    /**
     * Plays the skill overlay one step per call. After 10 calls the banner slides right by a
     * quarter screen each call, and calls 21 to 29 also show the skill name. At call 30 the skill
     * fires, the orb is spent and the counters reset.
     */
    final void drawEffects() {
        Game.prepareDraw();
        Game.finishDraw();

        effectTick++;

        if (effectImage == null) {
            effectImage = gameState.loadImage("skilleffect.png");
        }

        // The backdrop is loaded and tiled four by four only on screens at least 240 wide.
        if (gameState.screenWidth >= 240 && transImage == null)
            transImage = gameState.loadTransImage("trans.png", "transt.png");

        // 分别加载四个技能名称图片
        for (int i = 0; i < skillNameImages.length; i++) {
            if (skillNameImages[i] == null) {
                skillNameImages[i] = gameState.loadImage("skillname" + i + ".png");
            }
        }
        // 绘制转场动画背景
        if (gameState.screenWidth >= 240)
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    gameState.graphics.drawImage(transImage, i * transImage.getWidth(), j * transImage.getHeight(), 20);
                }
            }
        // For example with screenWidth 240 effectX steps 0, 60, 120, 180, 240 and then stays,
        // since it only grows while below the width.
        if (effectTick > 10) {
            gameState.graphics.drawImage(effectImage, effectX, gameState.screenHeight >> 2, 24);
            if (effectX < gameState.screenWidth)
                effectX += gameState.screenWidth / 4;

        }

        if (effectTick > 20 && effectTick < 30) {

            gameState.graphics.drawImage(skillNameImages[selectedSkill], 50, (gameState.screenHeight >> 2) + effectImage.getHeight()-45, 20);

        }

        // On the firing call the banner is drawn and then moved a further third of the screen.
        if (effectTick >= 30) {

            gameState.graphics.drawImage(skillNameImages[selectedSkill], 50, (gameState.screenHeight >> 2) + effectImage.getHeight()-45, 20);
            gameState.graphics.drawImage(effectImage, effectX, gameState.screenHeight >> 2, 24);
            effectX += gameState.screenWidth / 3;
            switch (selectedSkill) {
                case 0: // 追踪弹技能 - 消耗云宝珠
                    // Fires when freeCasting is off, an orb is in stock or infiniteItems is on.
                    // Otherwise nothing spawns, but the overlay still closes and the counters
                    // reset.
                    if (!gameState.freeCasting || items[11] > 0 || infiniteItems) {
                        loopFlag = true;
                        // 生成追踪弹特效
                        gameState.spawnProjectile(1,
                                facingLeft ? this.x - 10 : this.x + 10, y - 30,
                                4, 10, facingLeft, this);

                        // Leaving the held orb animation returns control to updateState;
                        // attackCooldown 50 blocks the next orb for 50 updateState calls.
                        setState(STATE_IDLE);
                        canAttack = true;
                        attackCooldown = 50;

                        if (!infiniteItems) {
                            // 减少云宝珠数量
                            consumeItem(11, 1);
                        }
                        if (gameState.soundOn)
                            SoundPlayer.play(2, true);
                        if (Game.tutorialMode)
                            Tutorial.advance(2, true); // 教学：排云掌

                    }
                    break;

                case 1: // 暴风攻击技能 - 消耗霜宝珠
                    // 检查是否有足够的霜宝珠
                    if (items[12] > 0 || infiniteItems) {
                        gameState.spawnProjectile(0,
                                gameState.player.x, gameState.player.y,
                                gameState.player.facingLeft ? -70 : 70, 3, facingLeft, this);

                        setState(STATE_IDLE);
                        canAttack = true;
                        attackCooldown = 50;

                        if (!infiniteItems) {
                            // 减少霜宝珠数量
                            consumeItem(12, 1);
                        }
                        if (gameState.soundOn)
                            SoundPlayer.play(4, true);
                        if (Game.tutorialMode)
                            Tutorial.advance(4, true); // 教学：天霜拳
                    }
                    break;

                case 2: // 纸宝珠技能
                    // 检查是否有足够的纸宝珠
                    if (items[13] > 0 || infiniteItems) {
                        // 特效
                        gameState.spawnProjectile(5,
                                PlayerRole.this.x, PlayerRole.this.y,
                                0, 20, false, this);
                        // 禁用角色攻击能力，但允许移动
                        canAttack = false;
                        // canAttack stays false until updateState sees attackCooldown at zero 50
                        // calls later.
                        attackCooldown = 50; // 技能持续时间
                        setState(STATE_IDLE);
                        if (!infiniteItems) {
                            // 减少纸宝珠数量
                            consumeItem(13, 1);
                        }
                    }
                    break;

                case 3: // 冲击波技能 - 消耗鬼宝珠
                    // 检查是否有足够的鬼宝珠
                    if (items[14] > 0 || infiniteItems) {
                        // 开始屏幕震动
                        gameState.screenShake = true;

                        // 生成四道交替方向的冲击波特效
                        if (gameState.screenHeight >= 240) {
                            gameState.spawnProjectile(6,
                                    gameState.screenWidth + gameState.cameraX + 100, 180,
                                    15, 20, false, this);
                            gameState.spawnProjectile(6,
                                    -100 + gameState.cameraX, 220,
                                    10, 100, true, this);
                            gameState.spawnProjectile(6,
                                    gameState.screenWidth + gameState.cameraX + 100, 260,
                                    12, 20, false, this);
                            gameState.spawnProjectile(6,
                                    -100 + gameState.cameraX, 300,
                                    9, 100, true, this);
                        } else {
                            gameState.spawnProjectile(6,
                                    gameState.screenWidth + 100, gameState.screenHeight - 40 - 120,
                                    15, 20, false, this);
                            gameState.spawnProjectile(6,
                                    -100, gameState.screenHeight - 40 - 80,
                                    10, 20, true, this);
                            gameState.spawnProjectile(6,
                                    gameState.screenWidth + 100, gameState.screenHeight - 40 - 40,
                                    12, 20, false, this);
                            gameState.spawnProjectile(6,
                                    -100, gameState.screenHeight - 40,
                                    9, 20, true, this);

                        }
                        setState(STATE_IDLE);

                        // 禁用角色攻击能力，但允许移动
                        canAttack = false;
                        attackCooldown = 50; // 技能持续时间
                        if (!infiniteItems) {
                            // 减少鬼宝珠数量
                            consumeItem(14, 1);
                        }
                    }
                    break;

                default:
                    break;
            }

            // Resetting these lets the next orb skill start its overlay from the beginning;
            // clearing skillUsed allows a new orb to be armed.
            effectTick = 0;
            effectX = 0;
            attacking = false;
            skillUsed = false;
            // 关闭技能特写UI
            gameState.showSkillOverlay = false;
        }
    }

}

/*
 * Runs a step-by-step tutorial as a three-stage machine driven by update each frame and drawn by
 * render. Stage 0 types the current step's prompt, stage 1 waits until advance marks the step
 * done, and stage 2 types a confirmation, grants rewards and moves on. typeText reveals one
 * character per call and pages through the text when advanceRequested is set from outside. init
 * must run first, since it allocates stepCompleted and measures the font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tutorial {
    private static Game canvas;
    /**
     * System face, bold, small size, per MIDP Font constants.
     */
    private static final Font font = Font.getFont(0, 1, 8);
    private static int lineHeight = 0;
    private static int charWidth = 0;
    private static Image headImage;
    private static int stage = 0;
    public static int stepIndex = 0;
    private static int stepCount = 0;
    public static boolean waitingInput = true;
    /**
     * Completion per content index, sized from controlHints in init.
     */
    private static boolean[] stepCompleted;
    private static int frameCounter = 0;
    private static final String[] tutorialTexts = new String[]{
            "云师兄，在游戏开始之前，先由我来向你介绍一下游戏的玩法与操作吧，连按数字键5可对敌人进行攻击，试试看吧。",
            "顺序按下5、5、5、3，可将敌人挑到空中，并可进行追打，造成大量伤害。",
            "\u201c排云掌\u201d可是你的绝技，赶快按下#键试试吧。",
            "云师兄，击倒敌人可以学会敌人的绝技，绝技间的切换请按9键。",
            "现在按下#键施放技能，是不是不一样了啊。",
            "摧毁游戏中的宝箱会有道具出现，前面会有宝箱，去找找吧。",
            "道具可以捡起并存放起来，以备不时之需。",
            "现在按右软键调出药品列表。",
            "很好，现在用光标选择苹果并使用。",
            "游戏中的地图是以传送方式进行，杀死敌人后会出现传送点，并有箭头提示，现在去寻找传送点吧，祝云师兄一路顺风～"
    };
    private static final String[] operationMessages = new String[]{"操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功", "操作成功"};
    private static final String[] controlHints = new String[]{"5-5-5-5风云技", "5-5-5-3浮空技", "#键排云掌", "9键切换到技能", "#键天霜拳", "5键劈箱子", "捡起道具", "打开药箱", "使用道具", "走到传送点"};
    /**
     * Maps step position to content index for the texts, hints and completion flags.
     */
    public static final int[] stepOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static int charsPerLine = 0;
    private static int rowCount = 0;
    private static int panelWidth = 0;
    private static int rowHeight = 0;
    private static int visibleStart = 0;
    private static int visibleEnd = 0;
    private static int lastRowLength = 0;
    /**
     * Holds a whole page, rowCount * charsPerLine characters, not one row.
     */
    private static int charsPerRow = 0;
    private static int rowIndex = 0;
    private static int charsShown = 0;
    private static int pauseTicks = 0;
    public static boolean typing = false;
    /**
     * Set from outside to turn the page or finish the text; typeText clears it.
     */
    public static boolean advanceRequested = false;
    public static boolean lineDone = false;

    public final void init() {
        if (canvas == null) {
            canvas = Game.getInstance();
        }
        stepIndex = 0;
        waitingInput = true;
        frameCounter = 0;
        advanceRequested = false;
        stepCompleted = new boolean[stepCount = controlHints.length];
        for (int i = 0; i < stepCompleted.length; i++) {
            stepCompleted[i] = false;
        }
        lineHeight = font.getHeight() + 2;
        // Every character is laid out in a fixed cell as wide as one CJK glyph.
        charWidth = font.stringWidth("赵");
        setStep(0);
    }

    public static void resetState() {
        stepIndex = 0;
        waitingInput = true;
        frameCounter = 0;
        advanceRequested = false;
    }

    /**
     * A step is marked only if it is step 0 or the previous step in stepOrder is done. Example:
     * advance(3) does nothing until step 2 is done.
     */
    public static void advance(int stepIndexRequested, boolean requirePrevious) {
        if (stepIndexRequested == 0 || stepCompleted[stepOrder[stepIndexRequested - 1]]) {
            stepCompleted[stepIndexRequested] = true;
        }
    }

    private void setStep(int newState) {
        stage = newState;
        switch (stage) {
            case 0:
                if (headImage == null) {
                    headImage = Game.loadImage("head_1.png");
                }
                // Entering the first step locks every skill but index 0 and empties items[11].
                if (stepOrder[stepIndex] == 0) {
                    for (int j = 1; j < Game.player.skillUnlocked.length; j++) {
                        Game.player.skillUnlocked[j] = false;
                    }
                    PlayerRole.items[11] = 0;
                }
                beginTyping();
                typeText(tutorialTexts[stepOrder[stepIndex]]);
                return;
            case 1:
                return;
            case 2:
                beginTyping();
                typeText(operationMessages[stepOrder[stepIndex]]);
                // Rewards apply only if the step was completed: step 1 unlocks skill 0 and gives 3
                // of item 11 if none, step 2 does the same for skill 1 and item 12, step 4 clears
                // waitingInput.
                int completedIndex = stepOrder[stepIndex];
                if (stepCompleted[completedIndex]) {
                    if (stepOrder[stepIndex] == 1) {
                        Game.player.skillUnlocked[0] = true;
                        if (PlayerRole.items[11] == 0) {
                            PlayerRole.items[11] = 3;
                        }
                    }
                    if (stepOrder[stepIndex] == 2) {
                        Game.player.skillUnlocked[1] = true;
                        if (PlayerRole.items[12] == 0) {
                            PlayerRole.items[12] = 3;
                        }
                    }
                    if (stepOrder[stepIndex] == 4) {
                        waitingInput = false;
                    }
                }
                stepIndex++;
                // The index stays at the last step once the tutorial ends.
                if (stepIndex >= stepCount) {
                    stepIndex = stepCount - 1;
                    Log.print("教学完成 " + stepIndex);
                    return;
                }
                return;
        }
    }

    private static void beginTyping() {
        typing = true;
        rowCount = 3;
        panelWidth = Game.screenWidth;
        rowHeight = (lineHeight + 4) * rowCount;
        // Example: a 240-wide screen and 12-pixel glyphs give 18 characters per line and 54 per
        // page.
        charsPerLine = (panelWidth - 20) / charWidth;
        visibleStart = 0;
        visibleEnd = 0;
        lastRowLength = 0;
        rowIndex = 0;
        charsPerRow = rowCount * charsPerLine;
        charsShown = 0;
        pauseTicks = 0;
    }

    /**
     * Short texts show whole; longer ones show page rowIndex. Example: 70 characters, 54 per page:
     * page 0 covers 0-54, page 1 covers 54-70.
     */
    private static void typeText(String message) {
        if (typing) {
            int total = message.length();
            if (total < charsPerRow) {
                visibleStart = 0;
                visibleEnd = total;
                lastRowLength = 0;
                rowIndex = 0;
            } else if (visibleEnd < total) {
                visibleStart = rowIndex * charsPerRow;
                lastRowLength = total - visibleStart;
                if (lastRowLength > charsPerRow) {
                    visibleEnd = visibleStart + charsPerRow;
                } else {
                    visibleEnd = total;
                }
            }
            // With all text shown, a held advance request counts five calls before typing ends,
            // which lets update change stage.
            if (charsShown >= total) {
                if (advanceRequested) {
                    charsShown = total;
                    if (advanceRequested) {
                        pauseTicks++;
                        if (pauseTicks >= 5) {
                            pauseTicks = 0;
                            typing = false;
                            advanceRequested = false;
                        }
                    }
                }
                lineDone = true;
                return;
            }
            // At a page end an advance request opens the next page; lineDone tells callers the
            // page is full.
            if (charsShown >= visibleEnd) {
                if (advanceRequested) {
                    rowIndex++;
                    charsShown = visibleEnd;
                    advanceRequested = false;
                }
                lineDone = true;
                return;
            }
            pauseTicks++;
            if (pauseTicks >= 0) {
                pauseTicks = 0;
                charsShown++;
                lineDone = false;
            }
        }
    }

    /**
     * Characters from visibleStart are laid out by offset: column offset % charsPerLine, row
     * offset / charsPerLine. Example: offset 20 at 18 per line lands in row 1, column 2, x 34. The
     * portrait is anchored bottom-right above the box.
     */
    private static void drawText(Graphics g) {
        g.setColor(0);
        int top = (Game.screenHeight / 3) + 5;
        int textStartY = top + 5;
        g.drawImage(headImage, Game.screenWidth, top, 40);
        Game.drawDialogBox(g, 0, top, panelWidth, rowHeight);
        switch (stage) {
            case 0:
                int i = visibleStart;
                while (i < charsShown) {
                    g.drawString(tutorialTexts[stepOrder[stepIndex]].substring(i, i + 1), 10 + ((i - visibleStart) % charsPerLine) * charWidth, textStartY + ((i - visibleStart) / charsPerLine) * lineHeight, 20);
                    i++;
                }
                return;
            case 1:
            default:
                return;
            case 2:
                int i2 = visibleStart;
                while (i2 < charsShown) {
                    g.drawString(operationMessages[stepOrder[stepIndex]].substring(i2, i2 + 1), 10 + ((i2 - visibleStart) % charsPerLine) * charWidth, textStartY + ((i2 - visibleStart) / charsPerLine) * lineHeight, 20);
                    i2++;
                }
                return;
        }
    }

    public final void update() {
        frameCounter++;
        // Wraps so the blink tests in render keep small values.
        if (frameCounter > 100) {
            frameCounter = 0;
        }
        switch (stage) {
            case 0:
                typeText(tutorialTexts[stepOrder[stepIndex]]);
                if (!typing) {
                    setStep(1);
                    return;
                }
                return;
            case 1:
                int completedIndex = stepOrder[stepIndex];
                if (stepCompleted[completedIndex]) {
                    setStep(2);
                    return;
                }
                return;
            case 2:
                typeText(operationMessages[stepOrder[stepIndex]]);
                if (!typing) {
                    // The last step's confirmation has been read: the tutorial is over.
                    if (stepIndex == stepCount - 1 && stepCompleted[stepOrder[stepIndex]]) {
                        Game.tutorialMode = false;
                        return;
                    }
                    setStep(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Prompts blink in yellow (0xFFFF00), visible 20 of every 30 frames; stage 1 shows the current
     * step's control hint instead of the page prompt.
     */
    public final void render(Graphics g) {
        int centerX = Game.screenWidth >> 1;
        int bottomLineY = Game.screenHeight - 3;
        font.getHeight();
        g.setColor(0);
        g.setFont(font);
        switch (stage) {
            case 0:
                drawText(g);
                g.setColor(16776960);
                if (frameCounter % 30 < 20) {
                    g.drawString("5键翻页", centerX, bottomLineY, 0x21);
                    return;
                }
                return;
            case 1:
                g.setColor(16776960);
                if (frameCounter % 30 < 20) {
                    g.drawString(controlHints[stepOrder[stepIndex]] + "", centerX, bottomLineY, 0x21);
                    return;
                }
                return;
            case 2:
                drawText(g);
                g.setColor(16776960);
                if (frameCounter % 30 < 20) {
                    g.drawString("5键翻页", centerX, bottomLineY, 0x21);
                    return;
                }
                return;
            default:
                return;
        }
    }
}

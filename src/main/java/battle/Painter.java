/*
 * Static drawing helpers for a 240 by 320 screen, used by the battle and other screens. init must
 * run before any text helper, since it creates the font they measure with, and it places the
 * message line that FightScene.init later restores. initResources loads the image strips, and the
 * image helpers draw plain colored boxes or text whenever a strip is null. Battle messages go
 * through three steps: messageId picks a template, format fills in the %n, %s and %v placeholders,
 * and drawLine writes the result at promptX on a row set by messageY and slotOffset.
 */
package battle;

import KGame.Canvas;
import KGame.Image;
import KGame.Resources;
import KGame.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The shared drawing helpers of every screen: the frame timer, the bottom message panel, digit
 * strips, buttons, borders, cursors and the battle's message line. All members are static.
 */
public final class Painter {

    /**
     * A frame counter: reset() counts one frame, isDone() answers true once the count reaches
     * the delay, in steps of STEP frames, and then starts counting again.
     */
    public static final class Timer {

        /**
         * With setDelay(3), isDone first answers true after 12 counted frames.
         */
        private static final int STEP = 4;
        private int count;
        private int delay;

        public final void reset() {
            this.count++;
        }

        public final void setDelay(int delay) {
            this.delay = delay;
        }

        public final boolean isDone() {
            // Reaching the limit also clears the count, so the next true needs another delay times
            // STEP calls of reset; a delay of 0 makes every call true.
            if (this.count >= this.delay * STEP) {
                this.count = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * A filled box with a border.
     */
    public static final class Panel {

        public final void draw(Canvas g, int x, int y, int w, int h) {
            fillPanel(g, x, y, w, h);
        }
    }

    private static final int PANEL_COLOR = 0xFF2A3D6B;
    private static final int BORDER_COLOR = 0xFFE8D8A0;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BACK_COLOR = 0xFF10182A;
    private static final int PANEL_HEIGHT = 66;

    public static Timer waitTimer = new Timer();
    public static Panel panel = new Panel();
    /**
     * Index into the party list of the member whose command is being chosen; FightScene draws the
     * cursor beside that actor.
     */
    public static int memberIndex;
    public static int messageId;
    /**
     * Row of the battle message line; slotOffset is added to it and FightScene.init puts it back
     * at messageYOrigin.
     */
    public static int messageY;
    public static int messageYOrigin;
    public static int slotOffset;
    public static int promptX;
    public static int promptBaseX;
    public static Image numberFont;
    public static Image font;
    public static Image menuStyle;
    public static Image defaultIcons;
    public static Image cursorImage;
    public static Image progressImage;
    public static Image progressFrameImage;
    public static Sprite loadingSprite;
    private static Image coinImage;
    private static Image statusIcons;
    private static int frame;
    private static Font textFont;

    public static void init() {
        textFont = Font.getFont(0, 0, 8);
        waitTimer = new Timer();
        memberIndex = 0;
        messageId = 0;
        // One font height below the top of the 66-pixel panel plus 4 pixels; with a font height of
        // 16 this gives 320 - 66 + 4 + 16 = 274.
        messageYOrigin = 320 - PANEL_HEIGHT + 4 + textFont.getHeight();
        promptBaseX = 8;
        messageY = messageYOrigin;
        promptX = promptBaseX;
    }

    public static void initResources() {
        numberFont = Resources.loadImage("/picture/number.png");
        font = Resources.loadImage("/picture/money.png");
        menuStyle = Resources.loadImage("/picture/menuStyle.png");
        defaultIcons = Resources.loadImage("/picture/jobName.png");
        cursorImage = Resources.loadImage("/picture/cursor.png");
        progressImage = Resources.loadImage("/picture/progress.png");
        progressFrameImage = Resources.loadImage("/picture/progressFrame.png");
        coinImage = Resources.loadImage("/picture/coin.png");
        statusIcons = Resources.loadImage("/picture/status.png");
    }

    public static void update() {
        frame++;
    }

    public static void setPartyList(Vector party) {
    }

    public static void clearCache() {
    }

    /**
     * The screen's backdrop down to height h; the message panel is drawn below it.
     */
    public static void drawBackground(Canvas g, int w, int h) {
        g.setColor(BACK_COLOR);
        // The backdrop always reaches at least the top of the panel at 254, even when a smaller h
        // is passed.
        g.fillRect(0, 0, w, Math.max(h, 320 - PANEL_HEIGHT));
    }

    public static void clearScreen(Canvas g) {
        g.resetClip();
        g.setColor(0xFF000000);
        // The whole 240 by 320 screen is cleared, whatever clip was set before.
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawPanel(Canvas g, int x, int y) {
        // Width 240 - 2x leaves the same margin on both sides; x = 8 gives a panel 224 wide.
        fillPanel(g, x, y, 240 - x * 2, PANEL_HEIGHT);
    }

    public static void fillPanel(Canvas g, int x, int y, int w, int h) {
        g.setColor(PANEL_COLOR);
        g.fillRect(x, y, w, h);
        drawBorder(g, x, y, w, h);
    }

    /**
     * Darkens the screen by blacking every other line.
     */
    public static void dim(Canvas g) {
        g.resetClip();
        g.setColor(0xFF000000);
        // Only even rows are filled, so half the picture still shows through.
        for (int y = 0; y < 320; y += 2) {
            g.fillRect(0, y, 240, 1);
        }
    }

    public static void drawSlot(Canvas g, int x, int y) {
        g.setColor(PANEL_COLOR);
        g.fillRect(x, y, 89, 22);
    }

    public static void drawBorder(Canvas g, int x, int y, int w, int h) {
        g.setColor(BORDER_COLOR);
        g.fillRect(x, y, w, 1);
        g.fillRect(x, y + h - 1, w, 1);
        g.fillRect(x, y, 1, h);
        g.fillRect(x + w - 1, y, 1, h);
    }

    /**
     * The highlight bar behind a chosen row: style 1 a button, 2 a whole list row, 7 an input
     * field, other styles a button.
     */
    public static void drawHighlight(Canvas g, int style, int x, int y) {
        g.setColor(0xFF8A5A1E);
        switch (style) {
            case 2:
                g.fillRect(x, y, 176, 22);
                break;
            case 7:
                g.fillRect(x, y, 120, 20);
                break;
            default:
                g.fillRect(x, y, 89, 22);
                break;
        }
    }

    /**
     * A pointer that points right, its tip at (x + 8, y + 8).
     */
    public static void drawCursor(Canvas g, int x, int y) {
        // step flips between 0 and 1 every 4 calls to update, so the pointer shifts one pixel back
        // and forth.
        int step = frame / 4 % 2;
        g.setColor(0xFFFFE060);
        for (int i = 0; i < 8; ++i) {
            // Column i runs 15 - 2i pixels tall from y + 1 + i: column 0 spans y + 1 to y + 15 and
            // column 7 is the single pixel at y + 8.
            g.fillRect(x + step + i, y + 1 + i, 1, 15 - i * 2);
        }
    }

    public static void drawCoin(Canvas g, int x, int y) {
        if (coinImage != null) {
            g.drawImage(coinImage, x, y, 20);
        } else {
            g.setColor(0xFFF0C020);
            g.fillRect(x, y, 10, 10);
        }
    }

    /**
     * A scroll arrow: dir 0 points down, 1 up.
     */
    public static void drawArrow(Canvas g, int x, int y, int dir) {
        g.setColor(BORDER_COLOR);
        for (int i = 0; i < 5; ++i) {
            // Row i is 9 - 2i wide; dir 0 puts the widest row on top so the point is at the
            // bottom, and dir 1 flips the order.
            int row = dir == 0 ? y + i : y + 4 - i;
            g.fillRect(x + i, row, 9 - i * 2, 1);
        }
    }

    /**
     * An enemy's status icon: 0 seal, 1 confusion, 2 defence halved, 3 poison, 5 curse.
     */
    public static void drawEnemyStatusIcon(Canvas g, int x, int y, int icon) {
        drawIcon(g, x, y, icon);
    }

    /**
     * A party member's status icon: 0 poison, 1 curse, 2 down.
     */
    public static void drawStatusIcon(Canvas g, int x, int y, int icon) {
        // Party icons follow six cells after the enemy ones, so icon 2 uses cell 8.
        drawIcon(g, x, y, 6 + icon);
    }

    private static void drawIcon(Canvas g, int x, int y, int icon) {
        if (statusIcons != null) {
            // The clip shows one 10-pixel cell; shifting the strip left by icon * 10 brings that
            // cell to x, so icon 3 is drawn with the strip at x - 30.
            g.setClip(x, y, 10, 10);
            g.drawImage(statusIcons, x - icon * 10, y, 20);
            g.resetClip();
        } else {
            g.setColor(0xFF40C040);
            g.fillRect(x, y, 8, 8);
        }
    }

    /**
     * The "miss" marker.
     */
    public static void drawMiss(Canvas g, int x, int y) {
        g.setColor(TEXT_COLOR);
        g.drawString("MISS", x, y, 20);
    }

    /**
     * Digits (and '-') cut from a strip of cells of cellW by cellH: cells 0 to 9 and 10 for '-'.
     */
    public static void drawString(Canvas g, Image strip, String digits, int x, int y, int cellW, int cellH) {
        for (int i = 0; i < digits.length(); ++i) {
            char c = digits.charAt(i);
            // Characters outside '0'-'9' and '-' are skipped, but since cx comes from i they still
            // leave an empty cell.
            int cell = c == '-' ? 10 : c - '0';
            if (cell < 0 || cell > 10) {
                continue;
            }
            int cx = x + i * cellW;
            if (strip != null) {
                g.setClip(cx, y, cellW, cellH);
                g.drawImage(strip, cx - cell * cellW, y, 20);
                g.resetClip();
            } else {
                g.setColor(TEXT_COLOR);
                g.drawString(String.valueOf(c), cx, y, 20);
            }
        }
    }

    /**
     * Text broken into lines no wider than width, drawn from (x, y) down. "/n" also breaks a
     * line.
     */
    public static void drawText(Canvas g, String text, int width, int x, int y) {
        if (text == null) {
            return;
        }
        g.setColor(TEXT_COLOR);
        int lineHeight = textFont.getHeight() + 2;
        int start = 0;
        int line = 0;
        int i = 0;
        while (i < text.length()) {
            // The break marker is the two characters '/' and 'n', not a newline character.
            if (text.startsWith("/n", i)) {
                g.drawSubstring(text, start, i - start, x, y + line * lineHeight, 20);
                line++;
                i += 2;
                start = i;
                continue;
            }
            // Breaks before character i when adding it would exceed width; i > start keeps at
            // least one character on each line, even one wider than width.
            if (textFont.substringWidth(text, start, i - start + 1) > width && i > start) {
                g.drawSubstring(text, start, i - start, x, y + line * lineHeight, 20);
                line++;
                start = i;
            }
            i++;
        }
        // Draws the last line; nothing is left to draw when the text ends with "/n".
        if (start < text.length()) {
            g.drawSubstring(text, start, text.length() - start, x, y + line * lineHeight, 20);
        }
    }

    /**
     * Text in the message panel at the bottom of the screen.
     */
    public static void showMessage(Canvas g, String text) {
        g.resetClip();
        fillPanel(g, 0, 320 - PANEL_HEIGHT, 240, PANEL_HEIGHT);
        // 224 wide from x = 8 leaves 8 pixels on either side of the 240-wide panel.
        drawText(g, text, 224, 8, 320 - PANEL_HEIGHT + 6);
    }

    /**
     * The battle message of template messageId with a name and a value.
     */
    public static void showMessage(Canvas g, String name, int value) {
        showMessage(g, name, null, value);
    }

    public static void showMessage(Canvas g, String name, String text, int value) {
        int y = messageY + slotOffset;
        // Action lines ignore messageY and slotOffset and sit one font height above
        // messageYOrigin.
        if (messageId == 1 || messageId == 9 || messageId == 19) {
            y = messageYOrigin - textFont.getHeight();
        }
        drawLine(g, format(message(messageId), name, text, value), y);
    }

    /**
     * The notice that a member's equipment broke.
     */
    public static void showMessage(Canvas g, String name, String text) {
        drawLine(g, format("%n的%s坏掉了", name, text, 0), messageY + slotOffset);
    }

    /**
     * The experience line, one line above the gold line that follows it.
     */
    public static void showMessage(Canvas g, int value) {
        // One font height above the normal message row, so a line drawn there after it stands
        // below.
        drawLine(g, format("获得经验%v", null, null, value), messageY + slotOffset - textFont.getHeight());
    }

    /**
     * One battle message line on the panel the fight draws, at promptX.
     */
    private static void drawLine(Canvas g, String text, int y) {
        g.resetClip();
        g.setColor(TEXT_COLOR);
        g.drawString(text, promptX, y, 20);
    }

    private static String format(String template, String name, String text, int value) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < template.length(); ++i) {
            char c = template.charAt(i);
            // A '%' at the very end has no key and is copied as it is, as in template 46 where
            // "%v%" ends in a literal percent sign; a '%' followed by any other key drops both
            // characters.
            if (c == '%' && i + 1 < template.length()) {
                char key = template.charAt(++i);
                if (key == 'n') {
                    out.append(name == null ? "" : name);
                } else if (key == 's') {
                    out.append(text == null ? "" : text);
                } else if (key == 'v') {
                    out.append(value);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The template of a battle message: %n the name, %s the text, %v the value. The action lines
     * (1, 9, 19) stand one line above the lines listed under them.
     */
    private static String message(int id) {
        // Ids without a template give an empty string, so nothing shows.
        switch (id) {
            case 1:
                return "%n发动攻击";
            case 2:
                return "%n受到%v点伤害";
            case 3:
                return "%n躲开了攻击";
            case 4:
                return "%n逃跑了";
            case 8:
                return "%n的目标已经倒下";
            case 9:
                return "%n";
            case 10:
                return "%n的MP不足";
            case 11:
                return "%n的HP已满";
            case 12:
                return "%n的MP已满";
            case 13:
                return "%n带领大家逃跑了";
            case 14:
                return "%n逃跑失败";
            case 16:
                return "%n被打倒了";
            case 17:
                return "使用%s，%n恢复%v点HP";
            case 19:
                return "%n发出致命一击";
            case 20:
                return "%n升到了%v级";
            case 21:
                return "获得%n";
            case 22:
                return "%n的等级提升了";
            case 23:
                return "%n神志不清，误伤同伴%v点";
            case 24:
                return "%n中毒，损失%v点HP";
            case 25:
                return "%n受到诅咒，损失%v点HP";
            case 27:
                return "%n倒下了";
            case 29:
                return "%n学会了%s";
            case 30:
                return "%n恢复了%v点HP";
            case 31:
                return "%n中毒了";
            case 32:
                return "%n陷入了混乱";
            case 33:
                return "%n被封印了";
            case 34:
                return "%n受到了诅咒";
            case 35:
                return "%n的防御力减半";
            case 38:
                return "战斗胜利";
            case 44:
                return "%n神志不清，攻击了同伴";
            case 45:
                return "使用%s，%n恢复%v点MP";
            case 46:
                return "使用%s，%n物防提升%v%";
            case 47:
                return "使用%s，%n法防提升%v%";
            case 48:
                return "%s：全体队友恢复HP%v%";
            case 49:
                return "获得红宝石2颗";
            case 52:
                return "这个物品不能在战斗中使用";
            case 60:
                return "金钱不足";
            case 61:
                return "获得金钱%v";
            case 62:
                return "%n标记了%s";
            case 63:
                return "使用%s，全体恢复%v点HP和MP";
            case 64:
                return "%n已经倒下，无法使用";
            case 65:
                return "%n被封印，无法行动";
            case 66:
                return "使用%s，%n的毒解除了";
            case 67:
                return "%s对%n没有效果";
            case 69:
                return "这个物品不能使用";
            default:
                return "";
        }
    }
}

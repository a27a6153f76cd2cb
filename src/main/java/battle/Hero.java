/*
 * Holds one combatant's stats, which load reads from a database row, and draws it. arrange places
 * up to three heroes by layout count. Each frame, updateMode advances the sprite according to
 * mode, and draw paints it using the offsets updateMode left in the static pattern fields or in
 * hoverOffset. drawHealthBar and drawStatusIcons paint overlays above the sprite, raised by the
 * same hoverOffset. The status and counter fields are plain setters and getters for battle logic.
 * BattleController.skillId together with phase decides which movement pattern mode 2 uses.
 */
package battle;

import app.bank.Database;

/**
 * One combatant's stats from a database row, plus its screen position and per-mode sprite
 * animation. enemyId, phase, liftY and the pattern index/offset/done fields are static, so
 * every Hero shares them.
 */
public final class Hero {
    /**
     * Public and also changed inside draw: the enemyId 47 shift subtracts 18 from it directly.
     */
    public int posX;
    private int posY;
    private int mode;
    private int attack;
    private int defence;
    private String label;
    private static int enemyId;
    private int accuracy;
    private KGame.Sprite sprite;
    private int health;
    private int exp;
    private int gold;
    private int maxHealth;
    private int dodge;
    private int skill1;
    private int skill2;
    private int skill3;
    private int poison;
    private int curse;
    private int seal;
    private int confusion;
    private int defenceHalved;
    private int confusionTurns;
    private int halvedHits;
    private boolean marked;
    private boolean missed;
    private int confusionImmune;
    private boolean drainDone;
    private int tailCount;
    private int drained;
    private int maxFrames;
    public boolean animDone;
    private int waitCounter;
    public static int liftY;
    private boolean shifted;
    public static int patternIndex;
    /**
     * Horizontal shake offsets for mode 2 in phase 0, read one entry per update through the shared
     * patternIndex.
     */
    private int[] shakePattern = {3, -3, 2, -2, 0};
    public static int patternOffset;
    public static boolean patternDone;
    /**
     * Phase 1 sway alternates between these two offsets on each update while swayEnabled is set.
     */
    public static int[] swayPattern = {-1, 1};
    private int[] hoverPattern;
    public static boolean swayEnabled;
    public static int phase;
    private int hoverIndex;
    /**
     * Subtracted from every y that draw, drawHealthBar and drawStatusIcons use, so the bar and
     * icons rise together with a hovering sprite.
     */
    public int hoverOffset;

    public Hero() {
        // Each hero gets its own hover table and hoverIndex, unlike the shake and sway state,
        // which is static.
        this.hoverPattern = new int[]{5, 10, 20, 38, 39, 40, 39, 38};
    }

    /**
     * After this, draw, startAnimation, updateMode and the health bar would dereference a null
     * sprite until setSprite or load assigns one.
     */
    public final void clearSprite() {
        this.sprite = null;
    }

    /**
     * The row needs at least 21 fields, indexes 0 to 20, and every parsed index must hold an
     * integer or NumberFormatException is thrown. health and maxHealth both come from field 6, so
     * a freshly loaded hero starts at full health.
     */
    public final void load(String key, int index) {
        String[] values = Database.getFields(key, String.valueOf(index), 0, 20);
        // enemyId is static, so each load overwrites the one value read by arrange and draw
        // for all heroes. The last hero loaded decides.
        enemyId = Integer.parseInt(values[0]);
        this.confusionImmune = Integer.parseInt(values[1]);
        this.accuracy = Integer.parseInt(values[2]);
        this.label = values[3];
        this.gold = Integer.parseInt(values[4]);
        this.exp = Integer.parseInt(values[5]);
        this.health = Integer.parseInt(values[6]);
        this.maxHealth = Integer.parseInt(values[6]);
        this.dodge = Integer.parseInt(values[8]);
        this.attack = Integer.parseInt(values[9]);
        this.defence = Integer.parseInt(values[10]);
        // These parses discard their results, but they still throw on a non-integer field, so
        // these columns must be numeric as well.
        Integer.parseInt(values[11]);
        Integer.parseInt(values[12]);
        // Builds the sprite from field 14 and then field 13, in that argument order.
        this.sprite = app.game.SpriteData.load(values[14], values[13]);
        this.skill1 = Integer.parseInt(values[15]);
        Integer.parseInt(values[16]);
        this.skill2 = Integer.parseInt(values[17]);
        Integer.parseInt(values[18]);
        this.skill3 = Integer.parseInt(values[19]);
        Integer.parseInt(values[20]);
    }

    // Places the heroes on screen according to how many take part.
    public static void arrange(Hero[] heroes, int layout) {
        // The heroes array must hold at least as many entries as the layout number. With one hero,
        // the shared enemyId picks the spot: the listed ids give (60,190), any other gives
        // (100,180). Other layout values leave positions unchanged.
        switch (layout) {
            case 1:
                {
                    int key;
                    if ((key = enemyId) != 33 && key != 37 && key != 43 && key != 44 && key != 45 && key != 46 && key != 47) {
                        heroes[0].setPosition(100, 180);
                        return;
                    }
                    heroes[0].setPosition(60, 190);
                    return;
                }
            case 2:
                heroes[0].setPosition(60, 180);
                heroes[1].setPosition(140, 180);
                return;
            case 3:
                heroes[0].setPosition(25, 200);
                heroes[1].setPosition(100, 175);
                heroes[2].setPosition(170, 200);
                break;
            default:
                break;
        }
    }

    public final int getConfusionImmune() {
        return this.confusionImmune;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getHealth() {
        return this.health;
    }

    /**
     * The argument is not read. drained always goes back to 0.
     */
    public final void resetDrained(int value) {
        this.drained = 0;
    }

    public final int getDrained() {
        return this.drained;
    }

    /**
     * Adds without any cap. A negative value lowers the running total.
     */
    public final void addDrained(int points) {
        this.drained += points;
    }

    public final void resetTailCount(int value) {
        this.tailCount = 0;
    }

    public final int getTailCount() {
        return this.tailCount;
    }

    /**
     * The argument is not read. Each call adds exactly one.
     */
    public final void incrementTailCount(int value) {
        this.tailCount++;
    }

    public final void setDrainDone(boolean value) {
        this.drainDone = value;
    }

    public final boolean isDrainDone() {
        return this.drainDone;
    }

    /**
     * Health is capped at maxHealth but has no lower bound. For example, 90 + 25 with a max of 100
     * gives 115, which becomes 100. A negative amount can push health below 0, and isAlive then
     * returns false.
     */
    public final void addHealth(int amount) {
        this.health += amount;
        if (this.health >= maxHealth) {
            this.health = maxHealth;
        }
    }

    public final boolean isAlive() {
        if (this.health > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setDefenceHalved(int value) {
        this.defenceHalved = value;
    }

    public final int getDefenceHalved() {
        return this.defenceHalved;
    }

    public final int getHalvedHits() {
        return this.halvedHits;
    }

    /**
     * The argument is not read. Each call adds exactly one.
     */
    public final void incrementHalvedHits(int value) {
        this.halvedHits++;
    }

    public final void resetHalvedHits(int value) {
        this.halvedHits = 0;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final int getSkill1() {
        return this.skill1;
    }

    public final int getSkill2() {
        return this.skill2;
    }

    public final int getSkill3() {
        return this.skill3;
    }

    public final int getDefence() {
        return this.defence;
    }

    public final int getExp() {
        return this.exp;
    }

    public final int getGold() {
        return this.gold;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final int getDodge() {
        return this.dodge;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setPoison(int value) {
        this.poison = value;
    }

    public final int getPoison() {
        return this.poison;
    }

    public final void setCurse(int value) {
        this.curse = value;
    }

    public final int getCurse() {
        return this.curse;
    }

    public final void setSeal(int value) {
        this.seal = value;
    }

    public final int getSeal() {
        return this.seal;
    }

    public final void setConfusion(int value) {
        this.confusion = value;
    }

    public final int getConfusion() {
        return this.confusion;
    }

    public final void resetConfusionTurns(int value) {
        this.confusionTurns = 0;
    }

    public final int getConfusionTurns() {
        return this.confusionTurns;
    }

    /**
     * The argument is not read. Each call adds exactly one, and resetConfusionTurns likewise sets
     * 0 whatever it is passed.
     */
    public final void incrementConfusionTurns(int value) {
        this.confusionTurns++;
    }

    public final void setSprite(KGame.Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * marked becomes true for any argument.
     */
    public final void mark(boolean value) {
        this.marked = true;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final void setMissed(boolean value) {
        this.missed = value;
    }

    public final boolean isMissed() {
        return this.missed;
    }

    /**
     * Caches the new animation's frame count for the last-frame checks in updateMode modes 4 and
     * 6. If this has not been called, maxFrames is still 0, so getFrame() + 1 >= 0 holds at once
     * and the hero counts as finished immediately.
     */
    public final void startAnimation(int frame) {
        this.sprite.setAnimation(frame);
        this.animDone = false;
        this.maxFrames = this.sprite.getFrameCount();
    }

    public final int getSpriteWidth() {
        return this.sprite.getWidth();
    }

    public final int getSpriteHeight() {
        return this.sprite.getHeight();
    }

    public final void setMode(int value) {
        this.mode = value;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Mode 1 loops frames. Mode 2 drives the shared shake, sway or hover offsets. Mode 4 sets
     * animDone on the last frame. Mode 6 switches to mode 3 after two updates that find the last
     * frame. Any other mode, including 3, does nothing here.
     */
    public final void updateMode() {
        switch (this.mode) {
            case 1:
                sprite.nextFrame();
                break;
            case 2:
                sprite.nextFrame();
                // Phase 0 shake: patternIndex 0 to 4 yields 3, -3, 2, -2 and 0. When the index
                // reaches 5 it resets, and patternDone stops the shake until something clears it.
                // Because the index is static, each hero updated in mode 2 advances the same
                // sequence.
                if (phase == 0) {
                    if (BattleController.skillId != 13 && BattleController.skillId != 26) {
                        if (!patternDone) {
                            patternOffset = this.shakePattern[patternIndex];
                            patternIndex++;
                        }

                        if (patternIndex == this.shakePattern.length) {
                            patternIndex = 0;
                            patternOffset = 0;
                            patternDone = true;
                        }
                    }
                } else if (phase == 1) {
                    // For skill 38, hover rises through 5, 10, 20, 38 and then cycles 39,
                    // 40, 39, 38. Turning sway off drops it back to 0.
                    if (BattleController.skillId == 38) {
                        if (!swayEnabled) {
                            this.hoverOffset = 0;
                            this.hoverIndex = 0;
                        } else {
                            this.hoverOffset = this.hoverPattern[this.hoverIndex];
                            this.hoverIndex++;
                            if (this.hoverIndex > this.hoverPattern.length - 1) {
                                this.hoverIndex = 3;
                            }
                        }
                    } else if (swayEnabled) {
                        // Sway alternates -1, 1, -1 and so on. Like the shake, it shares the
                        // static index across all heroes.
                        patternOffset = swayPattern[patternIndex];
                        ++patternIndex;
                        if (patternIndex > swayPattern.length - 1) {
                            patternIndex = 0;
                        }
                    } else {
                        patternOffset = 0;
                        patternIndex = 0;
                    }
                }
                break;
            case 4:
                sprite.nextFrame();
                // The last frame has index maxFrames - 1, so this becomes true as soon as that
                // frame is showing.
                if (this.sprite.getFrame() + 1 >= this.maxFrames) {
                    this.animDone = true;
                }
                break;
            case 6:
                sprite.nextFrame();
                if (this.sprite.getFrame() + 1 >= this.maxFrames) {
                    // waitCounter has to pass 1, so the last frame is held for two updates that
                    // find it before the mode becomes 3.
                    ++this.waitCounter;
                    if (this.waitCounter > 1) {
                        this.mode = 3;
                        this.waitCounter = 0;
                    }
                }
            default:
        }

    }

    /**
     * Modes 1 and 4 draw at the stored position, mode 2 draws with the pattern offsets, and mode 6
     * draws 15 px to the right. Mode 3 and any other mode draw nothing.
     */
    public final void draw(KGame.Canvas canvas) {
        switch (this.mode) {
            case 1:
            case 4:
                canvas.resetClip();
                // The first frame with enemyId 47 moves the hero 18 left and 5 down for good and
                // sets liftY to 6, which lifts what is drawn over the hero. shifted stops the shift
                // repeating until enemyId changes.
                if (enemyId == 47) {
                    if (!this.shifted) {
                        this.posX -= 18;
                        this.posY += 5;
                        liftY = 6;
                        this.shifted = true;
                    }
                } else {
                    this.shifted = false;
                    liftY = 0;
                }

                this.sprite.draw(canvas, this.posX, this.posY);
                break;
            // Skills 13 and 26 in phase 0, and 38 in phase 1, draw with the vertical hover.
            // Other skills use the horizontal pattern offset. A phase other than 0 or 1 draws
            // nothing.
            case 2:
                if (phase == 0) {
                    canvas.resetClip();
                    if (BattleController.skillId != 13 && BattleController.skillId != 26) {
                        this.sprite.draw(canvas, this.posX + patternOffset, this.posY);
                    } else {
                        this.sprite.draw(canvas, this.posX, this.posY - this.hoverOffset);
                    }
                } else if (phase == 1) {
                    // Phase 1 draws without calling resetClip first, unlike phase 0.
                    if (BattleController.skillId != 38) {
                        this.sprite.draw(canvas, this.posX + patternOffset, this.posY);
                    } else {
                        this.sprite.draw(canvas, this.posX, this.posY - this.hoverOffset);
                    }
                }
            default:
                break;
            case 6:
                canvas.resetClip();
                this.sprite.draw(canvas, this.posX + 15, this.posY);
        }

    }

    /**
     * Draws a 42x5 black frame, a 40x3 red track inside it, and a yellow fill scaled as health *
     * 40 / maxHealth. All three sit at posY - spriteHeight - 9, raised by hoverOffset. maxHealth
     * must be nonzero, or the integer division throws ArithmeticException.
     */
    public final void drawHealthBar(KGame.Canvas canvas) {
        int x = this.posX;
        int centerX = x + this.sprite.getWidth() / 2;
        int barY = this.posY - 5;
        canvas.setColor(0, 0, 0);
        canvas.fillRect(centerX - 21, barY - this.sprite.getHeight() - 4 - this.hoverOffset, 42, 5);
        canvas.setColor(255, 0, 0);
        canvas.fillRect(centerX - 20, barY - this.sprite.getHeight() - 4 - this.hoverOffset, 40, 3);
        canvas.setColor(255, 255, 0);
        int fill = health * 40;
        // For example, 37 health of 120 gives 1480 / 120 = 12 px. 1 of 200 gives 0, which the
        // check below raises to 1.
        int fillWidth = fill / this.maxHealth;
        if (health > 0) {
            // Any health above 0 draws at least 1 px. Zero or negative health keeps the scaled
            // width.
            if (fillWidth < 1) {
                fillWidth = 1;
            }
        }

        canvas.fillRect(centerX - 20, barY - this.sprite.getHeight() - 4 - this.hoverOffset, fillWidth, 3);
    }

    /**
     * Icons sit in a row 22 px above the sprite top, starting at the health bar's left edge.
     * Poison, confusion and seal take slots 0, 10 and 20.
     */
    public final void drawStatusIcons(KGame.Canvas canvas) {
        int x = this.posX;
        int centerX = x + this.sprite.getWidth() / 2 - 21;
        int baseY = this.posY - this.sprite.getHeight() - 22;
        if (this.poison != 0) {
            Painter.drawEnemyStatusIcon(canvas, centerX, baseY - this.hoverOffset, 3);
        }

        if (this.confusion != 0) {
            Painter.drawEnemyStatusIcon(canvas, centerX + 10, baseY - this.hoverOffset, 1);
        }

        if (this.seal != 0) {
            Painter.drawEnemyStatusIcon(canvas, centerX + 20, baseY - this.hoverOffset, 0);
        }

        // Curse and defence halving share the first slot with poison, so the icon drawn later
        // covers the earlier one.
        if (this.curse != 0) {
            Painter.drawEnemyStatusIcon(canvas, centerX, baseY - this.hoverOffset, 5);
        }

        if (this.defenceHalved != 0) {
            Painter.drawEnemyStatusIcon(canvas, centerX, baseY - this.hoverOffset, 2);
        }

    }

    private void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}

package battle;

import app.bank.Database;
import app.game.MapScene;

/**
 * One combatant's stats from a database row, plus its screen position and per-mode sprite
 * animation. keyCode, phase, shakeTimer and the pattern index/offset/done fields are static, so
 * every Hero shares them.
 */
public final class Hero {
    public int posX;
    private int posY;
    private int mode;
    private int width;
    private int height;
    private String label;
    private static int keyCode;
    private int rate;
    private KGame.Sprite sprite;
    private int health;
    private int dropSpeed;
    private int ceiling;
    private int maxHealth;
    private int bombs;
    private int cooldown;
    private int spawnX;
    private int spawnY;
    private int hintUp;
    private int hintDown;
    private int hintLeft;
    private int hintRight;
    private int hintBomb;
    private int stepCount;
    private int actionCount;
    private boolean finished;
    private boolean paused;
    private int lives;
    private boolean visible;
    private int jumpCount;
    private int score;
    private int maxFrames;
    public boolean animDone;
    private int waitCounter;
    public static int shakeTimer;
    private boolean keyHeld;
    public static int patternIndex;
    private int[] shakePattern = {3, -3, 2, -2, 0};
    public static int patternOffset;
    public static boolean patternDone;
    public static int[] swayPattern = {-1, 1};
    private int[] ringPattern;
    public static boolean swayEnabled;
    public static int phase;
    private int ringIndex;
    public int hoverOffset;

    public Hero() {
        int[] thresholds = {35, 20, 10, 4, 0};
        this.ringPattern = new int[]{5, 10, 20, 38, 39, 40, 39, 38};
    }

    /**
     * After this, draw, startAnimation, updateMode and the health bar would dereference a null
     * sprite until setSprite or loadConfig assigns one.
     */
    public final void clearSprite() {
        this.sprite = null;
    }

    /**
     * Fields are filled in column order, so a non-numeric column throws NumberFormatException and
     * a short row throws ArrayIndexOutOfBoundsException, leaving the earlier fields already set.
     */
    public final void load(String key, int index) {
        String[] values = Database.getFields(key, String.valueOf(index), 0, 20);
        Hero self = this;
        int keyCodeValue = Integer.parseInt(values[0]);
        Hero self2 = this;
        // keyCode is static, so each load overwrites the one value read by arrangeHeroes and draw
        // for all heroes. The last hero loaded decides.
        self2.keyCode = keyCodeValue;
        int livesValue = Integer.parseInt(values[1]);
        Hero self3 = self;
        self3.lives = livesValue;
        int rateValue = Integer.parseInt(values[2]);
        Hero self4 = self;
        self4.rate = rateValue;
        String labelValue = values[3];
        Hero self5 = self;
        self5.label = labelValue;
        int ceilingValue = Integer.parseInt(values[4]);
        Hero self6 = self;
        self6.ceiling = ceilingValue;
        int dropSpeedValue = Integer.parseInt(values[5]);
        Hero self7 = self;
        self7.dropSpeed = dropSpeedValue;
        int healthValue = Integer.parseInt(values[6]);
        Hero self8 = self;
        self8.health = healthValue;
        int maxHealthValue = Integer.parseInt(values[6]);
        Hero self9 = self;
        self9.maxHealth = maxHealthValue;
        int bombsValue = Integer.parseInt(values[8]);
        Hero self10 = self;
        self10.bombs = bombsValue;
        int widthValue = Integer.parseInt(values[9]);
        Hero self11 = self;
        self11.width = widthValue;
        int heightValue = Integer.parseInt(values[10]);
        Hero self12 = self;
        self12.height = heightValue;
        Integer.parseInt(values[11]);
        Integer.parseInt(values[12]);
        KGame.Sprite spriteValue = app.game.SpriteData.load(values[14], values[13]);
        Hero self13 = self;
        self13.sprite = spriteValue;
        int cooldownValue = Integer.parseInt(values[15]);
        Hero self14 = self;
        self14.cooldown = cooldownValue;
        Integer.parseInt(values[16]);
        int spawnXValue = Integer.parseInt(values[17]);
        Hero self15 = self;
        self15.spawnX = spawnXValue;
        Integer.parseInt(values[18]);
        int spawnYValue = Integer.parseInt(values[19]);
        Hero self16 = self;
        self16.spawnY = spawnYValue;
        Integer.parseInt(values[20]);
    }

    // Places the heroes on screen according to how many take part.
    public static void arrange(Hero[] heroes, int layout) {
        // The heroes array must hold at least as many entries as the layout number. With one hero,
        // the shared keyCode picks the spot: the listed codes give (60,190), any other gives
        // (100,180). Other layout values leave positions unchanged.
        switch (layout) {
            case 1:
                {
                    int key;
                    if ((key = keyCode) != 33 && key != 37 && key != 43 && key != 44 && key != 45 && key != 46 && key != 47) {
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

    public final int getLives() {
        return this.lives;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getHealth() {
        return this.health;
    }

    public final void resetScore(int value) {
        this.score = 0;
    }

    public final int getScore() {
        return this.score;
    }

    public final void addScore(int points) {
        this.score += points;
    }

    public final void resetJumpCount(int value) {
        this.jumpCount = 0;
    }

    public final int getJumpCount() {
        return this.jumpCount;
    }

    public final void incrementJumpCount(int value) {
        this.jumpCount++;
    }

    public final void setVisible(boolean value) {
        this.visible = value;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Only the upper bound is clamped. Health 30, max 40, amount 25 gives 40. A negative amount
     * can take health below zero, which isAlive reports as dead.
     */
    public final void addHealth(int amount) {
        int current = this.health;
        Hero self = this;
        this.health = current + amount;
        if (this.health >= maxHealth) {
            Hero self2 = this;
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

    public final void setHintBomb(int value) {
        this.hintBomb = value;
    }

    public final int getHintBomb() {
        return this.hintBomb;
    }

    public final int getActionCount() {
        return this.actionCount;
    }

    public final void incrementActionCount(int value) {
        this.actionCount++;
    }

    public final void resetActionCount(int value) {
        this.actionCount = 0;
    }

    public final int getRate() {
        return this.rate;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    public final int getSpawnX() {
        return this.spawnX;
    }

    public final int getSpawnY() {
        return this.spawnY;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getPictureY() {
        return this.dropSpeed;
    }

    public final int getGold() {
        return this.ceiling;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final int getDodge() {
        return this.bombs;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setHintUp(int value) {
        this.hintUp = value;
    }

    public final int getHintUp() {
        return this.hintUp;
    }

    public final void setHintDown(int value) {
        this.hintDown = value;
    }

    public final int getHintDown() {
        return this.hintDown;
    }

    public final void setHintLeft(int value) {
        this.hintLeft = value;
    }

    public final int getHintLeft() {
        return this.hintLeft;
    }

    public final void setHintRight(int value) {
        this.hintRight = value;
    }

    public final int getHintRight() {
        return this.hintRight;
    }

    public final void resetStepCount(int value) {
        this.stepCount = 0;
    }

    public final int getStepCount() {
        return this.stepCount;
    }

    public final void incrementStepCount(int value) {
        this.stepCount++;
    }

    public final void setSprite(KGame.Sprite sprite) {
        this.sprite = sprite;
    }

    public final void markFinished(boolean value) {
        this.finished = true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setHit(boolean value) {
        this.paused = value;
    }

    public final boolean isFinishedFlag() {
        return this.paused;
    }

    /**
     * Caches the frame count that modes 4 and 6 in updateMode compare against. Call it again
     * whenever the sprite's animation changes, or the end-of-animation checks use a stale count.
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
     * Advances the sprite once per call in modes 1, 2, 4 and 6. Any other mode neither animates
     * nor changes state.
     */
    public final void updateMode() {
        switch (this.mode) {
            case 1:
                Hero self = this;
                sprite.nextFrame();
                break;
            case 2:
                self = this;
                sprite.nextFrame();
                // Phase 0 plays the shake offsets 3, -3, 2, -2, 0 once, then sets patternDone so
                // the offset stays 0 until something clears it. The index is static, so every
                // mode-2 hero updated in the same frame advances it again.
                if (phase == 0) {
                    if (BattleController.battleType != 13 && BattleController.battleType != 26) {
                        if (!patternDone) {
                            patternOffset = (self).shakePattern[patternIndex];
                            patternIndex++;
                        }

                        if (patternIndex == self.shakePattern.length) {
                            patternIndex = 0;
                            patternOffset = 0;
                            patternDone = true;
                        }
                    }
                } else if (phase == 1) {
                    // For battle type 38, hover rises through 5, 10, 20, 38 and then cycles 39,
                    // 40, 39, 38. Turning sway off drops it back to 0.
                    if (BattleController.battleType == 38) {
                        if (!swayEnabled) {
                            (self).hoverOffset = 0;
                            (self).ringIndex = 0;
                        } else {
                            (self).hoverOffset = (self).ringPattern[(self).ringIndex];
                            (self).ringIndex++;
                            // Wrapping to index 3 rather than 0 keeps the hero hovering between 38
                            // and 40 instead of repeating the rise.
                            if ((self).ringIndex > (self).ringPattern.length - 1) {
                                (self).ringIndex = 3;
                            }
                        }
                    } else if (swayEnabled) {
                        // Sway alternates -1 and +1 through the same static index the shake uses,
                        // so switching phases carries the index over.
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
                self = this;
                sprite.nextFrame();
                // The current frame is the last one. animDone stays true until startAnimation
                // clears it.
                if (self.sprite.getFrame() + 1 >= self.maxFrames) {
                    self.animDone = true;
                }
                break;
            case 6:
                self = this;
                sprite.nextFrame();
                // The last frame must be seen on two calls before the hero switches to mode 3. The
                // counter then restarts for the next time mode 6 is entered.
                if (self.sprite.getFrame() + 1 >= self.maxFrames) {
                    ++self.waitCounter;
                    if (self.waitCounter > 1) {
                        int newMode = 3;
                        Hero target = self;
                        self.mode = newMode;
                        self.waitCounter = 0;
                    }
                }
            default:
        }

    }

    /**
     * Modes 1, 4 and 6 reset the canvas before drawing. Mode 2 resets it only in phase 0.
     */
    public final void draw(KGame.Canvas canvas) {
        switch (this.mode) {
            case 1:
            case 4:
                Hero self = this;
                canvas.resetClip();
                // The first frame with keyCode 47 moves the hero 18 left and 5 down for good and
                // starts a 6-frame shakeTimer. keyHeld stops the shift repeating until keyCode
                // changes.
                if (keyCode == 47) {
                    if (!self.keyHeld) {
                        self.posX = self.posX -= 18;
                        self.posY = self.posY += 5;
                        shakeTimer = 6;
                        self.keyHeld = true;
                    }
                } else {
                    self.keyHeld = false;
                    shakeTimer = 0;
                }

                self.sprite.draw(canvas, (self).posX, (self).posY);
                break;
            // Battle types 13 and 26 in phase 0, and 38 in phase 1, draw with the vertical hover.
            // Other types use the horizontal pattern offset. A phase other than 0 or 1 draws
            // nothing.
            case 2:
                self = this;
                if (phase == 0) {
                    canvas.resetClip();
                    if (BattleController.battleType != 13 && BattleController.battleType != 26) {
                        self.sprite.draw(canvas, (self).posX + patternOffset, (self).posY);
                    } else {
                        self.sprite.draw(canvas, (self).posX, (self).posY - self.hoverOffset);
                    }
                } else if (phase == 1) {
                    if (BattleController.battleType != 38) {
                        self.sprite.draw(canvas, (self).posX + patternOffset, (self).posY);
                    } else {
                        self.sprite.draw(canvas, (self).posX, (self).posY - self.hoverOffset);
                    }
                }
            default:
                break;
            // Drawn 15 pixels right of posX.
            case 6:
                self = this;
                canvas.resetClip();
                self.sprite.draw(canvas, (self).posX + 15, (self).posY);
        }

    }

    /**
     * A 42x5 black frame around a 40x3 red track, with a yellow fill for current health. All three
     * rise with hoverOffset so the bar follows a hovering hero.
     */
    public final void drawHealthBar(KGame.Canvas canvas) {
        int x = this.posX;
        Hero self = this;
        int centerX = x + this.sprite.getWidth() / 2;
        int barY = this.posY - 5;
        canvas.setColor(0, 0, 0);
        self = this;
        canvas.fillRect(centerX - 21, barY - this.sprite.getHeight() - 4 - this.hoverOffset, 42, 5);
        canvas.setColor(255, 0, 0);
        self = this;
        canvas.fillRect(centerX - 20, barY - this.sprite.getHeight() - 4 - this.hoverOffset, 40, 3);
        canvas.setColor(255, 255, 0);
        self = this;
        // Integer scaling to 40 px. Health 30, max 120 gives 1200 / 120 = 10 px. A maxHealth of 0
        // throws ArithmeticException.
        int fill = health * 40;
        self = this;
        int fillWidth = fill / this.maxHealth;
        self = this;
        if (health > 0) {
            self = this;
            // Any health above 0 draws at least 1 px. Zero or negative health keeps the scaled
            // width.
            if (fillWidth < 1) {
                fillWidth = 1;
            }
        }

        self = this;
        canvas.fillRect(centerX - 20, barY - this.sprite.getHeight() - 4 - this.hoverOffset, fillWidth, 3);
    }

    /**
     * Icons sit in a row 22 px above the sprite top, starting at the health bar's left edge. Up,
     * right and left take slots 0, 10 and 20.
     */
    public final void drawHintIcons(KGame.Canvas canvas) {
        int x = this.posX;
        Hero self = this;
        int centerX = x + this.sprite.getWidth() / 2 - 21;
        int baseY = this.posY - this.sprite.getHeight() - 22;
        self = this;
        if (this.hintUp != 0) {
            Painter.draw(canvas, centerX, baseY - this.hoverOffset, 3);
        }

        self = this;
        if (this.hintRight != 0) {
            Painter.draw(canvas, centerX + 10, baseY - this.hoverOffset, 1);
        }

        self = this;
        if (this.hintLeft != 0) {
            Painter.draw(canvas, centerX + 20, baseY - this.hoverOffset, 0);
        }

        self = this;
        // Down and bomb share the first slot with up, so the icon drawn later covers the earlier
        // one.
        if (this.hintDown != 0) {
            Painter.draw(canvas, centerX, baseY - this.hoverOffset, 5);
        }

        self = this;
        if (this.hintBomb != 0) {
            Painter.draw(canvas, centerX, baseY - this.hoverOffset, 2);
        }

    }

    private void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}

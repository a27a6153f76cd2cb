/*
 * Moves and animates one sprite toward a target point, one tick at a time. A setup method
 * (setupMotion, setupSlide, setupReturn, initFromWidth, moveTo, setupFall or setupAt) resets tick
 * and stores the start point as both current position and offset. Most of these also pick side or
 * easing by comparing targetX with 88, and most record distanceX and distanceY, the spans to the
 * target. Per-frame step methods then derive currentX and currentY from tick, speed and those
 * spans, clamped to the target, and predicates such as isAtTarget report arrival. Only onAction,
 * applyPhase, slide and updateMotion advance tick themselves; every other step reads whatever tick
 * the caller has set.
 */
package battle;

public final class Motion {
    protected boolean active;
    private int currentX;
    private int currentY;
    public KGame.Sprite sprite;
    private boolean lastFrameReached;
    private int repeats;
    private int totalFrames;
    private int offsetX;
    private int offsetY;
    private int targetX;
    private int targetY;
    /**
     * A copy of speed taken by several setup methods. The easing formulas read unit rather than
     * speed.
     */
    private int unit;
    public int tick;
    private int distanceX;
    private int distanceY;
    private int easing;
    public int speed;
    public int reverse;
    /**
     * 1 or 2, chosen by comparing targetX with 88. It selects whether x grows from offsetX toward
     * targetX (1) or shrinks toward it (2).
     */
    private int side;

    /**
     * The cached frame count is what updateCycle compares against to detect the last frame.
     */
    public final void startAnimation(int frame) {
        this.sprite.setAnimation(frame);
        this.totalFrames = this.sprite.getFrameCount();
    }

    public final void setCurrentPosition(int x, int y) {
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * Any value, including 0 or less, sets active. With repeats at 0 or less, updateCycle neither
     * advances frames nor clears active.
     */
    public final void setRepeats(int value) {
        this.repeats = value;
        this.active = true;
    }

    /**
     * Counts whole animation loops. Reaching the last frame arms lastFrameReached, and the wrap back
     * to frame 0 uses up one repeat. At zero repeats the motion goes inactive.
     */
    public final void updateCycle() {
        if (this.repeats > 0) {
            this.sprite.nextFrame();
            if (this.sprite.getFrame() + 1 >= this.totalFrames) {
                this.lastFrameReached = true;
            }
        }

        if (this.lastFrameReached && this.sprite.getFrame() == 0) {
            this.lastFrameReached = false;
            --this.repeats;
            if (this.repeats <= 0) {
                this.active = false;
            }
        }

    }

    /**
     * render advances a frame on its own, so a tick that calls both updateCycle and render moves
     * the sprite two frames.
     */
    public final void render(KGame.Canvas canvas) {
        if (this.active) {
            canvas.resetClip();
            this.sprite.nextFrame();
            this.sprite.draw(canvas, this.currentX, this.currentY);
        }
    }

    private void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * y grows by speed each tick from 0 and stops at targetY, while x stays put. With speed 6 and
     * targetY 40, ticks 1 to 6 give 6 to 36, and tick 7 gives 42, clamped to 40.
     */
    public final void updateMotion() {
        ++this.tick;
        this.currentY = this.speed * this.tick;
        this.currentY = Math.min(this.targetY, this.currentY);
    }

    /**
     * Forces side 1 before stepping, whatever side a setup chose. Skill 42 also turns the sprite
     * to facing 2.
     */
    public final void onAction(int skillId) {
        if (skillId == 42) {
            this.sprite.setFacing(2);
        }

        this.side = 1;
        ++this.tick;
        this.stepXLinear();
        this.stepYLinear();
    }

    /**
     * Exact equality is reachable only because the step methods clamp each coordinate to its
     * target.
     */
    public final boolean isAtTarget() {
        if (this.currentX == this.targetX && this.currentY == this.targetY) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isYAtTarget() {
        if (this.currentY == this.targetY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With reverse 0, skills 17 and 29 choose a facing that is mirrored by side, and other skills
     * change nothing. With reverse set, the skill is ignored and side alone decides.
     */
    public final void faceForSkill(int skillId) {
        if (this.reverse == 0) {
            if (this.side == 1) {
                switch (skillId) {
                    case 17:
                        this.sprite.setFacing(2);
                        break;
                    case 29:
                        this.sprite.setFacing(0);
                }
            } else {
                switch (skillId) {
                    case 17:
                        this.sprite.setFacing(0);
                        break;
                    case 29:
                        this.sprite.setFacing(2);
                }
            }
        } else if (this.side == 1) {
            this.sprite.setFacing(0);
        } else {
            this.sprite.setFacing(2);
        }

    }

    /**
     * x follows a parabola: dX * unit^2 * tick^2 / dY^2. Since stepYEase moves y by unit per tick,
     * x reaches dX when y has covered dY. With dX 80, dY 40 and unit 4, tick 5 gives 20 and tick
     * 10 gives 80. When distanceY is 0 the method returns early, so no division takes place and x
     * is left unchanged.
     */
    public final void stepXEase() {
        if (this.easing == 1 || this.easing == 2) {
            if (this.distanceY == 0) {
                return;
            }

            this.currentX = this.distanceX * this.unit * this.unit * this.tick * this.tick / (this.distanceY * this.distanceY);
        }

        switch (this.easing) {
            case 1:
                this.currentX = Math.min(this.targetX, this.offsetX + this.currentX);
                break;
            case 2:
                this.currentX = Math.max(this.targetX, this.offsetX - this.currentX);
            default:
        }

    }

    /**
     * Advances the frame and tick, then steps by phase. Phase 1 works like onAction without its
     * facing change. Phase 2 moves x left by speed per tick from offsetX, down to targetX, and
     * moves y with slope span / distanceX. Any other phase only advances the frame and tick.
     */
    public final void applyPhase(int phase) {
        this.sprite.nextFrame();
        ++this.tick;
        switch (phase) {
            case 1:
                this.side = 1;
                this.stepXLinear();
                this.stepYLinear();
                break;
            case 2:
                int speedValue = this.speed;
                Motion target = this;
                target.unit = speedValue;
                this.currentX = -this.speed * this.tick;
                this.currentX = Math.max(this.targetX, this.currentX + this.offsetX);
                int span = this.distanceY + this.distanceX / 2;
                // A distanceX of 0 is stored as 10 from then on. span has already been computed
                // with the 0, so for that call it is just distanceY.
                if (this.distanceX == 0) {
                    this.distanceX = 10;
                }

                target = this;
                // Division happens before multiplying by tick. With dY 40, dX 60 and speed 3, span
                // is 70, 210 / 60 = 3, and y = 3 * tick.
                target.currentY = span * this.speed / this.distanceX * this.tick;
                target = this;
                target.currentY = Math.min(this.targetY, this.currentY - this.offsetY);
            default:
        }

    }

    /**
     * y grows by unit each tick from offsetY and is capped at targetY. Both easings give the same
     * result; the caller must advance tick.
     */
    public final void stepYEase() {
        if (this.easing == 1 || this.easing == 2) {
            this.currentY = this.unit * this.tick;
        }

        switch (this.easing) {
            case 1:
                this.currentY = Math.min(this.targetY, this.offsetY + this.currentY);
                break;
            case 2:
                this.currentY = Math.min(this.targetY, this.offsetY + this.currentY);
            default:
        }

    }

    /**
     * A targetX of 88 or less starts at (165,15) with easing 2, moving left. A larger targetX
     * starts at (5,15) with easing 1. For example, a target at (120,100) starts at (5,15), with
     * distanceX 115 and distanceY 85.
     */
    public final void setupMotion() {
        this.tick = 0;
        int start = 0;
        int direction;
        if (this.targetX <= 88) {
            direction = 2;
        } else {
            direction = 1;
        }

        switch (direction) {
            case 1:
                this.setCurrentPosition(5, 15);
                int speedValue = this.speed;
                this.unit = speedValue;
                direction = 1;
                this.easing = direction;
                this.setOffset(5, 15);
                break;
            default:
                this.setCurrentPosition(165, 15);
                speedValue = this.speed;
                this.unit = speedValue;
                direction = 2;
                this.easing = direction;
                this.setOffset(165, 15);
        }

        this.distanceY = Math.abs(this.targetY - this.currentY);
        this.distanceX = Math.abs(this.targetX - this.currentX);
    }

    /**
     * Here a targetX of exactly 88 gives side 1, starting at (0,144), whereas setupMotion sends 88
     * to the right-hand start. A smaller targetX gives side 2, starting at (176,144).
     */
    public final void setupSlide() {
        this.tick = 0;
        int speedValue = this.speed;
        this.unit = speedValue;
        if (this.targetX >= 88) {
            this.side = 1;
        } else {
            this.side = 2;
        }

        switch (this.side) {
            case 1:
                this.setCurrentPosition(0, 144);
                this.setOffset(0, 144);
                break;
            case 2:
                this.setCurrentPosition(176, 144);
                this.setOffset(176, 144);
        }

        this.distanceY = Math.abs(this.targetY - this.currentY);
        this.distanceX = Math.abs(this.targetX - this.currentX);
    }

    /**
     * Applies the same parabola as stepXEase, chosen by side instead of easing. There is no guard
     * here, so distanceY must be nonzero or the division throws ArithmeticException.
     */
    public final void easeInX() {
        switch (this.side) {
            case 1:
                this.currentX = this.distanceX * this.unit * this.unit * this.tick * this.tick / (this.distanceY * this.distanceY);
                this.currentX = Math.min(this.targetX, this.offsetX + this.currentX);
                break;
            case 2:
                this.currentX = -(this.distanceX * this.unit * this.unit * this.tick * this.tick) / (this.distanceY * this.distanceY);
                this.currentX = Math.max(this.targetX, this.offsetX + this.currentX);
            default:
        }

    }

    /**
     * On both sides y falls from offsetY by unit per tick and is floored at targetY, so the sprite
     * rises toward its target.
     */
    public final void easeInY() {
        switch (this.side) {
            case 1:
                this.currentY = this.unit * this.tick;
                this.currentY = Math.max(this.targetY, this.offsetY - this.currentY);
                break;
            case 2:
                this.currentY = this.unit * this.tick;
                this.currentY = Math.max(this.targetY, this.offsetY - this.currentY);
        }

    }

    /**
     * Side 1 reports true once raw currentX exceeds half of distanceX. Side 2 reports true once x
     * drops below targetX + distanceX / 2. For example, starting at 176 with a target of 40 gives
     * distanceX 136, so side 2 reports true below 108. Any other side returns false.
     */
    public final boolean isOvershoot() {
        switch (this.side) {
            case 1:
                if (this.currentX > this.distanceX / 2) {
                    return true;
                }
                break;
            case 2:
                if (this.currentX < this.targetX + this.distanceX / 2) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Only tick and position change. offset, distances, side and unit keep their earlier values.
     */
    public final void restart() {
        this.tick = 0;
        this.setCurrentPosition(this.targetX, 0);
    }

    /**
     * Sides are chosen as in setupSlide. reverse 0 starts at y 20, while any nonzero reverse
     * starts at y 144.
     */
    public final void setupReturn() {
        this.tick = 0;
        int speedValue = this.speed;
        this.unit = speedValue;
        if (this.targetX >= 88) {
            this.side = 1;
        } else {
            this.side = 2;
        }

        if (this.reverse == 0) {
            switch (this.side) {
                case 1:
                    this.setCurrentPosition(0, 20);
                    this.setOffset(0, 20);
                    break;
                case 2:
                    this.setCurrentPosition(176, 20);
                    this.setOffset(176, 20);
            }
        } else {
            switch (this.side) {
                case 1:
                    this.setCurrentPosition(0, 144);
                    this.setOffset(0, 144);
                    break;
                case 2:
                    this.setCurrentPosition(176, 144);
                    this.setOffset(176, 144);
            }
        }

        this.distanceY = Math.abs(this.targetY - this.currentY);
        this.distanceX = Math.abs(this.targetX - this.currentX);
    }

    /**
     * Starts from any point, recomputing distances against the current target. side, easing and
     * unit are left unchanged, and setupFall does the same steps.
     */
    public final void moveTo(int x, int y) {
        this.tick = 0;
        this.setCurrentPosition(x, y);
        this.setOffset(x, y);
        this.distanceY = Math.abs(this.targetY - y);
        this.distanceX = Math.abs(this.targetX - x);
    }

    /**
     * reverse does not affect x stepping, since both branches compute the same values. Side 1
     * gives speed * tick - offsetX, capped at targetX. Side 2 gives offsetX - speed * tick,
     * floored at targetX. Any other side leaves x unchanged.
     */
    public final void stepXLinear() {
        if (this.reverse == 0) {
            switch (this.side) {
                case 1:
                    this.currentX = this.speed * this.tick;
                    this.currentX = Math.min(this.targetX, this.currentX - this.offsetX);
                    break;
                case 2:
                    this.currentX = -this.speed * this.tick;
                    this.currentX = Math.max(this.targetX, this.currentX + this.offsetX);
                    if (this.currentX + this.offsetX <= this.targetX) {
                        this.currentX = this.targetX;
                    }
            }
        } else {
            switch (this.side) {
                case 1:
                    this.currentX = this.speed * this.tick;
                    this.currentX = Math.min(this.targetX, this.currentX - this.offsetX);
                    break;
                case 2:
                    this.currentX = -this.speed * this.tick;
                    this.currentX = Math.max(this.targetX, this.currentX + this.offsetX);
                    if (this.currentX + this.offsetX <= this.targetX) {
                        this.currentX = this.targetX;
                    }
            }
        }

    }

    /**
     * y = (dY + dX/2) * speed / dX * tick - offsetY, evaluated left to right in integers. With dX
     * 80, dY 40 and speed 4, span is 80, 320 / 80 = 4, and y = 4 * tick - offsetY. reverse 0 caps
     * y at targetY, and reverse set floors it there.
     */
    public final void stepYLinear() {
        if (this.reverse == 0) {
            switch (this.side) {
                case 1:
                    int span = this.distanceY + this.distanceX / 2;
                    // Only this branch replaces a zero distanceX, with 1, and the change persists.
                    // The other branches require distanceX to be nonzero.
                    if (this.distanceX == 0) {
                        this.distanceX = 1;
                    }

                    this.currentY = span * this.speed / this.distanceX * this.tick;
                    this.currentY = Math.min(this.targetY, this.currentY - this.offsetY);
                    break;
                case 2:
                    this.currentY = (this.distanceY + this.distanceX / 2) * this.speed / this.distanceX * this.tick;
                    this.currentY = Math.min(this.targetY, this.currentY - this.offsetY);
            }
        } else {
            switch (this.side) {
                case 1:
                    this.currentY = (this.distanceY + this.distanceX / 2) * this.speed / this.distanceX * this.tick;
                    this.currentY = Math.max(this.targetY, this.currentY - this.offsetY);
                    break;
                case 2:
                    this.currentY = (this.distanceY + this.distanceX / 2) * this.speed / this.distanceX * this.tick;
                    this.currentY = Math.max(this.targetY, this.currentY - this.offsetY);
            }
        }

    }

    public final void setupFall(int x, int y) {
        this.tick = 0;
        this.setCurrentPosition(x, y);
        this.setOffset(x, y);
        this.distanceY = Math.abs(this.targetY - this.currentY);
        this.distanceX = Math.abs(this.targetX - this.currentX);
    }

    /**
     * x = offsetX + speed * tick, capped at targetX. It also copies speed into unit, but does not
     * advance tick.
     */
    public final void startLinearX() {
        int speedValue = this.speed;
        this.unit = speedValue;
        this.currentX = this.speed * this.tick;
        this.currentX = Math.min(this.targetX, this.currentX + this.offsetX);
    }

    /**
     * distanceX must be nonzero here, since nothing replaces a 0.
     */
    public final void stepYTail() {
        this.currentY = (this.distanceY + this.distanceX / 2) * this.speed / this.distanceX * this.tick;
        if (this.currentY >= this.targetY) {
            this.currentY = this.targetY;
        }

        this.currentY = Math.max(this.targetY, this.currentY - this.offsetY);
    }

    /**
     * Sets only the start point. distanceX and distanceY keep whatever an earlier setup stored.
     */
    public final void setupAt(int x, int y) {
        this.tick = 0;
        int speedValue = this.speed;
        this.unit = speedValue;
        this.setCurrentPosition(x, y);
        this.setOffset(x, y);
    }

    /**
     * Checks the same halfway x test as isOvershoot, or y past half of distanceY. It returns false
     * whenever reverse is set.
     */
    public final boolean hasArrived() {
        if (this.reverse == 0) {
            switch (this.side) {
                case 1:
                    if (this.currentX > this.distanceX / 2 || this.currentY > this.distanceY / 2) {
                        return true;
                    }
                    break;
                case 2:
                    if (this.currentX < this.targetX + this.distanceX / 2 || this.currentY > this.distanceY / 2) {
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * Starts on the left or right edge at the target's own y, so only x has to travel. distances
     * and unit are not recomputed.
     */
    public final void initFromWidth() {
        this.tick = 0;
        if (this.targetX >= 88) {
            this.side = 1;
        } else {
            this.side = 2;
        }

        switch (this.side) {
            case 1:
                this.setCurrentPosition(0, this.targetY);
                this.setOffset(0, this.targetY);
                break;
            case 2:
                this.setCurrentPosition(176, this.targetY);
                this.setOffset(176, this.targetY);
        }

    }

    public final void pushOut() {
        if (this.side == 1) {
            this.sprite.setFacing(0);
        } else {
            this.sprite.setFacing(2);
        }

    }

    /**
     * Acceleration is a fixed 5 per tick squared and ignores speed. For example, tick 4 gives 80
     * before the offset and the clamp are applied.
     */
    public final void stepXQuad() {
        switch (this.side) {
            case 1:
                this.currentX = 5 * this.tick * this.tick;
                this.currentX = Math.min(this.targetX, this.currentX - this.offsetX);
                break;
            case 2:
                this.currentX = -5 * this.tick * this.tick;
                this.currentX = Math.max(this.targetX, this.currentX + this.offsetX);
        }

    }

    /**
     * The side 2 formula from stepXQuad, applied whatever side is set.
     */
    public final void stepXQuadNeg() {
        this.currentX = -5 * this.tick * this.tick;
        this.currentX = Math.max(this.targetX, this.currentX + this.offsetX);
    }

    /**
     * Advances the frame and tick, then sets x = speed * tick^2 - offsetX, capped at targetX. For
     * example, speed 2 at tick 5 gives 50 before the offset.
     */
    public final void slide() {
        this.sprite.nextFrame();
        ++this.tick;
        this.currentX = this.speed * this.tick * this.tick;
        this.currentX = Math.min(this.targetX, this.currentX - this.offsetX);
    }

    public final boolean isXAtTarget() {
        if (this.currentX == this.targetX) {
            return true;
        } else {
            return false;
        }
    }
}

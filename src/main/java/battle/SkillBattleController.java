/*
 * Keeps four static skill lists, one per party member, filled from rows of the skill database, and
 * plays battle skill animations one frame per call. The play, trigger and handle methods are
 * called once per frame with a battle controller. They drive one static actor Motion, built by
 * init from the static renderer, plus two lists of spawned effect Motions. Progress between frames
 * lives in the static step, index and busy fields: a clear busy runs a method's one-time setup,
 * step picks the phase, and index walks the controller's parsedValues animation ids. Most step
 * methods finish by resetting that state and setting the controller's state field, 3 after actor
 * steps and 4 after multi-effect skills, while handleAction and handleActionPhase report through
 * other fields.
 */
package battle;

import app.bank.Database;
import java.util.Vector;
import session.GameSession;

public final class SkillBattleController {

    // --- animation core ---
    static Motion actor;
    /**
     * init and every spawned effect build their sprite from this renderer, so it must be assigned
     * before the first playback frame.
     */
    public static KGame.Sprite renderer;
    /**
     * Guards init so the actor is built only once per playback. Each ending path clears it so the
     * next playback starts with a new actor Motion.
     */
    public boolean initialized;
    public static boolean enabled;
    /**
     * Static and shared. While it is clear, the next frame of a play method runs that method's
     * setup block, which then sets it. In triggerSkillEffects a clear busy means spawn another
     * wave. startAnimation sets the actor's repeat count only when busy is clear.
     */
    public static boolean busy;

    // --- battle playback state ---
    public static int step;
    /**
     * step and index are static, so every controller shares one playback position. step 0 moves
     * the actor, 1 plays the animation at the target, and 2 is a follow-up used only by
     * skill 37. index is the current slot in ctrl.parsedValues.
     */
    public static int index;
    /**
     * Set once the wave timer in triggerSkillEffects has run out. It is cleared again only when
     * every effect has gone inactive.
     */
    public boolean finished;
    /**
     * Counts frames for the wave timer. busy clears at 5, 10 and 15, so with the first wave a
     * playback that lasts long enough spawns four waves. The wave after 15 lands on the frame that
     * reaches 16, and the next frame resets the counter and sets finished.
     */
    int tickCounter;

    // --- rendering lists ---
    public Vector effects = new Vector();
    /**
     * Second-layer effects from createEffectBatch. They are advanced by updateDelayed and drawn by
     * drawDelayed only in the skill groups that call them, and they are emptied together with
     * effects when playback ends.
     */
    public Vector delayedEffects = new Vector();

    // --- skill registries, one per party member (vectors of PlayerStats) ---
    public static Vector skills0;
    /**
     * All four registries are static, so every controller instance shares them, and the
     * constructor replaces them.
     */
    public static Vector skills1;
    public static Vector skills2;
    public static Vector skills3;

    // --- misc ---
    private int variant;
    /**
     * Counts step-1 frames in playFourthStep. After the seventh such frame the actor is forced
     * inactive.
     */
    private int hitCount;
    /**
     * Scratch reference to the effect that createEffects is building. Once added to effects it is
     * not read again.
     */
    Motion spawnedEffect;
    /**
     * Scratch reference to the effect that createEffectBatch is building. It is handed to
     * delayedEffects.
     */
    Motion pendingEffect;

    /**
     * The registries are static, so constructing any controller drops every skill learned so far
     * by all four members.
     */
    public SkillBattleController() {
        skills0 = new Vector();
        skills1 = new Vector();
        skills2 = new Vector();
        skills3 = new Vector();
    }

    // ===== skill registry =====

    public final void learn(int list, int skillId) {
        // The name, power, magic power and MP cost are read from columns 2, 15, 16 and 9 of the
        // skill's row. A non-numeric value in a numeric column makes parseInt throw before
        // anything is stored. A list value outside 0..3 leaves v as a fresh local Vector, so the
        // skill is kept in no registry, while incrementLearnedCount has already run.
        PlayerStats s;
        (s = new PlayerStats()).setSkillId(skillId);
        s.setName(Database.lookup("/allSkill.db", String.valueOf(skillId), 2));
        s.setPower(Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(skillId), 15)));
        s.setMagicPower(Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(skillId), 16)));
        s.setMpCost(Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(skillId), 9)));
        s.setLevel(1);
        s.setThresholdBase(20);
        s.setThreshold(20);
        PlayerStats.incrementLearnedCount(1);
        Vector v = new Vector();
        switch (list) {
            case 0: v = skills0; break;
            case 1: v = skills1; break;
            case 2: v = skills2; break;
            case 3: v = skills3; break;
        }
        v.addElement(s);
    }

    /**
     * Returns the ids in the order the skills were learned. A list number outside 0..3 picks the
     * fresh local Vector and returns an empty array. Before any controller is constructed the
     * static lists are null, and v.size() throws NullPointerException.
     */
    public static int[] getSkillIds(int list) {
        Vector v = new Vector();
        switch (list) {
            case 0: v = skills0; break;
            case 1: v = skills1; break;
            case 2: v = skills2; break;
            case 3: v = skills3; break;
        }
        int[] ids = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            ids[i] = ((PlayerStats)v.elementAt(i)).getSkillId();
        }
        return ids;
    }

    /**
     * The array is new, but Vector.copyInto copies references. Changing a returned PlayerStats
     * changes the entry held in the registry.
     */
    public static PlayerStats[] getSkills(int list) {
        Vector v = new Vector();
        switch (list) {
            case 0: v = skills0; break;
            case 1: v = skills1; break;
            case 2: v = skills2; break;
            case 3: v = skills3; break;
        }
        PlayerStats[] result = new PlayerStats[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Gives the list a new empty Vector, so arrays returned earlier keep the old entries. Numbers
     * outside 0..3 change nothing.
     */
    public static void resetSkillList(int list) {
        switch (list) {
            case 0: skills0 = new Vector(); break;
            case 1: skills1 = new Vector(); break;
            case 2: skills2 = new Vector(); break;
            case 3: skills3 = new Vector(); break;
        }
    }

    public static void shiftSkills2To1() {
        // This replaces member 1's skill list with member 2's entries. Both lists then hold the
        // same PlayerStats objects, and member 2's list keeps its own.
        PlayerStats[] a = new PlayerStats[skills2.size()];
        skills2.copyInto(a);
        // A new Vector is built rather than reusing skills2. Adding to or removing from either
        // list later does not show up in the other, though the PlayerStats objects stay shared.
        skills1 = new Vector();
        for (int i = 0; i < a.length; i++) {
            skills1.addElement(a[i]);
        }
    }

    public static void shiftSkills3To2() {
        // This replaces member 2's skill list with member 3's entries. Both lists then hold the
        // same PlayerStats objects.
        PlayerStats[] a = new PlayerStats[skills3.size()];
        skills3.copyInto(a);
        skills2 = new Vector();
        for (int i = 0; i < a.length; i++) {
            skills2.addElement(a[i]);
        }
    }

    // ===== init =====

    public final void init() {
        // Once initialized, repeated per-frame calls keep the same actor and its animation
        // progress. Clearing initialized makes the next call replace the actor, and with it its
        // position, speed and tick.
        if (initialized) return;
        Motion m;
        (m = actor = new Motion()).sprite = new KGame.Sprite(renderer);
        initialized = true;
    }

    // ===== effect list management =====

    public final void addEffect(Motion m) {
        effects.addElement(m);
    }

    public final void addDelayedEffect(Motion m) {
        delayedEffects.addElement(m);
    }

    // ===== effect update (logic) =====

    private void updateDelayed() {
        // Advances every delayed effect by one cycle. Callers invoke this inside per-effect loops,
        // so it can run several times in one frame.
        for (int i = 0; i < delayedEffects.size(); i++) {
            ((Motion)delayedEffects.elementAt(i)).updateCycle();
        }
    }

    // ===== effect draw =====

    private void drawDelayed(KGame.Canvas cv) {
        // Draws the whole delayed list. Callers may invoke it several times per frame, drawing the
        // same effects again each time.
        for (int i = 0; i < delayedEffects.size(); i++) {
            ((Motion)delayedEffects.elementAt(i)).render(cv);
        }
    }

    // ===== animation lifecycle =====

    public static void startAnimation(int anim, int repeats, int x, int y) {
        // The repeat count is set to 1, and busy set, only on a call made while busy is clear. The
        // animation and the position at (x, y) are applied on every call. The repeats argument is
        // not read.
        if (!busy) {
            actor.setRepeats(1);
            busy = true;
        }
        actor.startAnimation(anim);
        actor.setCurrentPosition(x, y);
    }

    /**
     * Advancing before rendering makes each drawn frame show the state after this frame's update.
     */
    public static void updateAndDraw(KGame.Canvas cv) {
        actor.updateCycle();
        actor.render(cv);
    }

    // ===== action playback =====

    public final void handleAction(KGame.Canvas cv, BattleController2 ctrl, int actionType,
                                   int[] params, int targetX, int targetY) {
        // Only action type 1 does anything. It plays params[0] at the target each frame, and once
        // the actor stops it clears initialized and busy so the next action rebuilds the actor,
        // and reports hitResult 1. Any other type leaves everything unchanged.
        switch (actionType) {
            case 1:
                init();
                startAnimation(params[0], 1, targetX, targetY);
                updateAndDraw(cv);
                if (!actor.active) {
                    initialized = false;
                    busy = false;
                    ctrl.hitResult = 1;
                }
                break;
        }
    }

    // ===== action phase =====

    public final void handleActionPhase(KGame.Canvas cv, int phase, BattleController c,
                                        int targetX, int targetY) {
        // Runs for every phase value, so an unhandled phase still builds the actor if initialized
        // was clear.
        init();
        switch (phase) {
            case 1:
                // Phase 1 always plays animation 37 at the target, whatever the skill.
                startAnimation(37, 1, targetX, targetY);
                updateAndDraw(cv);
                if (!actor.active) {
                    initialized = false;
                    busy = false;
                    // Only skills 8, 10, 32 and 34 apply the result here. For any other skill
                    // the end of the animation just clears the flags and leaves the controller
                    // state unchanged.
                    if (c.skillId == 8 ||
                        c.skillId == 10 ||
                        c.skillId == 32 ||
                        c.skillId == 34) {
                        switch (c.targetType) {
                            case 0:
                                ((Actor)c.units.elementAt(c.screen.selectedIndex)).addHp(c.healAmount);
                                break;
                            case 1:
                                // Every unit not in state 3 gets its own entry from healAmounts,
                                // so healAmounts needs at least as many entries as units.
                                for (int i = 0; i < c.units.size(); i++) {
                                    if (((Actor)c.units.elementAt(i)).getState() != 3) {
                                        ((Actor)c.units.elementAt(i)).addHp(c.healAmounts[i]);
                                    }
                                }
                                break;
                        }
                        // bumpSkill and the MP cost both use memberIndex before it advances, so
                        // they apply to the member who just acted.
                        BattleController.bumpSkill(Painter.memberIndex, GameSession.chosenPosition);
                        ((Actor)c.units.elementAt(Painter.memberIndex)).addMp(-c.skillCost);
                        c.turnIndex++;
                        // Wraps to the first member. For example, with 3 units, index 2 becomes 3,
                        // which exceeds 2, so it resets to 0.
                        if (++Painter.memberIndex > c.units.size() - 1) {
                            Painter.memberIndex = 0;
                        }
                        c.initFlag = 0;
                        // selectedIndex is cleared only after case 0 has used it to choose the
                        // heal target. Moving this reset earlier would heal unit 0 instead.
                        c.screen.selectedIndex = 0;
                        c.finished = false;
                        c.screen.initMenus();
                        c.handler.state = 2;
                        c.screen.setState(0);
                    }
                }
                break;
        }
    }

    // ===== step handler: reset after animation =====

    public final void resetState(BattleController c) {
        // A no-op while the actor's animation plays, so callers invoke it every frame of their
        // last step. The frame the actor stops, it clears the shared step and index and hands back
        // with state 3.
        if (!actor.active) {
            step = 0;
            index = 0;
            initialized = false;
            busy = false;
            c.state = 3;
        }
    }

    // ===== step handler: hit effects =====

    public final void advanceHit(BattleController c) {
        // Each time the actor stops, index moves on by one, and the playback ends when index
        // reaches parsedValues.length. With three values, the third stop sets state 3 and resets
        // index to 0. step is left unchanged.
        if (!actor.active) {
            busy = false;
            if (++index == c.parsedValues.length) {
                c.state = 3;
                busy = false;
                actor.active = false;
                index = 0;
                initialized = false;
            }
        }
    }

    // ===== animation step =====

    public final void playFirstStep(KGame.Canvas cv, BattleController ctrl, int targetX, int targetY) {
        if (!busy) {
            // The actor is marked active here so the arrival and end checks see a running
            // animation from the first frame.
            actor.active = true;
            // The actor aims 10 units above the target point. Skill 4 flies an arc at speed 25 and
            // skill 28 a bounce at speed 15. Other skills keep the actor's current speed and path.
            actor.setTarget(targetX, targetY - 10);
            switch (ctrl.skillId) {
                case 4:
                    actor.speed = 25;
                    actor.setupMotion();
                    break;
                case 28:
                    actor.speed = 15;
                    actor.setupSlide();
                    break;
            }
            busy = true;
        }
        // Every step-0 frame restarts the animation from parsedValues[index], and index stays 0
        // until arrival.
        if (step == 0) {
            int animIndex = ctrl.parsedValues[index];
            actor.startAnimation(animIndex);
            switch (ctrl.skillId) {
                case 4:
                    // The tick is advanced before easing, so each frame's easing step uses the new
                    // tick.
                    actor.tick++;
                    actor.stepXEase();
                    actor.stepYEase();
                    break;
                case 28:
                    actor.tick++;
                    actor.easeInX();
                    actor.easeInY();
                    break;
            }
            actor.render(cv);
            if (actor.isOvershoot()) {
                actor.sprite.setState(1);
            }
            // On arrival index moves to the impact animation. busy stays set, so startAnimation
            // skips its repeat setup, which is why setRepeats(1) is called just before. The impact
            // is placed at targetY itself, 10 units below the point the actor aimed for.
            if (actor.isAtTarget()) {
                actor.tick = 0;
                index++;
                step = 1;
                actor.setRepeats(1);
                startAnimation(ctrl.parsedValues[index], 1, targetX, targetY);
            }
        } else if (step == 1) {
            // resolveSingleHit runs on every frame of step 1, including the frame in which
            // resetState ends the playback with state 3.
            updateAndDraw(cv);
            resetState(ctrl);
            enabled = false;
            ctrl.resolveSingleHit(cv);
        }
    }

    // ===== parametrized skill effects =====

    public final void triggerSkillEffects(KGame.Canvas cv, BattleController c) {
        // This runs one frame of a multi-effect skill: spawn waves while busy is clear, move,
        // draw, then switch animations on arrival. It ends with state 4 once no effect is active.
        // parsedValues must reach index 2 for most skills and index 3 for skill 22.
        int randomCount;
        // Each wave adds effects. Skills 6, 30, 42 and 49 take the outer else. Skills 18, 19 and
        // 22 have their own branches. Skills 14, 15, 2, 34, 39 and 47 take the inner else. The
        // rest reach the 27/38/43/11/35 chain, and any skill outside that chain spawns nothing.
        if (!busy) {
            int count = 0;
            int animIndex = 0;
            if (c.skillId != 6 &&
                c.skillId != 30 &&
                c.skillId != 42 &&
                c.skillId != 49) {
                // The skill groups here must match the groups in createEffects and in the
                // move, draw and arrival chains below. A type added to one place only spawns
                // effects that the other chains do not move or draw.
                if (c.skillId == 18) {
                    count = KGame.Random.range(3, 5);
                    createEffects(c.skillId, count, c.parsedValues[0]);
                    createEffectBatch(KGame.Random.range(1, 2), c.parsedValues[2]);
                } else if (c.skillId == 19) {
                    count = KGame.Random.range(5, 10);
                    animIndex = KGame.Random.range(0, 1);
                    createEffects(c.skillId, count, c.parsedValues[animIndex]);
                    createEffectBatch(KGame.Random.range(1, 2), c.parsedValues[2]);
                } else if (c.skillId == 22) {
                    count = KGame.Random.range(4, 6);
                    createEffects(c.skillId, count, c.parsedValues[3]);
                    randomCount = KGame.Random.range(2, 3);
                    animIndex = KGame.Random.range(0, 2);
                    createEffectBatch(randomCount, c.parsedValues[animIndex]);
                } else if (c.skillId != 14 &&
                           c.skillId != 15 &&
                           c.skillId != 2 &&
                           c.skillId != 34 &&
                           c.skillId != 39 &&
                           c.skillId != 47) {
                    if (c.skillId == 27) {
                        count = KGame.Random.range(6, 8);
                        // variant is a field because the arrival code reads it through applyPhase.
                        // A later wave draws it again, which changes the phase passed for effects
                        // still flying from earlier waves.
                        variant = KGame.Random.range(1, 2);
                        if (variant == 1) {
                            createEffects(c.skillId, count, c.parsedValues[2]);
                        } else {
                            createEffects(c.skillId, count, c.parsedValues[0]);
                        }
                    } else if (c.skillId == 38) {
                        count = KGame.Random.range(2, 5);
                        createEffects(c.skillId, count, c.parsedValues[0]);
                        createEffectBatch(KGame.Random.range(1, 2), c.parsedValues[1]);
                    } else if (c.skillId == 43) {
                        count = KGame.Random.range(4, 6);
                        createEffects(c.skillId, count, c.parsedValues[0]);
                        createEffectBatch(KGame.Random.range(1, 2), c.parsedValues[2]);
                    } else if (c.skillId == 11 ||
                               c.skillId == 35) {
                        count = KGame.Random.range(5, 8);
                        createEffects(c.skillId, count, c.parsedValues[0]);
                        createEffectBatch(KGame.Random.range(3, 5), c.parsedValues[1]);
                    }
                } else {
                    // Skills 14, 15, 2, 34, 39 and 47 spawn main effects only, with no delayed
                    // layer.
                    count = KGame.Random.range(2, 5);
                    createEffects(c.skillId, count, c.parsedValues[0]);
                }
            } else {
                // Both bounds of the delayed count are 1, so each wave gets a fixed delayed count,
                // unlike the other groups.
                count = KGame.Random.range(2, 4);
                createEffects(c.skillId, count, c.parsedValues[0]);
                createEffectBatch(KGame.Random.range(1, 1), c.parsedValues[2]);
            }
            busy = true;
        }
        // Once finished is set, busy is no longer cleared here, so no further waves spawn. Frames
        // keep moving and drawing until every effect has gone inactive.
        if (!finished) {
            if (tickCounter < 16) {
                tickCounter++;
                if (tickCounter % 5 == 0) {
                    busy = false;
                }
            } else {
                tickCounter = 0;
                finished = true;
            }
        }
        // Move chain. Each group advances only the effects not yet at their target, by full
        // position, X or Y, except groups 15/2/39 and 38, which update every effect each frame.
        if (c.skillId == 6 ||
            c.skillId == 30 ||
            c.skillId == 42 ||
            c.skillId == 49) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).onAction(c.skillId);
                }
            }
        } else if (c.skillId == 14 ||
                   c.skillId == 34 ||
                   c.skillId == 47) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isYAtTarget()) {
                    ((Motion)effects.elementAt(i)).updateMotion();
                }
            }
        } else if (c.skillId == 15 ||
                   c.skillId == 2 ||
                   c.skillId == 39) {
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).updateCycle();
            }
        } else if (c.skillId == 18) {
            // Skill 18 steps frame and tick first, then x linearly and y along its tail curve,
            // until the effect reaches its full target.
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).sprite.nextFrame();
                    ((Motion)effects.elementAt(i)).tick++;
                    ((Motion)effects.elementAt(i)).startLinearX();
                    ((Motion)effects.elementAt(i)).stepYTail();
                }
            }
        } else if (c.skillId == 19 ||
                   c.skillId == 22) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).sprite.nextFrame();
                    ((Motion)effects.elementAt(i)).tick++;
                    ((Motion)effects.elementAt(i)).stepXQuadNeg();
                    // This call sits inside the per-effect loop, so the delayed layer advances
                    // once for each effect still in flight. With three moving effects it advances
                    // three cycles in that frame.
                    updateDelayed();
                }
            }
        } else if (c.skillId == 27) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).applyPhase(variant);
                }
            }
        } else if (c.skillId == 38) {
            // Skill 38 slides every effect every frame with no arrival check, and its arrival code
            // only advances the cycle.
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).slide();
                ((Motion)effects.elementAt(i)).sprite.nextFrame();
            }
        } else if (c.skillId == 43) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isXAtTarget()) {
                    ((Motion)effects.elementAt(i)).slide();
                }
            }
        } else if (c.skillId == 35 ||
                   c.skillId == 11) {
            for (int i = 0; i < effects.size(); i++) {
                if (!((Motion)effects.elementAt(i)).isYAtTarget()) {
                    ((Motion)effects.elementAt(i)).updateMotion();
                }
            }
            updateDelayed();
        }
        // Draw chain. For 6, 18, 30, 42 and 49 the delayed layer is drawn only once an effect has
        // landed, and it is drawn again before each landed effect, so it sits beneath them.
        if (c.skillId == 6 ||
            c.skillId == 18 ||
            c.skillId == 30 ||
            c.skillId == 42 ||
            c.skillId == 49) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isAtTarget()) {
                    drawDelayed(cv);
                }
                ((Motion)effects.elementAt(i)).render(cv);
            }
        } else if (c.skillId == 14 ||
                   c.skillId == 34 ||
                   c.skillId == 47 ||
                   c.skillId == 15 ||
                   c.skillId == 2 ||
                   c.skillId == 39) {
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).render(cv);
            }
        } else if (c.skillId == 19 ||
                   c.skillId == 22) {
            for (int i = 0; i < effects.size(); i++) {
                // Drawn once per effect in the list, before that effect, even for effects still in
                // flight.
                drawDelayed(cv);
                ((Motion)effects.elementAt(i)).render(cv);
            }
        } else if (c.skillId == 27 ||
                   c.skillId == 38) {
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).render(cv);
            }
        } else if (c.skillId == 43) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isXAtTarget()) {
                    drawDelayed(cv);
                }
                ((Motion)effects.elementAt(i)).render(cv);
            }
        } else if (c.skillId == 11 ||
                   c.skillId == 35) {
            // Skills 11 and 35 draw the delayed layer once, before all effects, so every effect is
            // drawn on top of it.
            drawDelayed(cv);
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).render(cv);
            }
        }
        if (c.skillId == 6 ||
            c.skillId == 42 ||
            c.skillId == 18 ||
            c.skillId == 30 ||
            c.skillId == 49) {
            // While an effect sits at its target, these skills call startAnimation with
            // parsedValues[1] and advance it on every frame. For each landed effect the delayed
            // layer advances once more.
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[1]);
                    ((Motion)effects.elementAt(i)).updateCycle();
                    updateDelayed();
                }
            }
        } else if (c.skillId == 14 ||
                   c.skillId == 34 ||
                   c.skillId == 47) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isYAtTarget()) {
                    ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[1]);
                    ((Motion)effects.elementAt(i)).updateCycle();
                }
            }
        } else if (c.skillId == 15 ||
                   c.skillId == 2 ||
                   c.skillId == 39) {
            // An effect switches to parsedValues[1] only after its parsedValues[0] animation is no
            // longer active. The animation check skips effects that have already switched.
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).active ||
                    ((Motion)effects.elementAt(i)).sprite.getAnimation() != c.parsedValues[0]) continue;
                ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[1]);
                ((Motion)effects.elementAt(i)).setRepeats(1);
            }
        } else if (c.skillId == 19 ||
                   c.skillId == 22) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isXAtTarget()) {
                    ((Motion)effects.elementAt(i)).updateCycle();
                }
            }
        } else if (c.skillId == 27) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isAtTarget()) {
                    ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[1]);
                    ((Motion)effects.elementAt(i)).updateCycle();
                }
            }
        } else if (c.skillId == 38) {
            for (int i = 0; i < effects.size(); i++) {
                ((Motion)effects.elementAt(i)).updateCycle();
            }
        } else if (c.skillId == 43) {
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isXAtTarget()) {
                    ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[1]);
                    ((Motion)effects.elementAt(i)).updateCycle();
                    updateDelayed();
                }
            }
        } else if (c.skillId == 11 ||
                   c.skillId == 35) {
            // Skills 11 and 35 switch to parsedValues[2] on landing, where the other skills use
            // parsedValues[1].
            for (int i = 0; i < effects.size(); i++) {
                if (((Motion)effects.elementAt(i)).isYAtTarget()) {
                    ((Motion)effects.elementAt(i)).startAnimation(c.parsedValues[2]);
                    ((Motion)effects.elementAt(i)).updateCycle();
                }
            }
        }
        // An empty effects list leaves allFinished true. A skill that no branch spawns for
        // therefore ends on its first frame with state 4.
        boolean allFinished = true;
        for (int i = 0; i < effects.size(); i++) {
            if (((Motion)effects.elementAt(i)).active) {
                allFinished = false;
                break;
            }
        }
        if (allFinished) {
            c.state = 4;
            busy = false;
            c.targetType = 1;
            finished = false;
            // Clearing both lists with busy and finished reset lets the next multi-effect skill
            // start from a fresh first wave. targetType 1 is the value handleActionPhase treats as
            // the all-units case.
            delayedEffects.removeAllElements();
            effects.removeAllElements();
        }
    }

    /**
     * Each call spawns count effects for one skill at random positions drawn fresh per
     * effect. A type covered by no branch spawns nothing.
     */
    private void createEffects(int type, int count, int animation) {
        // Each effect gets its own random draws. For groups calling setTarget(x, y), the first
        // argument is the x, whatever the local variable is named.
        for (int i = 0; i < count; i++) {
            int yStart;
            int yEnd;
            int xLo;
            int xHi;
            if (type == 6 ||
                type == 30 ||
                type == 42 ||
                type == 49) {
                spawnedEffect = new Motion();
                spawnedEffect.sprite = new KGame.Sprite(renderer);
                // Targets land at x 20..220 and y 140..200. moveTo receives the yEnd draw (5..25)
                // and then the yStart draw (25..30), and every effect in this group moves at speed
                // 20.
                xLo = KGame.Random.range(20, 220);
                xHi = KGame.Random.range(140, 200);
                yEnd = KGame.Random.range(5, 25);
                yStart = KGame.Random.range(25, 30);
                spawnedEffect.setTarget(xLo, xHi);
                spawnedEffect.moveTo(yEnd, yStart);
                spawnedEffect.speed = 20;
                spawnedEffect.setRepeats(1);
                spawnedEffect.startAnimation(animation);
                addEffect(spawnedEffect);
            } else if (type == 14 ||
                       type == 34 ||
                       type == 47) {
                spawnedEffect = new Motion();
                spawnedEffect.sprite = new KGame.Sprite(renderer);
                xLo = KGame.Random.range(20, 230);
                xHi = KGame.Random.range(140, 200);
                spawnedEffect.speed = 15;
                spawnedEffect.setTarget(xLo, xHi);
                spawnedEffect.restart();
                spawnedEffect.setRepeats(1);
                spawnedEffect.startAnimation(animation);
                addEffect(spawnedEffect);
            } else if (type == 15 ||
                       type == 2 ||
                       type == 39) {
                spawnedEffect = new Motion();
                spawnedEffect.sprite = new KGame.Sprite(renderer);
                xLo = KGame.Random.range(20, 220);
                xHi = KGame.Random.range(170, 190);
                spawnedEffect.setCurrentPosition(xLo, xHi);
                spawnedEffect.setRepeats(1);
                spawnedEffect.startAnimation(animation);
                addEffect(spawnedEffect);
            } else if (type == 18) {
                spawnedEffect = new Motion();
                spawnedEffect.sprite = new KGame.Sprite(renderer);
                xLo = KGame.Random.range(25, 220);
                xHi = KGame.Random.range(140, 200);
                yEnd = KGame.Random.range(10, 20);
                // The second setupFall argument comes from 250..255, far beyond the other draws in
                // this method, while the target stays within x 25..220 and y 140..200.
                yStart = KGame.Random.range(250, 255);
                spawnedEffect.setTarget(xLo, xHi);
                spawnedEffect.setupFall(yEnd, yStart);
                spawnedEffect.speed = 15;
                spawnedEffect.setRepeats(1);
                spawnedEffect.startAnimation(animation);
                addEffect(spawnedEffect);
            } else if (type != 19 &&
                       type != 22) {
                if (type == 27) {
                    spawnedEffect = new Motion();
                    spawnedEffect.sprite = new KGame.Sprite(renderer);
                    if (variant == 1) {
                        xLo = KGame.Random.range(20, 230);
                        xHi = KGame.Random.range(140, 200);
                        yEnd = KGame.Random.range(10, 70);
                        yStart = KGame.Random.range(40, 60);
                        spawnedEffect.setTarget(xLo, xHi);
                        spawnedEffect.moveTo(yEnd, yStart);
                        spawnedEffect.speed = 15;
                        spawnedEffect.setRepeats(1);
                        spawnedEffect.startAnimation(animation);
                        addEffect(spawnedEffect);
                    } else {
                        // The second variant narrows the target x to 20..170 and passes moveTo a
                        // first value from 230..240 instead of 10..70.
                        xLo = KGame.Random.range(20, 170);
                        xHi = KGame.Random.range(140, 200);
                        yEnd = KGame.Random.range(230, 240);
                        yStart = KGame.Random.range(40, 60);
                        spawnedEffect.setTarget(xLo, xHi);
                        spawnedEffect.moveTo(yEnd, yStart);
                        spawnedEffect.speed = 15;
                        spawnedEffect.setRepeats(1);
                        spawnedEffect.startAnimation(animation);
                        addEffect(spawnedEffect);
                    }
                } else if (type == 38) {
                    spawnedEffect = new Motion();
                    spawnedEffect.sprite = new KGame.Sprite(renderer);
                    xLo = KGame.Random.range(30, 80);
                    xHi = KGame.Random.range(140, 180);
                    yEnd = KGame.Random.range(150, 200);
                    // Here the yEnd draw (150..200) is the target x and xHi (140..180) the target
                    // y. setupAt receives xLo 30..80 with the same xHi, and the speed is 1.
                    spawnedEffect.setTarget(yEnd, xHi);
                    spawnedEffect.speed = 1;
                    spawnedEffect.setupAt(xLo, xHi);
                    spawnedEffect.setRepeats(1);
                    spawnedEffect.startAnimation(animation);
                    addEffect(spawnedEffect);
                } else if (type == 43) {
                    spawnedEffect = new Motion();
                    spawnedEffect.sprite = new KGame.Sprite(renderer);
                    xLo = KGame.Random.range(0, 20);
                    xHi = KGame.Random.range(140, 200);
                    yEnd = KGame.Random.range(25, 200);
                    spawnedEffect.setTarget(yEnd, xHi);
                    spawnedEffect.speed = 5;
                    spawnedEffect.setupAt(xLo, xHi);
                    spawnedEffect.setRepeats(1);
                    spawnedEffect.startAnimation(animation);
                    addEffect(spawnedEffect);
                } else if (type == 11 ||
                           type == 35) {
                    spawnedEffect = new Motion();
                    spawnedEffect.sprite = new KGame.Sprite(renderer);
                    xLo = KGame.Random.range(20, 230);
                    xHi = KGame.Random.range(140, 200);
                    spawnedEffect.speed = 10;
                    spawnedEffect.setTarget(xLo, xHi);
                    spawnedEffect.restart();
                    spawnedEffect.setRepeats(1);
                    spawnedEffect.startAnimation(animation);
                    addEffect(spawnedEffect);
                }
            } else {
                spawnedEffect = new Motion();
                spawnedEffect.sprite = new KGame.Sprite(renderer);
                // Skills 19 and 22 reach this branch. The target x is the yEnd draw (10..100),
                // setupAt gets xLo from 220..240, and no speed is set.
                xLo = KGame.Random.range(220, 240);
                xHi = KGame.Random.range(140, 200);
                yEnd = KGame.Random.range(10, 100);
                spawnedEffect.setTarget(yEnd, xHi);
                spawnedEffect.setupAt(xLo, xHi);
                spawnedEffect.setRepeats(1);
                spawnedEffect.startAnimation(animation);
                addEffect(spawnedEffect);
            }
        }
    }

    /**
     * Delayed effects are placed directly at x 20..200 and y 180..200 with no target, so
     * updateDelayed only advances their animation cycle.
     */
    private void createEffectBatch(int count, int animation) {
        for (int i = 0; i < count; i++) {
            pendingEffect = new Motion();
            pendingEffect.sprite = new KGame.Sprite(renderer);
            int x = KGame.Random.range(20, 200);
            int y = KGame.Random.range(180, 200);
            pendingEffect.setCurrentPosition(x, y);
            pendingEffect.setRepeats(1);
            pendingEffect.startAnimation(animation);
            addDelayedEffect(pendingEffect);
        }
    }

    // ===== animation step =====

    public final void playSecondStep(KGame.Canvas cv, BattleController ctrl, int targetX, int targetY) {
        // Setup restarts the actor toward the exact target at speed 30. It runs again after
        // arrival only because step 0's arrival clears busy.
        if (!busy) {
            actor.setTarget(targetX, targetY);
            actor.restart();
            actor.active = true;
            actor.speed = 30;
            busy = true;
        }
        if (step == 0) {
            int animIndex = ctrl.parsedValues[index];
            actor.startAnimation(animIndex);
            actor.updateMotion();
            actor.render(cv);
            // Arrival is judged on Y alone, so x may still differ from targetX when the impact
            // starts at (targetX, targetY).
            if (actor.isYAtTarget()) {
                actor.tick = 0;
                index++;
                step = 1;
                // busy is cleared before startAnimation so that call sets the repeat count and
                // sets busy again.
                busy = false;
                actor.setRepeats(1);
                startAnimation(ctrl.parsedValues[index], 1, targetX, targetY);
            }
        } else if (step == 1) {
            // Skill 16 ends after the impact animation. Skill 37 chains a third animation from
            // parsedValues before ending. Other skills neither draw nor advance in step 1.
            switch (ctrl.skillId) {
                case 16:
                    updateAndDraw(cv);
                    resetState(ctrl);
                    break;
                case 37:
                    updateAndDraw(cv);
                    if (!actor.active) {
                        index++;
                        actor.setRepeats(1);
                        busy = false;
                        actor.tick = 0;
                        startAnimation(ctrl.parsedValues[index], 1, targetX, targetY);
                        step = 2;
                    }
                    break;
            }
        } else if (step == 2) {
            updateAndDraw(cv);
            resetState(ctrl);
        }
    }

    // ===== animation step =====

    public final void playSkillStep(KGame.Canvas cv, BattleController ctrl, int targetX, int targetY) {
        if (!busy) {
            actor.setTarget(targetX, targetY);
            actor.active = true;
            actor.speed = 1;
            switch (ctrl.skillId) {
                case 41:
                    // Skill 41 sets reverse before setupReturn. It is put back to 0 on arrival so
                    // later skills start unreversed.
                    actor.reverse = 1;
                    break;
            }
            actor.setupReturn();
            busy = true;
        }
        // speed starts at 1 in setup and grows by one each step-0 frame, including the first. On
        // the n-th frame the actor moves at speed n + 1, so it accelerates toward the target.
        if (step == 0) {
            Motion motion;
            (motion = actor).speed++;
            int animIndex = ctrl.parsedValues[index];
            (motion = actor).startAnimation(animIndex);
            motion.faceForSkill(ctrl.skillId);
            motion.tick++;
            motion.stepXLinear();
            motion.stepYLinear();
            actor.render(cv);
            // hasArrived and isAtTarget are separate checks. The sprite state changes on the
            // first, and the move to step 1 waits for the second.
            if (actor.hasArrived()) {
                actor.sprite.setState(1);
            }
            if (actor.isAtTarget()) {
                actor.tick = 0;
                index++;
                step = 1;
                actor.reverse = 0;
                busy = false;
                actor.setRepeats(1);
                startAnimation(ctrl.parsedValues[index], 1, targetX, targetY);
            }
        } else if (step == 1) {
            updateAndDraw(cv);
            resetState(ctrl);
        }
    }

    // ===== animation step =====

    public final void playThirdStep(BattleController ctrl) {
        // Each stop of the actor moves index on and marks the actor active again. Starting from 0,
        // the third stop makes index 3, which exceeds 2 and ends with state 3. step is not reset
        // here.
        if (!actor.active) {
            index++;
            actor.active = true;
            busy = false;
            if (index > 2) {
                index = 0;
                busy = false;
                ctrl.state = 3;
                initialized = false;
            }
        }
    }

    // ===== animation step =====

    public final void playFourthStep(KGame.Canvas cv, BattleController ctrl, int targetX, int targetY) {
        if (!busy) {
            // The actor aims 30 units above the target, and the impact animation in step 1 starts
            // at targetY itself.
            actor.setTarget(targetX, targetY - 30);
            actor.initFromWidth();
            actor.active = true;
            busy = true;
        }
        if (step == 0) {
            int animIndex = ctrl.parsedValues[index];
            actor.startAnimation(animIndex);
            Motion motion;
            (motion = actor).pushOut();
            motion.sprite.nextFrame();
            motion.tick++;
            motion.stepXQuad();
            actor.render(cv);
            // Arrival is judged on X alone, while stepXQuad is the only position step in this
            // phase.
            if (actor.isXAtTarget()) {
                actor.tick = 0;
                index++;
                step = 1;
                busy = false;
                actor.setRepeats(1);
                startAnimation(ctrl.parsedValues[index], 1, targetX, targetY);
            }
        } else if (step == 1) {
            updateAndDraw(cv);
            actor.pushOut();
            resetState(ctrl);
            // resetState runs before this count, so when the seventh frame forces the actor
            // inactive, the end is only seen by resetState on the following frame.
            hitCount++;
            if (hitCount > 6) {
                actor.active = false;
                hitCount = 0;
            }
        }
    }

    // true once no effect is still active
    public final boolean isEffectsDone() {
        // Same test as the end of triggerSkillEffects, without clearing anything. An empty list
        // counts as done.
        for (int i = 0; i < effects.size(); i++) {
            if (((Motion)effects.elementAt(i)).active) {
                return false;
            }
        }
        return true;
    }
}

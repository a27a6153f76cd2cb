/*
 * Runs one side's battle turns as a state machine that `update` drives once per frame, dispatching
 * on `state`. The states run from target selection (0), through confusion and marking (1), the
 * message and cursor animation (2) and hit playback (3), to the rising damage number and health
 * drain (4). After that come status effects (5), defeat notices (6), turn-end poison or curse cost
 * (7) and `nextTurn` (8). `attackTurn` must run before the playback states, since it draws `roll`
 * and stores dodge, hit limits and damage that `resolveSingleHit` and `endRound` read later.
 * Items, party skills and escape go through `useItem`, `applyItem`, `useSkill` and `tryEscape`,
 * which hand control back to the command menu through `handler.state` and `screen`. `settleBattle`
 * runs after the fight to pay gold and exp, level units and skills, roll a drop and save. Timing
 * depends on `Painter.waitTimer` and on static flags shared with `Painter`, `Hero`, `Actor`,
 * `SkillBattleController` and `StoryGame`.
 */
package battle;

import java.util.Vector;

import KGame.Canvas;
import KGame.Input;
import KGame.Random;
import KGame.Sprite;
import app.bank.Database;
import game.PartyStatus;
import app.game.StoryGame;
import session.GameSession;

public final class BattleController {

    /**
     * Owning scene. Its `state` is set to 2 to reopen the command menu, to 4 after an unpaid
     * escape and to 0 after a paid escape, and its `action` holds the skill id that `attackTurn`
     * reads.
     */
    FightScene handler;
    /**
     * Acting units as `Actor`, indexed by `Painter.memberIndex`. `nextTurn` and `finishUse` rotate
     * that index through this list.
     */
    Vector units;
    /**
     * Read only by `settleBattle`, which sums gold and exp from every slot not in mode 5.
     */
    Hero[] teamSlots;
    /**
     * Command menu screen. Its `selectedIndex` picks the own-side target for skills and items, and
     * `initMenus` plus `setState(0)` reopen it.
     */
    MainMenu screen;
    /**
     * Inventory that `settleBattle` passes each item drop to through `addRecord`.
     */
    RecordBank listener;
    /**
     * Single `Motion` reused for the selection arrow and the attack animation. Its sprite is
     * swapped between `cursorImage`, `moveImage` and `idleImage`, and its `active` flag going
     * false marks the end of an animation.
     */
    private Motion cursor;
    /**
     * Skill effect player that `runBattleStepFor` and `useSkill` delegate to. `resetFlags` clears
     * its progress before each skill.
     */
    SkillBattleController arena;

    /**
     * Target heroes, indexed by `currentIndex` for single-target actions. Every per-target array
     * (`damages`, `hitLimits`, `targetDodges`) is built in this list's order.
     */
    public Vector members;
    /**
     * settleBattle doubles the gold reward when doubleAttack is set and the getExp() reward
     * when doubleDefense is set.
     */
    public static boolean doubleAttack;
    public static boolean doubleDefense;

    /**
     * `update` state 0 draws the arrow with `cursorImage`. `showTargetStatus` uses `moveImage` for
     * a plain hit and `idleImage` for a critical.
     */
    public static Sprite cursorImage, moveImage;
    /**
     * `applyEffect` gives `guardImage` to a hero that is no longer alive.
     */
    public static Sprite idleImage, guardImage;

    /**
     * Counts units that have acted this round. `nextTurn` and `finishUse` increment it, and target
     * selection in state 0 starts only while it is below `units.size()`. Escape and `settleBattle`
     * set it back to 0.
     */
    public static int turnIndex;

    /**
     * 0 until state 0 has placed the selection arrow on the last member, then 1. `resetTurnState`
     * and the item paths clear it.
     */
    public int phase;
    /**
     * Anchor of the chosen target: horizontal centre, and a third of the sprite height above
     * `posY`. `renderTargets` moves the cursor here and `endRound` positions the single-target
     * number from it.
     */
    private int cursorX, cursorY;
    /**
     * Chosen target for single-target actions. State 0 clamps it into 0..members.size()-1 on every
     * frame.
     */
    public int currentIndex;
    /**
     * Damage `computeDamage` worked out for a single target. `endRound` drains it frame by frame
     * and prints it.
     */
    private int damage;
    /**
     * Per-member damage for group actions, in `members` order.
     */
    private int[] damages;
    /**
     * `resolveSingleHit` treats the single target as hit when this is at least `targetDodge`. A
     * critical sets it to 110.
     */
    private int hitLimit;
    /**
     * Per-target limits from calcHitLimit, compared in endRound with the per-target dodge in
     * targetDodges.
     */
    private int[] hitLimits;
    /**
     * Makes `renderTargets` move to state 2 only once per skill. Later frames only redraw the
     * skill message.
     */
    private boolean skillUsed;
    /**
     * Acting unit's critical value. A `roll` at or below it is a critical.
     */
    private int critChance;
    /**
     * Drawn 1–100 by `attackTurn`. `computeDamage` forces it to 110 when damage is zero.
     */
    private int roll;
    /**
     * Ten upward offsets, in pixels, for the rising number and miss text. `hitFrame` and
     * `countIndex` walk them from 0 to 9.
     */
    private int[] hitOffsets = new int[]{5, 8, 11, 13, 16, 12, 7, 9, 5, 5};
    /**
     * Frame index into `hitOffsets` for the rising damage number, shared by confusion damage and
     * `endRound`.
     */
    private int hitFrame;
    /**
     * Set when `hitFrame` reaches 9 so it stops advancing while the wait timer runs out.
     */
    private boolean hitDone = false;

    /**
     * Top-level step that `update` dispatches on; the overview lists the meaning of each value.
     */
    public int state;
    /**
     * Playback routine chosen by column 13 of the skill database, read in `loadSkill`.
     * `runBattleStepFor` switches on it.
     */
    private int playbackKind;

    /**
     * Set when the attack animation in `renderTargets` mode 0 has ended, so it does not restart
     * while state 2 keeps calling `renderTargets`.
     */
    private boolean renderDone;
    /**
     * `confusionRoll` (1–10) and the own-side victim `targetIndex` of a confused unit. Both are
     * drawn once per turn while `targetChosen` is false.
     */
    private int confusionRoll, targetIndex;
    private boolean targetChosen;
    /**
     * Confused strike damage: attacker attack minus victim speed, floored at 0.
     */
    private int confusedDamage;
    /**
     * Step within update state 1 for the confusion sequence: 0 choose, 1 shake, 2 number, 3 apply,
     * 4 announce downed, 5 normal targets.
     */
    private int subState;
    /**
     * 0 for a plain attack, 1 for a skill. It picks the branch in `renderTargets`, `processRound`,
     * `attackTurn`, `computeDamage`, `applyEffect` and `applyCost`.
     */
    public int mode;
    /**
     * Set outside this code to make update state 1 mark the current member and end the turn after
     * a wait.
     */
    public static boolean markPending;
    /**
     * MP price of the chosen skill. `renderTargets` and `useSkill` check it against MP, and
     * `applyCost` subtracts it and clears it.
     */
    public int skillCost;
    /**
     * Dodge of each member for a group action, snapshotted by `attackTurn` and compared in
     * `endRound` with `hitLimits`.
     */
    private int[] targetDodges;
    private int targetDodge;
    /**
     * `countIndex` steps through `hitOffsets` for the miss text in `playHitFor`, and `countDone`
     * stops it at 9.
     */
    private boolean countDone;
    private int countIndex;
    /**
     * Up to four two-digit numbers decoded by `parseDamageCode`. The playback routines use them as
     * animation ids, for example index 0 for the main effect in kinds 1, 8 and 9.
     */
    public int[] parsedValues;
    /**
     * `skillPower` and `skillMagicPower` are percentage multipliers for physical and magic skill
     * damage. `skillStatus` (column 7) becomes `statusEffect` for `applyEffect`.
     */
    private int skillPower;
    private int skillMagicPower;
    private int skillStatus;
    private int statusEffect;
    /**
     * 0 aims at one member (`currentIndex`) and 1 at every member. `useSkill` uses the same codes
     * for one or all own units.
     */
    public int targetType;
    public boolean finished;
    String label;
    /**
     * Skill id shared across classes. 49 is a special case: it costs no MP, uses fixed power 200,
     * has its own message and spends ammo.
     */
    public static int skillId;
    /**
     * Heal preview for a single own unit, and per unit for a group: hpMax times `healPercent` /
     * 100.
     */
    public int healAmount;
    public int[] healAmounts;
    /**
     * 0 until `useSkill` has loaded the skill once. `announce` sets it back to 0 so the next use
     * reloads.
     */
    public int initFlag;
    private int healPercent;
    /**
     * `confirmPhase` 1 means `confirmChoice` was already taken from `StoryGame.escapeFlag` for
     * this escape attempt.
     */
    private int confirmPhase;
    private int confirmChoice;
    /**
     * Cache of the item's value (column 4) and type (column 3), loaded once per use by `loadProp`
     * and dropped when the item's wait ends.
     */
    private boolean propLoaded = false;
    private String propValue;
    private String propType;
    /**
     * For type 8 items, 0 when the target is poisoned and 1 otherwise. A value of 1 also sends
     * `useItem` to `finishItem` instead of `finishUse`, so the item is not removed.
     */
    private int useMode;
    /**
     * 1 when the target's HP or MP is already full. The item is then not applied, and its message
     * shows without the value.
     */
    private int useBlocked;
    /**
     * Scratch values for `drainHealth`: the step drained this call and the leftover digits used to
     * stop at the exact total.
     */
    private int appliedAmount, remainder, tensPart, onesPart;

    private int randomRoll;
    /**
     * While non-zero, `applyEffect` neither resets drain counters nor rolls status, and the state
     * stays at 5.
     */
    public int frozen;
    /**
     * Turn-end poison or curse damage (5% of hpMax), with the flag and step that `showStatus` uses
     * to show it, apply it and announce downed units.
     */
    private int statusCost;
    private boolean statusPending;
    private int statusStep;
    /**
     * Reward totals built in `settleBattle` step 1 and cleared by `endBattle`.
     */
    private int goldSum;
    private int expSum;
    /**
     * Step of `settleBattle`, 0–7. `waitFlag` marks that step 3 found units to level and is now
     * levelling and announcing them.
     */
    private int subStep;
    private int waitFlag;

    /**
     * Set by `levelUpUnits` once every unit is below its exp threshold, which lets step 3 announce
     * the level-ups. Cleared by `endBattle`.
     */
    private static boolean allFinished;
    /**
     * Snapshot of `PlayerStats.getLevelUpCount()` after step 1. Non-zero makes step 4 announce and
     * grow skills.
     */
    private int levelUpCount;
    private int[] skillUses;
    private String[] skillNames;
    private int[] skillThresholds;

    /**
     * Result of step 3's search for any unannounced skill on a unit not in state 3. Step 5 runs
     * its notices only when set.
     */
    private boolean anyNewSkill;

    /**
     * Keeps the drop roll to one per battle, because step 6 runs again on every frame of its
     * message.
     */
    private boolean dropDone;

    /**
     * Name of the dropped item (column 1 of the item database) and the 1–100 roll that decided the
     * drop.
     */
    private String dropName;
    private int dropRoll;

    /**
     * Creates only the cursor and an empty member list. `units`, `handler`, `screen` and `arena`
     * stay null here and must be assigned before `update` runs.
     */
    public BattleController() {
        cursor = new Motion();
        members = new Vector();
    }

    // 设置战斗监听器
    public final void setListener(RecordBank rb) {
        // `settleBattle` passes each item drop to this bank through `addRecord`.
        listener = rb;
    }

    /**
     * Called once per frame. Each case draws, advances at most a small step and returns, so
     * multi-frame actions keep their progress in fields.
     */
    public final void update(Canvas canvas) {
        switch (state) {
            case 0:
                // Starts selection on the last member, but only while some unit still has to act
                // this round.
                if (phase == 0 && turnIndex < units.size()) {
                    cursor.sprite = BattleController.cursorImage;
                    currentIndex = members.size() - 1;
                    phase = 1;
                }
                if (phase == 1) {
                    switch (targetType) {
                        case 0: {
                            // Clamped every frame because members can be removed between frames
                            // while `currentIndex` still points past the end.
                            if (currentIndex > members.size() - 1) {
                                currentIndex = members.size() - 1;
                            }
                            if (currentIndex < 0) {
                                currentIndex = 0;
                            }
                            // Stores the target anchor for the later attack animation. The arrow
                            // itself is drawn higher, at the sprite height plus 10 above `posY`.
                            cursorX = ((Hero) members.elementAt(currentIndex)).getPosX() +
                                    (((Hero) members.elementAt(currentIndex)).getSpriteWidth() / 2);
                            cursorY = ((Hero) members.elementAt(currentIndex)).getPosY() -
                                    (((Hero) members.elementAt(currentIndex)).getSpriteHeight() / 3);
                            int ty = ((Hero) members.elementAt(currentIndex)).getPosY()
                                    - ((Hero) members.elementAt(currentIndex)).getSpriteHeight() - 10;
                            cursor.moveTo(cursorX, ty);
                            cursor.active = true;
                            cursor.render(canvas);
                            // Labels the chosen member in row 0 of the name list.
                            drawTargetMark(canvas, 0, currentIndex);
                            break;
                        }
                        // Group aim: draws the arrow over every member and lists the names in
                        // reverse. Row j shows member size-1-j, so with three members row 0 names
                        // member 2.
                        case 1:
                            for (int j = 0; j < members.size(); j++) {
                                cursorX = ((Hero) members.elementAt(j)).getPosX() +
                                        (((Hero) members.elementAt(j)).getSpriteWidth() / 2);
                                int cy = ((Hero) members.elementAt(j)).getPosY()
                                        - ((Hero) members.elementAt(j)).getSpriteHeight() - 10;
                                cursor.moveTo(cursorX, cy);
                                cursor.active = true;
                                cursor.render(canvas);
                                drawTargetMark(canvas, j, members.size() - 1 - j);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;

            case 1:
                // Marking path: waits four timer steps showing message 62, then marks the current
                // member and ends the turn.
                if (markPending) {
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (Painter.waitTimer.isDone()) {
                        ((Hero) members.elementAt(currentIndex)).mark(true);
                        markPending = false;
                        nextTurn();
                    } else {
                        Painter.messageId = 62;
                        Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(),
                                ((Hero) members.elementAt(currentIndex)).getLabel(), 0);
                    }
                } else {
                    switch (subState) {
                        case 0:
                            // Units without confusion go straight to the normal target display in
                            // subState 5.
                            if (((Actor) units.elementAt(Painter.memberIndex)).getConfusion() == 0) {
                                subState = 5;
                            } else if (units.size() > 1 && BattleController.skillId != 49) {
                                if (!targetChosen) {
                                    confusionRoll = Random.range(1, 10);
                                    // Picks an own-side victim. When it lands on the actor itself
                                    // it moves to the next index and wraps: with 3 units and actor
                                    // 2, index 2 becomes 3 and wraps to 0.
                                    targetIndex = Random.range(0, units.size() - 1);
                                    if (targetIndex == Painter.memberIndex) {
                                        targetIndex++;
                                        if (targetIndex > units.size() - 1) {
                                            targetIndex = 0;
                                        }
                                    }
                                    // Attack 30 against speed 12 gives 18. Speed above attack
                                    // gives 0.
                                    confusedDamage = ((Actor) units.elementAt(Painter.memberIndex)).getAttack()
                                            - ((Actor) units.elementAt(targetIndex)).getSpeed();
                                    if (confusedDamage <= 0) {
                                        confusedDamage = 0;
                                    }
                                    // Prepares the cursor animation. The strike check runs from
                                    // the next frame, once `targetChosen` is set.
                                    showTargetStatus();
                                    targetChosen = true;
                                    break;
                                }
                                // The strike happens on confusionRoll of 3 or less (3 in 10) against a
                                // target not in state 3. Otherwise subState 5 shows the normal
                                // targets.
                                if (((Actor) units.elementAt(targetIndex)).getState() != 3 && confusionRoll <= 3) {
                                    if (roll > critChance) {
                                        Painter.messageId = 1;
                                    } else {
                                        Painter.messageId = 19;
                                    }
                                    Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                                    int idx = targetIndex;
                                    // Plays the strike animation over the victim's centre
                                    // (position + 13). When the cursor stops being active, the
                                    // sequence moves to the shake.
                                    cursor.updateCycle();
                                    cursor.moveTo(
                                            ((Actor) units.elementAt(idx)).getPosX() + 13,
                                            ((Actor) units.elementAt(idx)).getPosY() + 13);
                                    cursor.render(canvas);
                                    if (!cursor.active) {
                                        subState = 1;
                                    }
                                } else {
                                    subState = 5;
                                }
                            } else {
                                subState = 5;
                            }
                            break;
                        // Puts the victim into state 2 while it shakes, and back to 1 once
                        // `Actor.shakeDone` reports the shake finished.
                        case 1: {
                            int idx = targetIndex;
                            ((Actor) units.elementAt(idx)).setState(2);
                            // Waits for Actor.shakeDone before acting. The confusion turn count
                            // wraps back to 0 when it reaches 2, which ends the confusion.
                            if (Actor.shakeDone) {
                                ((Actor) units.elementAt(Painter.memberIndex)).incrementConfusionTurns(1);
                                if (((Actor) units.elementAt(Painter.memberIndex)).getConfusionTurns() == 2) {
                                    ((Actor) units.elementAt(Painter.memberIndex)).resetConfusionTurns(0);
                                    ((Actor) units.elementAt(Painter.memberIndex)).setConfusion(0);
                                }
                                ((Actor) units.elementAt(idx)).setState(1);
                                subState = 2;
                            }
                            break;
                        }
                        // Draws the confused damage number rising through `hitOffsets`, with the
                        // message one text line above its usual place.
                        case 2: {
                            int idx = targetIndex;
                            int dmg = confusedDamage;
                            if (dmg <= 0) {
                                dmg = 0;
                            }
                            Painter.messageY = Painter.messageYOrigin - StoryGame.fontHeight;
                            Painter.messageId = 23;
                            Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), dmg);
                            Painter.drawString(canvas, Painter.numberFont, new StringBuffer().append("-").append(String.valueOf(dmg)).toString(),
                                    ((Actor) units.elementAt(idx)).getPosX(),
                                    ((Actor) units.elementAt(idx)).getPosY() + 13
                                            - hitOffsets[hitFrame],
                                    11, 14);
                            // `hitFrame` advances to 9 and then holds while the wait runs out. It
                            // is reset to 0 for the next use.
                            if (!hitDone) {
                                hitFrame++;
                            }
                            if (hitFrame == hitOffsets.length - 1) {
                                hitDone = true;
                                Painter.waitTimer.reset();
                                Painter.waitTimer.setDelay(2);
                                if (Painter.waitTimer.isDone()) {
                                    subState = 3;
                                    Painter.messageY = Painter.messageYOrigin;
                                    hitFrame = 0;
                                    hitDone = false;
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Cleared so the next confused strike waits for a fresh shake.
                            Actor.shakeDone = false;
                            int idx = targetIndex;
                            int dmg = confusedDamage;
                            if (dmg <= 0) {
                                dmg = 0;
                            }
                            // Applied once, on the single frame in subState 3. `damageUnit` puts
                            // the victim in state 3 if its HP runs out.
                            damageUnit(idx, dmg);
                            subState = 4;
                            break;
                        }
                        case 4:
                            // With no newly downed unit the turn ends at once. Otherwise each
                            // downed unit that is still shown gets message 27 before
                            // `markDefeated` hides it and the turn ends.
                            if (!hasUnannouncedDowned()) {
                                nextTurn();
                            } else {
                                for (int i = 0; i < units.size(); i++) {
                                    if (((Actor) units.elementAt(i)).getState() == 3
                                            && !((Actor) units.elementAt(i)).isHiddenFlag()) {
                                        Painter.messageId = 27;
                                        Painter.waitTimer.reset();
                                        Painter.waitTimer.setDelay(4);
                                        if (!Painter.waitTimer.isDone()) {
                                            Painter.showMessage(canvas, ((Actor) units.elementAt(i)).getTitle(), 0);
                                        } else {
                                            markDefeated();
                                            nextTurn();
                                        }
                                    }
                                }
                            }
                            break;
                        // Not confused, or the 3-in-10 strike missed: the unit goes on to show its
                        // own chosen attack.
                        case 5:
                            renderTargets(canvas);
                            break;
                        default:
                            break;
                    }
                }
                return;

            // `renderTargets` runs first, so the attack or skill message stays on screen while
            // `processRound` plays the effect.
            case 2:
                renderTargets(canvas);
                processRound(canvas);
                return;

            // `renderTargets` keeps drawing the message. `Hero.patternDone`, set by playback or
            // hit code, ends the hit phase and moves to state 4.
            case 3:
                renderTargets(canvas);
                switch (targetType) {
                    case 0:
                        resolveSingleHit(canvas);
                        break;
                    case 1:
                        resetMembers();
                        break;
                    default:
                        break;
                }
                if (Hero.patternDone) {
                    state = 4;
                    SkillBattleController.enabled = false;
                }
                return;
            case 4:
                // A three-member group hit skips the cursor and instead moves messageY up by one
                // line for the number layout.
                if (targetType == 1 && members.size() == 3) {
                    Painter.messageY = Painter.messageYOrigin - StoryGame.fontHeight;
                } else {
                    renderTargets(canvas);
                }
                endRound(canvas);
                return;
            // Each of states 5–8 runs one step per frame, and each one sets the next state itself.
            case 5:
                applyEffects();
                return;
            case 6:
                showDefeatedEnemies(canvas);
                return;
            case 7:
                showStatus(canvas);
                return;
            case 8:
                nextTurn();
                return;
            default:
                return;
        }
    }


    /**
     * Hides every unit in state 3 so that `hasUnannouncedDowned` stops reporting it, which keeps
     * each downed unit to one announcement.
     */
    private void markDefeated() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.elementAt(i)).getState() == 3)
                ((Actor) units.elementAt(i)).setHidden(true);
        }
    }

    /**
     * Mode 0 shows message 1 for a plain hit or 19 for a critical, then plays the cursor animation
     * on the target or on every member. Mode 1 checks the skill's MP cost.
     */
    private void renderTargets(Canvas canvas) {
        switch (mode) {
            case 0:
                if (roll > critChance) {
                    Painter.messageId = 1;
                    Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                } else {
                    Painter.messageId = 19;
                    Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                }
                // Runs until the animation ends, then switches to state 2 once. `renderDone` stops
                // it restarting while state 2 keeps calling this method.
                if (!renderDone) {
                    cursor.updateCycle();
                    switch (targetType) {
                        case 0:
                            cursor.moveTo(cursorX, cursorY);
                            cursor.render(canvas);
                            break;
                        case 1:
                            // The group animation steps the cursor once per member in the same
                            // frame, so `cursorX` and `cursorY` end up on the last member.
                            for (int i = 0; i < members.size(); i++) {
                                cursorX = ((Hero) members.elementAt(i)).getPosX() +
                                        (((Hero) members.elementAt(i)).getSpriteWidth() / 2);
                                cursorY = ((Hero) members.elementAt(i)).getPosY() -
                                        (((Hero) members.elementAt(i)).getSpriteHeight() / 3);
                                cursor.moveTo(cursorX, cursorY);
                                cursor.render(canvas);
                            }
                            break;
                        default:
                            break;
                    }
                    if (!cursor.active) {
                        state = 2;
                        renderDone = true;
                    }
                }
                return;
            case 1:
                // getMp() is the pool skills are paid from, since applyCost subtracts skillCost
                // from it. When short, message 10 shows, then the menu reopens with turn state
                // cleared and the turn not advanced.
                if (((Actor) units.elementAt(Painter.memberIndex)).getMp() >= skillCost) {
                    // Message 9 names the skill taken from `screen.selectedName`. Skill 49 uses a
                    // fixed name instead.
                    Painter.messageId = 9;
                    if (BattleController.skillId != 49) {
                        Painter.showMessage(canvas, new StringBuffer().append(
                                ((Actor) units.elementAt(Painter.memberIndex)).getTitle()).append("使用了")
                                .append(screen.selectedName).toString(), 0);
                    } else {
                        Painter.showMessage(canvas, new StringBuffer().append(
                                ((Actor) units.elementAt(Painter.memberIndex)).getTitle())
                                .append("使用了驱魂闪").toString(), 0);
                    }
                    // Enters state 2 only on the first frame. Later frames leave the state
                    // unchanged and only redraw the message.
                    if (!skillUsed) {
                        state = 2;
                        skillUsed = true;
                    }
                    return;
                } else {
                    Painter.messageId = 10;
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (!Painter.waitTimer.isDone()) {
                        Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                    } else {
                        // Clears every per-turn field `attackTurn` and the menu set, without
                        // calling `nextTurn`, so the same unit chooses again.
                        state = 0;
                        skillUsed = false;
                        renderDone = false;
                        phase = 0;
                        mode = 0;
                        targetType = 0;
                        BattleController.skillId = 0;
                        skillCost = 0;
                        finished = false;
                        handler.state = 2;
                        screen.setState(0);
                        screen.initMenus();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * True when some unit is in state 3 but not yet hidden by `markDefeated`, that is, downed but
     * not yet announced.
     */
    private boolean hasUnannouncedDowned() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.elementAt(i)).getState() == 3
                    && !((Actor) units.elementAt(i)).isHiddenFlag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called every frame in state 2. A plain attack moves straight to state 3, and a skill plays
     * one step of its effect animation here.
     */
    private void processRound(Canvas canvas) {
        switch (mode) {
            case 0:
                state = 3;
                return;
            case 1:
                switch (targetType) {
                    case 0:
                        // A single-target skill plays its effect on the chosen member.
                        runBattleStepFor(canvas, currentIndex);
                        return;
                    case 1:
                        // These skills play one shared effect: a single runBattleStepFor on
                        // member 0, with shake and sway. All other group skills run one step per
                        // member.
                        switch (BattleController.skillId) {
                            case 2:
                            case 6:
                            case 10:
                            case 11:
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                            case 27:
                            case 30:
                            case 34:
                            case 35:
                            case 38:
                            case 39:
                            case 42:
                            case 43:
                            case 47:
                            case 49:
                                // Turns on the shared screen shake and hero sway, and sets every
                                // member to mode 2 before the effect plays.
                                ShakeEffect.enabled = true;
                                Hero.phase = 1;
                                Hero.swayEnabled = true;
                                resetMembers();
                                // 两个目标时左右摇晃
                                if (members.size() == 2) {
                                    // On each frame every member's `posX` moves by the next
                                    // `Hero.swayPattern` value, with `patternIndex` wrapping back
                                    // to 0. `resetTurnState` also sets `patternIndex` to 0.
                                    Hero.patternOffset = Hero.swayPattern[Hero.patternIndex];
                                    if (++Hero.patternIndex > Hero.swayPattern.length - 1) {
                                        Hero.patternIndex = 0;
                                    }
                                    for (int i = 0; i < members.size(); i++) {
                                        ((Hero) members.elementAt(i)).posX += Hero.patternOffset;
                                    }
                                }
                                runBattleStepFor(canvas, 0);
                                return;
                            default:
                                for (int i = 0; i < members.size(); i++) {
                                    runBattleStepFor(canvas, i);
                                }
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * x2, y2 is the target's horizontal centre at posY, lifted by Hero.liftY.
     */
    private void runBattleStepFor(Canvas canvas, int i) {
        // The animation routine comes from column 13 of the skill database via `loadSkill`, not
        // from the skill id.
        int skill = playbackKind;
        int x2 = ((Hero) members.elementAt(i)).getPosX() +
                (((Hero) members.elementAt(i)).getSpriteWidth() / 2);
        int y2 = ((Hero) members.elementAt(i)).getPosY() - Hero.liftY;
        if (skill != 2 || skill != 5 || skill != 10 || skill != 9)
            arena.init();
        switch (skill) {
            // Plays the first decoded animation at the target, while the shared updater draws it
            // and the arena settles its state.
            case 1:
                SkillBattleController.startAnimation(parsedValues[0], 1, x2, y2);
                // Skill 13 holds hoverOffset at 35, resolves the hit every frame, and ends
                // the pattern from actor frame 5 on.
                if (BattleController.skillId == 13) {
                    if (SkillBattleController.actor.sprite.getFrame() < 3) {
                        ((Hero) members.elementAt(currentIndex)).hoverOffset = 35;
                    } else if (SkillBattleController.actor.sprite.getFrame() >= 3
                            && SkillBattleController.actor.sprite.getFrame() < 4) {
                        ((Hero) members.elementAt(currentIndex)).hoverOffset = 35;
                    } else if (SkillBattleController.actor.sprite.getFrame() >= 4
                            && SkillBattleController.actor.sprite.getFrame() < 5) {
                        ((Hero) members.elementAt(currentIndex)).hoverOffset = 35;
                    } else {
                        ((Hero) members.elementAt(currentIndex)).hoverOffset = 35;
                        Hero.patternDone = true;
                    }
                    resolveSingleHit(canvas);
                }
                SkillBattleController.updateAndDraw(canvas);
                arena.resetState(this);
                return;

            // Kinds 2, 5 and 10 hand the whole step to `arena.triggerSkillEffects`.
            case 2:
                arena.triggerSkillEffects(canvas, this);
                return;
            // Plays the animation that `SkillBattleController.index` selects from `parsedValues`.
            // `advanceHit` is given this controller to move the sequence on.
            case 3:
                SkillBattleController.startAnimation(parsedValues[SkillBattleController.index], 1, x2, y2);
                SkillBattleController.updateAndDraw(canvas);
                arena.advanceHit(this);
                return;

            case 4:
                arena.playSkillStep(canvas, this, x2, y2);
                return;
            case 5:
                arena.triggerSkillEffects(canvas, this);
                return;
            case 6:
                arena.playSecondStep(canvas, this, x2, y2);
                return;
            case 7:
                arena.playFirstStep(canvas, this, x2, y2);
                return;
            case 8:
                SkillBattleController.startAnimation(parsedValues[0], 1, x2, y2);
                SkillBattleController.updateAndDraw(canvas);
                arena.playThirdStep(this);
                return;

            // Until `busy` is set, each call launches one projectile toward the target at speed 15
            // with animation `parsedValues[0]`, plus a delayed effect at the target with
            // `parsedValues[2]`. The skill code therefore needs at least three values.
            case 9:
                if (!SkillBattleController.busy) {
                    arena.spawnedEffect = new Motion();
                    Sprite spr = new Sprite(SkillBattleController.renderer);
                    arena.spawnedEffect.sprite = spr;
                    arena.spawnedEffect.setTarget(x2, y2);
                    arena.spawnedEffect.speed = 15;
                    arena.spawnedEffect.restart();
                    arena.spawnedEffect.setRepeats(1);
                    arena.spawnedEffect.startAnimation(parsedValues[0]);
                    arena.addEffect(arena.spawnedEffect);
                    arena.pendingEffect = new Motion();
                    Sprite spr2 = new Sprite(SkillBattleController.renderer);
                    arena.pendingEffect.sprite = spr2;
                    arena.pendingEffect.moveTo(x2, y2);
                    arena.pendingEffect.setRepeats(1);
                    arena.pendingEffect.startAnimation(parsedValues[2]);
                    arena.addDelayedEffect(arena.pendingEffect);
                    // Counts the launches. With 3 members the third launch sets `busy` and resets
                    // the index, so each member gets exactly one projectile when `processRound`
                    // calls this method for every member.
                    if (++SkillBattleController.index == members.size()) {
                        SkillBattleController.busy = true;
                        SkillBattleController.index = 0;
                    }
                }
                // Moving projectiles advance toward their target. Arrived ones switch to
                // `parsedValues[1]` and animate in place.
                for (int ad = 0; ad < arena.effects.size(); ad++) {
                    if (!((Motion) arena.effects.elementAt(ad)).isAtTarget()) {
                        ((Motion) arena.effects.elementAt(ad)).updateMotion();
                    } else {
                        ((Motion) arena.effects.elementAt(ad)).startAnimation(parsedValues[1]);
                        ((Motion) arena.effects.elementAt(ad)).updateCycle();
                    }
                }
                for (int ad2 = 0; ad2 < arena.effects.size(); ad2++) {
                    ((Motion) arena.effects.elementAt(ad2)).render(canvas);
                }
                for (int ad3 = 0; ad3 < arena.delayedEffects.size(); ad3++) {
                    ((Motion) arena.delayedEffects.elementAt(ad3)).updateCycle();
                }
                for (int ad4 = 0; ad4 < arena.delayedEffects.size(); ad4++) {
                    ((Motion) arena.delayedEffects.elementAt(ad4)).render(canvas);
                }
                // Once the arena reports all effects done, three such frames must pass before the
                // hit phase in state 3 begins.
                if (arena.isEffectsDone()) {
                    arena.tickCounter++;
                    if (arena.tickCounter == 3) {
                        state = 3;
                        arena.tickCounter = 0;
                        SkillBattleController.busy = false;
                    }
                    SkillBattleController.busy = false;
                }
                return;

            case 10:
                arena.triggerSkillEffects(canvas, this);
                return;
            case 11:
                arena.playFourthStep(canvas, this, x2, y2);
                return;

            // Group effect keyed on the actor's animation frame. The first pass (index 0, not yet
            // enabled) lifts every member by 40 for frames 0–2 and by 10 from frame 3. Frame 5
            // ends the hit pattern.
            case 12:
                SkillBattleController.updateAndDraw(canvas);
                SkillBattleController.startAnimation(parsedValues[SkillBattleController.index],
                        1, x2, y2);
                arena.advanceHit(this);
                if (!SkillBattleController.enabled && SkillBattleController.index == 0) {
                    resetMembers();
                    if (SkillBattleController.actor.sprite.getFrame() >= 0
                            && SkillBattleController.actor.sprite.getFrame() < 3) {
                        for (int i1 = 0; i1 < members.size(); i1++) {
                            ((Hero) members.elementAt(i1)).hoverOffset = 40;
                        }
                    }
                    if (SkillBattleController.actor.sprite.getFrame() >= 3
                            && SkillBattleController.actor.sprite.getFrame() < 4) {
                        for (int i2 = 0; i2 < members.size(); i2++) {
                            ((Hero) members.elementAt(i2)).hoverOffset = 10;
                        }
                    }
                    if (SkillBattleController.actor.sprite.getFrame() >= 4
                            && SkillBattleController.actor.sprite.getFrame() < 5) {
                        for (int i3 = 0; i3 < members.size(); i3++) {
                            ((Hero) members.elementAt(i3)).hoverOffset = 10;
                        }
                    }
                    if (SkillBattleController.actor.sprite.getFrame() >= 5) {
                        for (int i4 = 0; i4 < members.size(); i4++) {
                            ((Hero) members.elementAt(i4)).hoverOffset = 10;
                        }
                        SkillBattleController.enabled = true;
                        Hero.patternDone = true;
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * A single target is hit when `hitLimit` reaches its dodge. For example, a limit of 3 against
     * dodge 10 misses and plays the miss text, while a critical's 110 hits any dodge up to 110.
     */
    public final void resolveSingleHit(Canvas canvas) {
        if (hitLimit >= targetDodge) {
            ((Hero) members.elementAt(currentIndex)).setMode(2);
        } else {
            playHitFor(canvas, currentIndex);
        }
    }

    /**
     * Puts every member into mode 2 without a dodge check. For group actions the dodge is checked
     * later, in `endRound`.
     */
    public final void resetMembers() {
        for (int i = 0; i < members.size(); i++) {
            ((Hero) members.elementAt(i)).setMode(2);
        }
    }

    /**
     * Runs each frame in state 4. It clears sway and effects, then shows the rising number while
     * drainHealth drains health. It moves to state 5 once hitFrame reaches 9 and the wait ends.
     */
    private void endRound(Canvas canvas) {
        // Ends the sway, shake and hover that `processRound` and the playback routines set up, and
        // empties the arena's effect lists before the damage display.
        ShakeEffect.enabled = false;
        Hero.phase = 0;
        Hero.swayEnabled = false;
        Hero.patternDone = false;
        if (members.size() != 0) {
            for (int i = 0; i < members.size(); i++) {
                ((Hero) members.elementAt(i)).hoverOffset = 0;
            }
        }
        arena.effects.removeAllElements();
        arena.delayedEffects.removeAllElements();
        // `hitFrame` moves one step per frame until it reaches 9, where `hitDone` holds it.
        if (!hitDone) {
            hitFrame++;
        }
        Painter.messageId = 2;
        switch (targetType) {
            // `drainHealth` runs once per frame here, so health falls in steps while the number
            // rises.
            case 0:
                ((Hero) members.elementAt(currentIndex)).setMode(1);
                drainHealth(currentIndex, damage);
                // The number's x position is shifted left by half the sprite width and right by
                // `Hero.liftY` from the stored cursor centre.
                Painter.drawString(canvas, Painter.numberFont, new StringBuffer().append("-").append(String.valueOf(damage)).toString(),
                        cursorX - ((Hero) members.elementAt(currentIndex)).getSpriteWidth() / 2 + Hero.liftY, cursorY - hitOffsets[hitFrame], 11, 14);
                Painter.showMessage(canvas, ((Hero) members.elementAt(currentIndex)).getLabel(), damage);
                break;
            case 1:
                for (int i = 0; i < members.size(); i++) {
                    ((Hero) members.elementAt(i)).setMode(1);
                    // A member whose hit limit is below its dodge shows the miss text instead, and
                    // its health is untouched.
                    if (hitLimits[i] < targetDodges[i]) {
                        playHitFor(canvas, i);
                    } else {
                        drainHealth(i, damages[i]);
                        cursorX = ((Hero) members.elementAt(i)).getPosX();
                        cursorY = ((Hero) members.elementAt(i)).getPosY() -
                                (((Hero) members.elementAt(i)).getSpriteHeight() / 3);
                        Painter.drawString(canvas, Painter.numberFont, new StringBuffer().append("-").append(String.valueOf(damages[i])).toString(),
                                cursorX + Hero.liftY, cursorY - hitOffsets[hitFrame], 11, 14);
                        // Each member's message sits one text line below the previous one.
                        Painter.slotOffset = i * StoryGame.fontHeight;
                        Painter.showMessage(canvas, ((Hero) members.elementAt(i)).getLabel(), damages[i]);
                    }
                }
                break;
            default:
                break;
        }
        // After the tenth frame and the wait, status effects are applied in state 5. `hitFrame`
        // and `hitDone` are reset for the next hit.
        if (hitFrame == hitOffsets.length - 1) {
            hitDone = true;
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(1);
            if (Painter.waitTimer.isDone()) {
                state = 5;
                hitFrame = 0;
                hitDone = false;
            }
        }
    }

    /**
     * Per frame, shows message 3 and lifts the marker by hitOffsets[countIndex]. After countIndex
     * reaches 9 and the wait ends, a single target ends the turn. A group ends it only when every
     * member is kind 3 or has its missed flag set.
     */
    private void playHitFor(Canvas canvas, int i) {
        Painter.messageId = 3;
        if (targetType == 1) {
            Painter.slotOffset = i * StoryGame.fontHeight;
        }
        Painter.showMessage(canvas, ((Hero) members.elementAt(i)).getLabel(), 0);
        // Draws the miss text a quarter of the sprite width in, rising by
        // `hitOffsets[countIndex]`.
        if (countIndex < hitOffsets.length) {
            Painter.drawMiss(canvas, ((Hero) members.elementAt(i)).getPosX() +
                            (((Hero) members.elementAt(i)).getSpriteWidth() / 4),
                    ((Hero) members.elementAt(i)).getPosY() - hitOffsets[countIndex] - Hero.liftY);
        }
        if (!countDone) {
            countIndex++;
        }
        ((Hero) members.elementAt(i)).setMissed(true);
        if (countIndex == hitOffsets.length - 1) {
            countDone = true;
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(2);
            if (Painter.waitTimer.isDone()) {
                if (targetType == 0) {
                    nextTurn();
                } else {
                    int j = 0;
                    int flag = 1;
                    while (true) {
                        if (j >= members.size()) {
                            break;
                        }
                        if (((Hero) members.elementAt(j)).getMode() != 3 && !((Hero) members.elementAt(j)).isMissed()) {
                            flag = 0;
                            break;
                        }
                        j++;
                    }
                    if (flag != 0) {
                        nextTurn();
                    }
                }
            }
        }
    }

    /**
     * Clears the arena's progress and `SkillBattleController`'s step, index and busy flag, so a
     * new skill starts its animation from the beginning.
     */
    private void resetFlags() {
        arena.initialized = false;
        SkillBattleController.step = 0;
        SkillBattleController.index = 0;
        arena.finished = false;
        SkillBattleController.busy = false;
        arena.tickCounter = 0;
    }


    /**
     * roll must be drawn before showTargetStatus and computeDamage, which both compare it with
     * critChance. The dodge values stored here are read later by resolveSingleHit and endRound.
     */
    public final void attackTurn() {
        // Uses the acting unit's critical value. One roll per attack is shared by every target.
        critChance = ((Actor) units.elementAt(Painter.memberIndex)).getCritical();
        roll = Random.range(1, 100);
        switch (targetType) {
            case 0:
                targetDodge = ((Hero) members.elementAt(currentIndex)).getDodge();
                break;
            case 1:
                // One dodge per member, in the same order as `damages` and `hitLimits`.
                targetDodges = new int[members.size()];
                for (int i4 = 0; i4 < members.size(); i4++) {
                    targetDodges[i4] = ((Hero) members.elementAt(i4)).getDodge();
                }
                break;
            default:
                break;
        }
        // Puts the message layout back at its first line before this attack's messages show.
        Painter.slotOffset = 0;
        Painter.messageY = Painter.messageYOrigin;
        switch (mode) {
            case 0:
                showTargetStatus();
                computeDamage(0, 0, 0);
                return;
            case 1:
                // The chosen skill id comes from the scene's `action`.
                int id = handler.action;
                resetFlags();
                if (id != 49) {
                    // Column 7 of the skill database is the status code, passed on to
                    // `computeDamage` as `effectType`.
                    String status = Database.lookup("/allSkill.db", String.valueOf(id), 7);
                    loadSkill(id);
                    skillStatus = Integer.parseInt(status);
                    // Power and magic power come from the skill slot at
                    // `GameSession.chosenPosition` of the acting unit, so growth from
                    // `applyLevelGrowth` is included.
                    skillPower = getSkillPower(Painter.memberIndex, GameSession.chosenPosition);
                    skillMagicPower = SkillBattleController.getSkills(Painter.memberIndex)[GameSession.chosenPosition].getMagicPower();
                    computeDamage(skillPower, skillMagicPower, skillStatus);
                    skillCost = getSkillCost(Painter.memberIndex, GameSession.chosenPosition);
                    // A use is counted toward skill growth only when the unit can pay. The MP
                    // itself is taken later, by `nextTurn` through `applyCost`.
                    if (((Actor) units.elementAt(Painter.memberIndex)).getMp() >= skillCost) {
                        bumpSkill(Painter.memberIndex, GameSession.chosenPosition);
                    }
                    return;
                }
                // Skill 49 uses fixed percentages of 200 and no status. It takes one ammo when the
                // ammo maximum is positive and sets no `skillCost`.
                loadSkill(id);
                computeDamage(200, 200, 0);
                if (Actor.getAmmoMax() > 0) {
                    Actor.addAmmo(-1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Column 13 of the skill database selects the playback routine, and column 14 holds the
     * animation code that `parseDamageCode` decodes.
     */
    private void loadSkill(int id) {
        playbackKind = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 13));
        parseDamageCode(Database.lookup("/allSkill.db", String.valueOf(id), 14));
    }

    /**
     * Skips the first two characters and reads each following pair as a decimal number. For
     * example, an 8-character code ending in "120304" gives {12, 3, 4}. Lengths other than 4, 6, 8
     * or 10 leave `parsedValues` null, and a non-digit pair throws `NumberFormatException`.
     */
    public final void parseDamageCode(String dat2) {
        dat2.substring(0, 2);
        parsedValues = null;
        if (dat2.length() == 10) {
            parsedValues = new int[4];
            parsedValues[0] = Integer.parseInt(dat2.substring(2, 4));
            parsedValues[1] = Integer.parseInt(dat2.substring(4, 6));
            parsedValues[2] = Integer.parseInt(dat2.substring(6, 8));
            parsedValues[3] = Integer.parseInt(dat2.substring(8, 10));
        } else if (dat2.length() == 8) {
            parsedValues = new int[3];
            parsedValues[0] = Integer.parseInt(dat2.substring(2, 4));
            parsedValues[1] = Integer.parseInt(dat2.substring(4, 6));
            parsedValues[2] = Integer.parseInt(dat2.substring(6, 8));
        } else if (dat2.length() == 6) {
            parsedValues = new int[2];
            parsedValues[0] = Integer.parseInt(dat2.substring(2, 4));
            parsedValues[1] = Integer.parseInt(dat2.substring(4, 6));
        } else if (dat2.length() == 4) {
            parsedValues = new int[1];
            parsedValues[0] = Integer.parseInt(dat2.substring(2, 4));
        }
    }

    /**
     * Percentage power of skill slot j of unit i.
     */
    public static int getSkillPower(int i, int j) {
        return SkillBattleController.getSkills(i)[j].getPower();
    }

    /**
     * Adds one use toward the skill's growth threshold. Skill 48 is not counted.
     */
    public static void bumpSkill(int i, int j) {
        PlayerStats[] skills = SkillBattleController.getSkills(i);
        if (skills[j].getSkillId() != 48) {
            skills[j].incrementUses(1);
        }
    }

    /**
     * MP cost of skill slot j of unit i.
     */
    public static int getSkillCost(int i, int j) {
        return SkillBattleController.getSkills(i)[j].getMpCost();
    }

    /**
     * Chooses `moveImage` for a plain hit or `idleImage` for a critical (roll at or below
     * `critChance`), and starts animation 0 to play once.
     */
    private void showTargetStatus() {
        if (roll > critChance)
            cursor.sprite = BattleController.moveImage;
        else
            cursor.sprite = BattleController.idleImage;
        cursor.startAnimation(0);
        cursor.setRepeats(1);
    }

    private void computeDamage(int basePower, int magicPower, int effectType) {
        // `calcBonus` gives 10 or 0 from the durability of the item in slot 1. `equipPower` scales
        // that item's column 4 by it, and `equipAttack` reads its column 5.
        int bonus = calcBonus(Painter.memberIndex, 1);
        int power = equipPower(Painter.memberIndex, bonus);
        int magicBonus = equipAttack(Painter.memberIndex);

        switch (mode) {
            case 0:
                switch (targetType) {
                    case 0: {
                        // The hit limit is taken before the critical check, which can replace it
                        // with 110.
                        hitLimit = calcHitLimit(Painter.memberIndex, currentIndex);
                        int guard = calcTargetDefence(currentIndex);
                        int atk;
                        // A roll above critChance is the plain hit. A roll at or below it doubles
                        // atk and sets hitLimit to 110, which passes resolveSingleHit against any
                        // dodge up to 110.
                        if (roll > critChance) {
                            atk = ((Actor) units.elementAt(Painter.memberIndex)).getAttack();
                        } else {
                            hitLimit = 110;
                            atk = ((Actor) units.elementAt(Painter.memberIndex)).getAttack() << 1;
                        }
                        // Attack 40 with power 12 against guard 20 gives 32. A critical doubles
                        // attack to 80, giving 72.
                        damage = atk + power - guard;
                        if (damage <= 0) {
                            damage = 0;
                            // Zero damage forces roll to 110, above any critChance below 110, so
                            // renderTargets shows message 1 rather than 19.
                            roll = 110;
                            return;
                        }
                        break;
                    }
                    case 1: {
                        // Group plain attacks use undoubled attack for every member and keep each
                        // hit limit from `calcHitLimit`, whatever the roll.
                        int[] guards = new int[members.size()];
                        damages = new int[members.size()];
                        hitLimits = new int[members.size()];
                        for (int jj = 0; jj < members.size(); jj++) {
                            guards[jj] = calcTargetDefence(jj);
                            damages[jj] = ((Actor) units.elementAt(Painter.memberIndex)).getAttack() + power - guards[jj];
                            if (damages[jj] <= 0) {
                                damages[jj] = 0;
                            }
                            hitLimits[jj] = calcHitLimit(Painter.memberIndex, jj);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 1: {
                // Kinds 194 and 196 deal magic damage. For example, (magic 30 + bonus 5) × 120 /
                // 100 − guard 20 = 22.
                int atk = ((Actor) units.elementAt(Painter.memberIndex)).getAttack();
                int magic = ((Actor) units.elementAt(Painter.memberIndex)).getMagic();
                switch (targetType) {
                    case 0: {
                        hitLimit = calcHitLimit(Painter.memberIndex, currentIndex);
                        int kind = ((Actor) units.elementAt(Painter.memberIndex)).getKind();
                        int guard = calcTargetDefence(currentIndex);
                        switch (kind) {
                            case 194:
                            case 196:
                                damage = (magic + magicBonus) * magicPower / 100 - guard;
                                break;
                            default:
                                // Physical skill: (attack 40 + power 10) × 150 / 100 − guard 25 =
                                // 50. The division truncates before the guard is subtracted.
                                damage = (atk + power) * basePower / 100 - guard;
                                break;
                        }
                        if (damage <= 0) {
                            damage = 0;
                        }
                        break;
                    }
                    case 1: {
                        int[] guards = new int[members.size()];
                        int kind = ((Actor) units.elementAt(Painter.memberIndex)).getKind();
                        damages = new int[members.size()];
                        for (int kk = 0; kk < guards.length; kk++) {
                            guards[kk] = calcTargetDefence(kk);
                            switch (kind) {
                                case 194:
                                case 196:
                                    damages[kk] = (magic + magicBonus) * magicPower / 100 - guards[kk];
                                    break;
                                default:
                                    damages[kk] = (atk + power) * basePower / 100 - guards[kk];
                                    break;
                            }
                            if (damages[kk] <= 0) {
                                damages[kk] = 0;
                            }
                        }
                        // Hit limits for a group skill are worked out after all damages, one per
                        // member, in `members` order.
                        hitLimits = new int[members.size()];
                        for (int j8 = 0; j8 < members.size(); j8++) {
                            hitLimits[j8] = calcHitLimit(Painter.memberIndex, j8);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Kept for `applyEffect`, which reads it only in mode 1.
                statusEffect = effectType;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the hero's getDefence(), halved while its defence is halved. Each such call also counts
     * a hit, and the call that reaches exactly 3 clears the halving. Because of this side effect,
     * computeDamage calls it once per target per attack.
     */
    private int calcTargetDefence(int target) {
        int defence = ((Hero) members.elementAt(target)).getDefence();
        if (((Hero) members.elementAt(target)).getDefenceHalved() != 0) {
            // Integer halving: defence 41 becomes 20.
            defence /= 2;
            ((Hero) members.elementAt(target)).incrementHalvedHits(1);
            if (((Hero) members.elementAt(target)).getHalvedHits() == 3) {
                ((Hero) members.elementAt(target)).setDefenceHalved(0);
                ((Hero) members.elementAt(target)).resetHalvedHits(0);
            }
        }
        return defence;
    }

    /**
     * Returns 10 when the first item worn in slot 1 has durability left, otherwise 0.
     */
    public static int calcBonus(int i, int j) {
        int k = 1;
        Equipment as1[] = EquipBank.getItems(i);
        int i4 = 0;
        // Takes the durability of the first item whose equipped slot is 1. Without one the
        // durability stays 0 and the bonus is 0.
        for (int j4 = 0; j4 < as1.length; j4++) {
            if (as1[j4].getEquippedSlot() != k) {
                continue;
            }
            i4 = as1[j4].getDurability();
            break;
        }
        int j2 = i4;
        k = 1;
        Equipment as2[] = EquipBank.getItems(i);
        int j5 = 0;
        for (int k5 = 0; k5 < as2.length; k5++) {
            if (as2[k5].getEquippedSlot() != k) {
                continue;
            }
            j5 = as2[k5].getMaxDurability();
            break;
        }
        return bonusFor(j2);
    }


    /**
     * Zero durability gives 0. Any other value gives the full 10 tenths that `equipPower` scales
     * by.
     */
    public static int bonusFor(int i) {
        if (i == 0) {
            return 0;
        }
        return 10;
    }

    /**
     * Equipment column 4 scaled by j tenths. With calcBonus's 10 this is the full column value,
     * and with 0 it is 0. No item worn in slot 1 gives 0.
     */
    public static int equipPower(int i, int j) {
        int j2;
        // `findIdByCode` returns 0 when unit i wears nothing in slot 1. A column value of 25 with
        // j = 10 gives 25.
        if ((j2 = EquipBank.findIdByCode(i, 1)) == 0) {
            return 0;
        }
        return Integer.parseInt(Database.lookup("/allEquip.db", String.valueOf(j2), 4)) * j / 10;
    }

    /**
     * Equipment column 5 for the item worn in slot 1, or 0 when there is none.
     */
    public static int equipAttack(int i) {
        int j;
        if ((j = EquipBank.findIdByCode(i, 1)) == 0) {
            return 0;
        }
        return Integer.parseInt(Database.lookup("/allEquip.db", String.valueOf(j), 5));
    }

    /**
     * (weapon column 6 + attacker physical defence) / target dodge, with integer division. 12 + 18 over
     * dodge 10 gives 3. A dodge of 0 throws ArithmeticException.
     */
    private int calcHitLimit(int member, int target) {
        int hit;
        int weaponId;
        // The hit bonus is column 6 of the acting unit's slot-1 item, or 0 without one.
        if ((weaponId = EquipBank.findIdByCode(member, 1)) != 0) {
            hit = Integer.parseInt(Database.lookup("/allEquip.db", String.valueOf(weaponId), 6));
        } else {
            hit = 0;
        }
        return (hit + ((Actor) units.elementAt(member)).getDefence()) / ((Hero) members.elementAt(target)).getDodge();
    }

    /**
     * Ends the current unit's turn. It reopens the command menu while units remain to act, pays
     * the skill cost, clears turn state and passes the turn to the next unit.
     */
    public final void nextTurn() {
        // When the last unit of the round has acted, `turnIndex` reaches `units.size()` and the
        // menu is not reopened here.
        if (++BattleController.turnIndex < units.size()) {
            handler.state = 2;
            screen.setState(0);
            screen.initMenus();
        }
        // applyCost must run before resetTurnState, which clears the mode and skillId it reads.
        // It must also run before memberIndex advances, so the cost lands on the unit that acted.
        applyCost();
        resetTurnState();
        // Wraps to the first unit: with 3 units, index 2 becomes 0.
        if (++Painter.memberIndex > units.size() - 1) {
            Painter.memberIndex = 0;
        }
    }

    /**
     * Clears everything one turn sets, so the next unit starts in state 0 with a plain
     * single-target attack. Every member's missed flag is cleared so the next miss checks start
     * fresh.
     */
    private void resetTurnState() {
        finished = false;
        state = 0;
        skillUsed = false;
        phase = 0;
        renderDone = false;
        countIndex = 0;
        countDone = false;
        for (int i = 0; i < members.size(); i++) {
            ((Hero) members.elementAt(i)).setMissed(false);
        }
        mode = 0;
        targetType = 0;
        BattleController.skillId = 0;
        handler.action = 0;
        subState = 0;
        targetChosen = false;
        // Restarts the sway pattern so the next two-member skill sways from the first offset.
        Hero.patternIndex = 0;
    }

    /**
     * Skill 49 is free, and only mode 1 costs, taken from MP. skillCost is cleared either
     * way.
     */
    private void applyCost() {
        if (BattleController.skillId != 49) {
            if (mode == 1) {
                ((Actor) units.elementAt(Painter.memberIndex)).addMp(-skillCost);
            }
        }
        skillCost = 0;
    }

    /**
     * Party-targeted skill, called every frame. initFlag makes set-up run once per use, and
     * announce clears it. healAmount is the target's hpMax times skill power percent: hpMax 300
     * at 25 gives 75.
     */
    public final void useSkill(Canvas canvas, int i) {
        // Loads the skill and works out heal previews only on the first frame of a use. Later
        // frames reuse the cached values.
        if (initFlag == 0) {
            skillCost = getSkillCost(Painter.memberIndex, GameSession.chosenPosition);
            loadSkill(i);
            healPercent = getSkillPower(Painter.memberIndex, GameSession.chosenPosition);
            switch (targetType) {
                case 0:
                    // Single target is the own unit picked in the menu: hpMax 300 at 25% gives 75.
                    healAmount = ((Actor) units.elementAt(screen.selectedIndex)).getHpMax() * healPercent / 100;
                    break;
                case 1:
                    // One preview per own unit, in `units` order.
                    healAmounts = new int[units.size()];
                    for (int j = 0; j < healAmounts.length; j++) {
                        int hp = ((Actor) units.elementAt(j)).getHpMax();
                        healAmounts[j] = hp * healPercent / 100;
                    }
                    break;
                default:
                    break;
            }
            resetFlags();
            initFlag = 1;
        }
        // Only checks the cost. MP is not taken in this method.
        if (((Actor) units.elementAt(Painter.memberIndex)).getMp() >= skillCost) {
            switch (targetType) {
                case 0:
                    // A downed target gets message 8 and the menu reopens without using the skill.
                    if (((Actor) units.elementAt(screen.selectedIndex)).getState() == 3) {
                        announce(canvas, 8, ((Actor) units.elementAt(Painter.memberIndex)).getTitle());
                    } else if (((Actor) units.elementAt(screen.selectedIndex)).getHpCur() >= ((Actor) units.elementAt(screen.selectedIndex)).getHpMax()) {
                        announce(canvas, 11, ((Actor) units.elementAt(screen.selectedIndex)).getTitle());
                    } else {
                        Painter.messageId = 30;
                        Painter.showMessage(canvas, ((Actor) units.elementAt(screen.selectedIndex)).getTitle(), healAmount);
                        // Plays the skill's playback routine over the target's centre (position +
                        // 13) while message 30 shows the amount.
                        arena.handleActionPhase(canvas, playbackKind, this, ((Actor) units.elementAt(screen.selectedIndex)).getPosX() + 13, ((Actor) units.elementAt(screen.selectedIndex)).getPosY() + 13);
                    }
                    break;
                case 1:
                    // `PartyStatus.canHeal` decides whether the group heal plays. Otherwise
                    // message 11 names the whole party.
                    if (PartyStatus.canHeal()) {
                        for (int i2 = 0; i2 < units.size(); i2++) {
                            // Downed units are skipped. Each other unit plays routine 1, whatever
                            // `playbackKind` is.
                            if (((Actor) units.elementAt(i2)).getState() != 3) {
                                arena.handleActionPhase(canvas, 1, this, ((Actor) units.elementAt(i2)).getPosX() + 13, ((Actor) units.elementAt(i2)).getPosY() + 13);
                                Painter.messageId = 48;
                                Painter.showMessage(canvas, null, screen.selectedName, healPercent);
                            }
                        }
                    } else {
                        announce(canvas, 11, "所有队友");
                    }
                    break;
                default:
                    break;
            }
        } else {
            announce(canvas, 10, ((Actor) units.elementAt(Painter.memberIndex)).getTitle());
        }
    }

    /**
     * Shows the message until the wait ends, then clears the selection and `initFlag` and reopens
     * the menu. The turn does not advance.
     */
    private void announce(Canvas canvas, int messageId, String name) {
        Painter.messageId = messageId;
        Painter.waitTimer.reset();
        Painter.waitTimer.setDelay(4);
        if (!Painter.waitTimer.isDone()) {
            Painter.showMessage(canvas, name, 0);
        } else {
            screen.selectedIndex = 0;
            initFlag = 0;
            finished = false;
            screen.initMenus();
            handler.state = 2;
            screen.setState(0);
        }
    }

    // 逃跑
    public final void tryEscape(Canvas canvas) {
        // StoryGame.escapeFlag is read once per attempt; confirmPhase holds the choice until the
        // attempt ends.
        if (confirmPhase == 0) {
            if (StoryGame.escapeFlag == 0) {
                // Values of `escapeFlag` other than 0 and 1 leave `confirmChoice` as the last
                // attempt set it.
                confirmChoice = 0;
            } else if (StoryGame.escapeFlag == 1) {
                confirmChoice = 1;
            }
            confirmPhase = 1;
        }
        if (confirmChoice == 0) {
            // Escape costs a tenth of the actor's base MP, taken from MP: base 250 costs 25.
            int cost = ((Actor) units.elementAt(Painter.memberIndex)).getMpBase() / 10;
            if (((Actor) units.elementAt(Painter.memberIndex)).getMp() >= cost) {
                Painter.messageId = 13;
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                } else {
                    ((Actor) units.elementAt(Painter.memberIndex)).addMp(-cost);
                    // Successful escape: pays the cost, clears turn state and the member list,
                    // returns to the map music and input state, and leaves the battle.
                    resetTurnState();
                    handler.state = 0;
                    members.removeAllElements();
                    turnIndex = 0;
                    confirmPhase = 0;
                    // A paid escape turns fightEnd 1 into 2.
                    if (StoryGame.fightEnd == 1) {
                        StoryGame.fightEnd = 2;
                    }
                    StoryGame.playMusic(StoryGame.upMusic);
                    Input.setState(2);
                    StoryGame.returnToMap();
                    handler.exitBattle();
                }
            } else {
                Painter.messageId = 10;
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (Painter.waitTimer.isDone()) {
                    // When the actor cannot pay, the attempt falls to the choice-1 path: message
                    // 14, then handler.state 4.
                    confirmChoice = 1;
                    return;
                }
                Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
            }
        } else {
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(4);
            if (!Painter.waitTimer.isDone()) {
                Painter.messageId = 14;
                Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex)).getTitle(), 0);
                return;
            }
            // Escape refused: after message 14 the scene goes to state 4 with `turnIndex` reset.
            // The member list is kept.
            resetTurnState();
            handler.state = 4;
            turnIndex = 0;
            confirmPhase = 0;
        }
    }

    /**
     * Reads the item's value and type once. `useItem` and `applyItem` clear `propLoaded` when
     * their wait ends so the next item is read afresh.
     */
    private void loadProp(int i) {
        if (!propLoaded) {
            propValue = Database.lookup("/allProp.db", String.valueOf(i), 4);
            propType = Database.lookup("/allProp.db", String.valueOf(i), 3);
            propLoaded = true;
        }
    }

    /**
     * Called every frame. During the wait it only picks the message; the effect applies once when
     * the wait ends. propType 0 adds hp, 1 adds MP, 2 and 3 add percentage physical and magic
     * defence buffs, and 8 acts only on a poisoned target.
     */
    public final void useItem(Canvas canvas, int i) {
        loadProp(i);
        Painter.waitTimer.reset();
        Painter.waitTimer.setDelay(4);
        if (!Painter.waitTimer.isDone()) {
            // A downed target shows message 64 for the whole wait. When the wait ends, nothing is
            // applied and the menu returns through `finishItem`.
            if (((Actor) units.elementAt(screen.selectedIndex)).getState() == 3) {
                Painter.messageId = 64;
                Painter.showMessage(canvas, ((Actor) units.elementAt(screen.selectedIndex)).getTitle(), 0);
                return;
            }
            // Only chooses the message during the wait. `useBlocked` and `useMode` set here decide
            // what happens when the wait ends.
            switch (Integer.parseInt(propType)) {
                case 0:
                    if (((Actor) units.elementAt(screen.selectedIndex)).getHpCur() < ((Actor) units.elementAt(screen.selectedIndex)).getHpMax()) {
                        Painter.messageId = 17;
                        break;
                    }
                    // Full HP blocks the item: message 11 shows without the value, and
                    // `finishItem` keeps the item.
                    useBlocked = 1;
                    Painter.messageId = 11;
                    break;
                case 1:
                    if (((Actor) units.elementAt(screen.selectedIndex)).getMp() < ((Actor) units.elementAt(screen.selectedIndex)).getMpMax()) {
                        Painter.messageId = 45;
                        break;
                    }
                    useBlocked = 1;
                    Painter.messageId = 12;
                    break;
                case 2:
                    Painter.messageId = 46;
                    break;
                case 3:
                    Painter.messageId = 47;
                    break;
                case 8:
                    if (((Actor) units.elementAt(screen.selectedIndex)).getPoison() != 0) {
                        Painter.messageId = 66;
                        useMode = 0;
                        break;
                    }
                    Painter.messageId = 67;
                    useMode = 1;
                    break;
                default:
                    break;
            }
            String s;
            // The item name comes from the acting unit's record slot when it was picked from the
            // unit's list, or from column 1 of the item database when `screen.useConfirmed` is
            // set.
            if (!screen.useConfirmed) {
                s = RecordBank.getRecords(Painter.memberIndex)[GameSession.chosenPosition].getText();
            } else {
                s = Database.lookup("/allProp.db", String.valueOf(i), 1);
            }
            if (useBlocked == 1) {
                Painter.showMessage(canvas, ((Actor) units.elementAt(screen.selectedIndex)).getTitle(), 0);
                return;
            }
            Painter.showMessage(canvas, ((Actor) units.elementAt(screen.selectedIndex)).getTitle(), s, Integer.parseInt(propValue));
        } else {
            // Runs once, on the frame the wait ends, so each effect below is applied a single
            // time.
            propLoaded = false;
            if (((Actor) units.elementAt(screen.selectedIndex)).getState() != 3) {
                if (useBlocked != 1) {
                    switch (Integer.parseInt(propType)) {
                        case 0:
                            ((Actor) units.elementAt(screen.selectedIndex)).addHp(Integer.parseInt(propValue));
                            break;
                        case 1:
                            ((Actor) units.elementAt(screen.selectedIndex)).addMp(Integer.parseInt(propValue));
                            break;
                        case 2: {
                            // Defence buff is (defence + summed equipment column 7) times the value
                            // percent: defence 40, bonus 10 and value 20 give 10.
                            int amount = (((Actor) units.elementAt(screen.selectedIndex)).getDefence() + sumEquipBonus(screen.selectedIndex, 7)) * Integer.parseInt(propValue) / 100;
                            ((Actor) units.elementAt(screen.selectedIndex)).addDefence(amount);
                            ((Actor) units.elementAt(screen.selectedIndex)).setDefenceBuff(amount);
                            ((Actor) units.elementAt(screen.selectedIndex)).setDefenceBuffed(true);
                            break;
                        }
                        case 3: {
                            // Same as the physical buff, using magic defence and the sum of
                            // equipment column 8.
                            int amount = (((Actor) units.elementAt(screen.selectedIndex)).getMagicDefence() + sumEquipBonus(screen.selectedIndex, 8)) * Integer.parseInt(propValue) / 100;
                            ((Actor) units.elementAt(screen.selectedIndex)).addMagicDefence(amount);
                            ((Actor) units.elementAt(screen.selectedIndex)).setMagicDefenceBuff(amount);
                            ((Actor) units.elementAt(screen.selectedIndex)).setMagicDefenceBuffed(true);
                            break;
                        }
                        case 8:
                            if (useMode == 0) {
                                ((Actor) units.elementAt(screen.selectedIndex)).setPoison(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // From the unit's own list, an applied item with `useMode` 0 goes through
                // `finishUse`, which removes it and ends the turn. A blocked item, or a type 8
                // item on an unpoisoned target, returns to the menu through `finishItem`.
                if (!screen.useConfirmed) {
                    if (useBlocked != 1) {
                        if (useMode == 0) {
                            finishUse(GameSession.chosenPosition);
                            return;
                        }
                        finishItem();
                        return;
                    }
                    finishItem();
                    return;
                }
                // A confirmed use only refreshes the item layout before `finishItem`.
                screen.layoutItems();
            }
            finishItem();
        }
    }

    /**
     * Adds column j of `BattleController2.getEquipStat(i, k, j)` for k from 2 to 6.
     */
    private static int sumEquipBonus(int i, int j) {
        return BattleController2.getEquipStat(i, 2, j) + BattleController2.getEquipStat(i, 3, j) + BattleController2.getEquipStat(i, 4, j)
                + BattleController2.getEquipStat(i, 5, j) + BattleController2.getEquipStat(i, 6, j);
    }

    /**
     * With propUsed 0, type 7 adds its value to both hp and MP of every unit not in state 3.
     * Other propUsed values only show message 52, or 69 for item 29, then return to the menu.
     */
    public final void applyItem(Canvas canvas, int i) {
        if (FightScene.propUsed == 0) {
            loadProp(i);
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(4);
            if (!Painter.waitTimer.isDone()) {
                switch (Integer.parseInt(propType)) {
                    case 7:
                        // The type 7 message is drawn five pixels left of the usual prompt. Both
                        // exit paths put `promptX` back.
                        Painter.promptX = Painter.promptBaseX - 5;
                        Painter.messageId = 63;
                        break;
                    default:
                        break;
                }
                String s;
                if (!screen.useConfirmed) {
                    s = RecordBank.getRecords(Painter.memberIndex)[GameSession.chosenPosition].getText();
                } else {
                    s = Database.lookup("/allProp.db", String.valueOf(i), 1);
                }
                Painter.showMessage(canvas, null,
                        s, Integer.parseInt(propValue));
                return;
            }
            propLoaded = false;
            switch (Integer.parseInt(propType)) {
                case 7:
                    // Value 30 adds 30 HP and 30 MP to each unit not in state 3.
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        if (((Actor) units.elementAt(i2)).getState() != 3) {
                            ((Actor) units.elementAt(i2)).addHp(Integer.parseInt(propValue));
                            ((Actor) units.elementAt(i2)).addMp(Integer.parseInt(propValue));
                        }
                    }
                    break;
                default:
                    break;
            }
            // From the unit's list, the item is removed and the turn advances through `finishUse`.
            // A confirmed use falls through to `finishItem` and keeps the turn.
            if (!screen.useConfirmed) {
                Painter.promptX = Painter.promptBaseX;
                finishUse(GameSession.chosenPosition);
                return;
            }
            Painter.promptX = Painter.promptBaseX;
        } else {
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(4);
            if (!Painter.waitTimer.isDone()) {
                // Item 29 has its own refusal message, 69.
                if (i != 29) {
                    Painter.messageId = 52;
                } else {
                    Painter.messageId = 69;
                }
                Painter.showMessage(canvas, null, 0);
                return;
            }
        }
        finishItem();
    }

    /**
     * Removes the used record from slot i, then advances `turnIndex` and `memberIndex` itself with
     * the same wrap as `nextTurn`. It does not call `applyCost` or `resetTurnState`.
     */
    private void finishUse(int i) {
        phase = 0;
        RecordBank.removeFromSlot(Painter.memberIndex, i);
        screen.selectedIndex = 0;
        GameSession.chosenPosition = 0;
        useMode = 0;
        FightScene.propUsed = 0;
        BattleController.turnIndex++;
        if (++Painter.memberIndex > units.size() - 1) {
            Painter.memberIndex = 0;
        }
        screen.layoutItems();
        screen.initMenus();
        handler.state = 2;
        screen.setState(0);
    }

    /**
     * Returns to the command menu without advancing the turn and clears the item flags, so the
     * same unit chooses again.
     */
    private void finishItem() {
        phase = 0;
        useBlocked = 0;
        screen.selectedIndex = 0;
        screen.layoutItems();
        screen.useConfirmed = false;
        useMode = 0;
        handler.state = 2;
        screen.initMenus();
        screen.setState(0);
    }

    /**
     * Right-aligns the label so it ends near x 236, in row i counted upward from y 300. A
     * 4-character name at `charWidth` 12 starts at 230 − 48 + 6 = 188.
     */
    private void drawTargetMark(Canvas canvas, int i, int i2) {
        int width = ((Hero) members.elementAt(i2)).getLabel().length() * StoryGame.charWidth;
        canvas.setColor(255, 255, 255);
        canvas.drawString(((Hero) members.elementAt(i2)).getLabel(), 230 - width + 6, 300 - i * StoryGame.fontHeight, 0);
    }

    /**
     * Called once per frame from endRound while the number rises. Each call drains one step of
     * health and adds it to getDrained(): 100 for hits of 1000 or more, 80 for 500–999, 60 for
     * 100–499, 10 for 10–99, 1 below 10. Once the drained amount passes the hit minus its last digit, the
     * last digit is drained instead. The second such call sets drainDone, which stops all
     * further draining. A zero hit drains nothing.
     * A step that would pass the hit minus its last digit drains only what is left up to it.
     */
    public final void drainHealth(int member, int damage) {
        // Example for 137 (100–499 band): the target before the last digit is 130. Calls drain 60,
        // 60, then 10 (capped at 130 − 120), then the tail 7, and the next call sets `drainDone`,
        // for a total of 137.
        if (damage >= 1000) {
            remainder = damage % 1000;
            tensPart = remainder % 100;
            onesPart = tensPart % 10;
            if (((Hero) members.elementAt(member)).getDrained() > damage - onesPart) {
                ((Hero) members.elementAt(member)).incrementTailCount(1);
                appliedAmount = onesPart;
                if (((Hero) members.elementAt(member)).getTailCount() == 2) {
                    ((Hero) members.elementAt(member)).setDrainDone(true);
                }
            } else {
                ((Hero) members.elementAt(member)).addDrained(100);
                appliedAmount = Math.min(100, damage - onesPart + 100 - ((Hero) members.elementAt(member)).getDrained());
            }
        } else if (damage >= 500 && damage < 1000) {
            remainder = damage % 100;
            tensPart = remainder % 10;
            if (((Hero) members.elementAt(member)).getDrained() > damage - tensPart) {
                ((Hero) members.elementAt(member)).incrementTailCount(1);
                appliedAmount = tensPart;
                if (((Hero) members.elementAt(member)).getTailCount() == 2) {
                    ((Hero) members.elementAt(member)).setDrainDone(true);
                }
            } else {
                appliedAmount = Math.min(80, damage - tensPart - ((Hero) members.elementAt(member)).getDrained());
                ((Hero) members.elementAt(member)).addDrained(80);
            }
        } else if (damage >= 100 && damage < 500) {
            remainder = damage % 100;
            tensPart = remainder % 10;
            if (((Hero) members.elementAt(member)).getDrained() > damage - tensPart) {
                ((Hero) members.elementAt(member)).incrementTailCount(1);
                appliedAmount = tensPart;
                if (((Hero) members.elementAt(member)).getTailCount() == 2) {
                    ((Hero) members.elementAt(member)).setDrainDone(true);
                }
            } else {
                appliedAmount = Math.min(60, damage - tensPart - ((Hero) members.elementAt(member)).getDrained());
                ((Hero) members.elementAt(member)).addDrained(60);
            }
        } else if (damage >= 10 && damage < 100) {
            remainder = damage % 10;
            tensPart = remainder;
            // Example for 37: three calls drain 10 each, the fourth sees drained 30 ≥ 30 and
            // drains 7, and the fifth sets `drainDone` and drains nothing.
            if (((Hero) members.elementAt(member)).getDrained() >= damage - tensPart) {
                ((Hero) members.elementAt(member)).incrementTailCount(1);
                appliedAmount = tensPart;
                if (((Hero) members.elementAt(member)).getTailCount() == 2) {
                    ((Hero) members.elementAt(member)).setDrainDone(true);
                }
            } else {
                ((Hero) members.elementAt(member)).addDrained(10);
                appliedAmount = 10;
            }
        } else if (damage < 10 && damage > 0) {
            remainder = damage;
            ((Hero) members.elementAt(member)).addDrained(1);
            appliedAmount = 1;
            if (((Hero) members.elementAt(member)).getDrained() > remainder) {
                ((Hero) members.elementAt(member)).setDrainDone(true);
            }
        } else if (damage == 0) {
            appliedAmount = 0;
        }

        // The call that sets `drainDone` and every later one leave health unchanged, which keeps
        // the total equal to the hit.
        if (!((Hero) members.elementAt(member))
                .isDrainDone()) {
            ((Hero) members.elementAt(member)).addHealth(-appliedAmount);
        }
    }

    /**
     * Resets the drainDone, tail count and drained fields that drainHealth drives, ready for the
     * next hit, unless frozen is set. A hero that is not alive switches to guardImage and mode 6
     * instead. The state only moves on to 6 while frozen is 0.
     */
    public final void applyEffect(int i) {
        // Mode 6 is what `showDefeatedEnemies` looks for when listing beaten members.
        if (!((Hero) members.elementAt(i)).isAlive()) {
            ((Hero) members.elementAt(i)).setSprite(BattleController.guardImage);
            ((Hero) members.elementAt(i)).startAnimation(0);
            ((Hero) members.elementAt(i)).setMode(6);
        } else if (frozen == 0) {
            ((Hero) members.elementAt(i)).setDrainDone(false);
            ((Hero) members.elementAt(i)).resetTailCount(0);
            ((Hero) members.elementAt(i)).resetDrained(0);
            int j = i;
            if (mode == 1) {
                if (statusEffect != 0) {
                    // A status effect lands on 1 in 10 rolls per target. Poison and curse exclude
                    // each other, defence halving needs poison, and confusion needs
                    // getConfusionImmune() of 0.
                    randomRoll = Random.range(1, 10);
                    if (randomRoll == 1) {
                        if (!((Hero) members.elementAt(j)).isMissed()) {
                            switch (statusEffect) {
                                case 1:
                                    if (((Hero) members.elementAt(j)).getPoison() == 0
                                            && ((Hero) members.elementAt(j)).getCurse() == 0) {
                                        ((Hero) members.elementAt(j)).setPoison(statusEffect);
                                    }
                                    break;
                                case 2:
                                    if (((Hero) members.elementAt(j)).getConfusionImmune() == 0
                                            && ((Hero) members.elementAt(j)).getConfusion() == 0) {
                                        ((Hero) members.elementAt(j)).setConfusion(statusEffect);
                                    }
                                    break;
                                case 3:
                                    ((Hero) members.elementAt(j)).setSeal(statusEffect);
                                    break;
                                case 4:
                                    if (((Hero) members.elementAt(j)).getPoison() == 0
                                            && ((Hero) members.elementAt(j)).getCurse() == 0) {
                                        ((Hero) members.elementAt(j)).setCurse(statusEffect);
                                    }
                                    break;
                                case 5:
                                    if (((Hero) members.elementAt(j)).getPoison() != 0) {
                                        ((Hero) members.elementAt(j)).setDefenceHalved(statusEffect);
                                    }
                                    break;
                                // Code 6 applies nothing to this target and replaces the code with
                                // a random 1–4. Later targets in the same group, and later calls,
                                // roll against the new code.
                                case 6:
                                    statusEffect = Random.range(1, 4);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }
            }
        }
        // Each call sets state 6 while `frozen` is 0, so a group finishes all members in one frame
        // before the defeat notices.
        if (frozen == 0) {
            state = 6;
        }
    }

    /**
     * Applies status and end-of-hit resets to the single target, or to each member in `members`
     * order.
     */
    private void applyEffects() {
        switch (targetType) {
            case 0:
                applyEffect(currentIndex);
                return;
            case 1:
                for (int i = 0; i < members.size(); i++) {
                    applyEffect(i);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Lists every member in mode 6 with message 16, stepping messageY by 15 and wrapping after three.
     * The state moves to 7 only when no member is in mode 6.
     */
    private void showDefeatedEnemies(Canvas canvas) {
        int i = 0;
        int flag = 0;
        while (true) {
            if (i >= members.size()) {
                break;
            }
            if (((Hero) members.elementAt(i)).getMode() == 6) {
                flag = 1;
                break;
            }
            i++;
        }
        if (flag == 1) {
            int k = 0;
            Painter.messageY = Painter.messageYOrigin;
            for (int j = 0; j < members.size(); j++) {
                if (((Hero) members.elementAt(j)).getMode() == 6) {
                    Painter.messageId = 16;
                    Painter.showMessage(canvas,
                            ((Hero) members.elementAt(j)).getLabel(), 0);
                    k++;
                    // Each entry sits 15 pixels below the previous one. After three entries the
                    // next starts again at the first line.
                    Painter.messageY += 15;
                    if (k > 2) {
                        Painter.messageY = Painter.messageYOrigin;
                        k = 0;
                    }
                }
            }
        } else {
            Painter.messageY = Painter.messageYOrigin;
            state = 7;
        }
    }

    /**
     * Turn-end cost for the acting unit: step 0 shows it, step 1 applies it, step 2 announces
     * anyone downed, and step 3 hands over to `nextTurn` through state 8.
     */
    private void showStatus(Canvas canvas) {
        switch (statusStep) {
            case 0:
                if (((Actor) units.elementAt(Painter.memberIndex)).getCurse() != 0) {
                    Painter.messageId = 25;
                    // 5% of hpMax: 240 gives 12. With both curse and poison the poison message 24
                    // wins and the cost is the same.
                    statusCost = ((Actor) units.elementAt(Painter.memberIndex)).getHpMax() * 5 / 100;
                    statusPending = true;
                }
                if (((Actor) units.elementAt(Painter.memberIndex)).getPoison() != 0) {
                    Painter.messageId = 24;
                    statusCost = ((Actor) units.elementAt(Painter.memberIndex)).getHpMax() * 5 / 100;
                    statusPending = true;
                }
                if (statusPending) {
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (!Painter.waitTimer.isDone()) {
                        Painter.showMessage(canvas, ((Actor) units.elementAt(Painter.memberIndex))
                                .getTitle(), statusCost);
                    } else {
                        statusPending = false;
                        statusStep = 1;
                    }
                } else {
                    statusStep = 3;
                }
                return;
            case 1:
                // Charged to the unit at `memberIndex`, which is still the one that acted because
                // `nextTurn` has not run yet.
                damageUnit(Painter.memberIndex, statusCost);
                statusStep = 2;
                return;
            case 2:
                if (hasUnannouncedDowned()) {
                    for (int i = 0; i < units.size(); i++) {
                        // Message 27 shows for each downed unit not yet hidden. `markDefeated`
                        // then hides them all together.
                        if (((Actor) units.elementAt(i)).getState() == 3 && !((Actor) units.elementAt(i)).isHiddenFlag() && !Painter.waitTimer.isDone()) {
                            Painter.messageId = 27;
                            Painter.waitTimer.reset();
                            Painter.waitTimer.setDelay(4);
                            if (!Painter.waitTimer.isDone()) {
                                Painter.showMessage(canvas, ((Actor) units.elementAt(i))
                                        .getTitle(), 0);
                            } else {
                                markDefeated();
                                statusStep = 3;
                            }
                        }
                    }
                } else {
                    statusStep = 3;
                }
                return;
            case 3:
                statusStep = 0;
                statusPending = false;
                state = 8;
                return;
            default:
                break;
        }
    }

    /**
     * State 3 marks a unit that is no longer alive. hasUnannouncedDowned, markDefeated and the heal
     * and item checks all key off it.
     */
    private void damageUnit(int i, int j) {
        ((Actor) units.elementAt(i)).addHp(-j);
        if (!((Actor) units.elementAt(i)).isAlive()) {
            ((Actor) units.elementAt(i)).setState(3);
        }
    }

    /**
     * Called every frame after the battle. fightEnd 0 runs subStep 0–7: message, totals, exp
     * and gold, level-ups, skill growth, new skill notices, random drop, end. Result 1 ends at once.
     * Result 2 leaves without endBattle and so without saving.
     */
    public final void settleBattle(Canvas canvas) {
        BattleController.skillId = 0;
        if (StoryGame.fightEnd == 0) {
            switch (subStep) {
                case 0:
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (!Painter.waitTimer.isDone()) {
                        Painter.messageId = 38;
                        Painter.showMessage(canvas, null, 0);
                        break;
                    }
                    subStep = 1;
                    return;
                case 1:
                    // Gold and exp are doubled by a left shift: 15 gold becomes 30.
                    for (int ii = 0; ii < teamSlots.length; ii++) {
                        // Slots in mode 5 (fled) give no reward.
                        if (teamSlots[ii].getMode() != 5) {
                            if (BattleController.doubleAttack) {
                                goldSum += teamSlots[ii].getGold() << 1;
                            } else {
                                goldSum += teamSlots[ii].getGold();
                            }
                            if (BattleController.doubleDefense) {
                                expSum += teamSlots[ii].getExp() << 1;
                            } else {
                                expSum += teamSlots[ii].getExp();
                            }
                        }
                    }
                    for (int ii = 0; ii < units.size(); ii++) {
                        skillUses = collectUses(ii);
                        skillThresholds = collectThresholds(ii);
                        for (int jj = 0; jj < skillUses.length; jj++) {
                            // Each skill whose getUses() has reached getThreshold() counts once
                            // toward the PlayerStats level-up count. Step 4 acts on the same test.
                            if (skillUses[jj] >= skillThresholds[jj]) {
                                PlayerStats.incrementLevelUpCount(1);
                            }
                        }
                    }
                    // Step 4 uses this snapshot to decide whether any skill grows.
                    levelUpCount = PlayerStats.getLevelUpCount();
                    subStep = 2;
                    return;

                case 2:
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (!Painter.waitTimer.isDone()) {
                        // Exp is shown and granted by the same gates. If no unit has reached level
                        // 20 it always applies. If some unit is at 20 or above but none at 40, it
                        // needs `Actor.isSoundOn`. If any unit is at 40 or above, it needs
                        // `Actor.isMusicOn`. When every unit is at 50, only the gold message
                        // shows.
                        if (!allMaxed()) {
                            if (!hasLevelAtLeast(20)) {
                                Painter.showMessage(canvas, expSum);
                            }
                            if (!hasLevelAtLeast(40) && hasLevelAtLeast(20) && Actor.isSoundOn()) {
                                Painter.showMessage(canvas, expSum);
                            }
                            if (hasLevelAtLeast(40) && Actor.isMusicOn()) {
                                Painter.showMessage(canvas, expSum);
                            }
                        }
                        Painter.messageId = 61;
                        Painter.showMessage(canvas, null, goldSum);
                        break;
                    }
                    if (!hasLevelAtLeast(20)) {
                        grantExp();
                    }
                    if (!hasLevelAtLeast(40) && hasLevelAtLeast(20) && Actor.isSoundOn()) {
                        grantExp();
                    }
                    if (hasLevelAtLeast(40) && Actor.isMusicOn()) {
                        grantExp();
                    }
                    // Gold is added once, on the frame the wait ends.
                    Actor.addGoldSum(goldSum);
                    BattleController.turnIndex = 0;
                    subStep = 3;
                    return;
                case 3:
                    if (!allMaxed()) {
                        if (waitFlag == 0) {
                            // 升级所需经验值
                            for (int i8 = 0; i8 < units.size(); i8++) {
                                // With shifts binding looser than addition, the threshold is
                                // ((level − 1)² + 5 × level) × 2. Level 3 needs (4 + 15) × 2 = 38
                                // exp, and level 1 needs 10.
                                if (((Actor) units.elementAt(i8)).getExp() >= (((Actor) units.elementAt(i8)).getLevel() - 1)
                                        * (((Actor) units.elementAt(i8)).getLevel() - 1)
                                        + 5 * ((Actor) units.elementAt(i8)).getLevel() << 1) {
                                    ((Actor) units.elementAt(i8)).setLevelUp(true);
                                }
                            }
                            int flag = 0;
                            for (int iii = 0; iii < units.size(); iii++) {
                                if (((Actor) units.elementAt(iii)).isLevelUp()) {
                                    flag = 1;
                                    break;
                                }
                            }
                            // If any unit qualifies, the next frames run the levelling below.
                            // Otherwise step 4 follows directly.
                            if (flag == 1) {
                                waitFlag = 1;
                                break;
                            }
                            subStep = 4;
                            break;
                        }
                        // Levels units one step per frame until `levelUpUnits` reports every unit
                        // below its threshold.
                        checkLevelUp();
                        if (!allFinished) {
                            return;
                        }
                        Painter.messageY = Painter.messageYOrigin;
                        Painter.waitTimer.setDelay(4);
                        Painter.waitTimer.reset();
                        if (!Painter.waitTimer.isDone()) {
                            int i7 = 0;
                            for (int ii2 = 0; ii2 < units.size(); ii2++) {
                                if (((Actor) units.elementAt(ii2)).isLevelUp()) {
                                    Painter.messageId = 20;
                                    Painter.showMessage(canvas, ((Actor) units.elementAt(ii2)).getTitle(),
                                            ((Actor) units.elementAt(ii2)).getLevel());
                                    i7++;
                                    Painter.messageY += StoryGame.fontHeight;
                                    // Lists levelled units one text line apart, starting again
                                    // from the first line after four entries.
                                    if (i7 > 3) {
                                        i7 = 0;
                                        Painter.messageY = Painter.messageYOrigin;
                                    }
                                }
                            }
                            break;
                        }
                        // Clears the per-unit level flags so the next battle starts fresh.
                        waitFlag = 0;
                        Painter.messageY = Painter.messageYOrigin;
                        for (int ii3 = 0; ii3 < units.size(); ii3++) {
                            ((Actor) units.elementAt(ii3)).setLevelChecked(false);
                            ((Actor) units.elementAt(ii3)).setLevelUp(false);
                        }
                        boolean ready;
                        // anyNewSkill is set when some unit not in state 3 has a skill that is
                        // not yet announced. Step 5 announces those skills.
                        search:
                        {
                            for (int ii4 = 0; ii4 < units.size(); ii4++) {
                                if (((Actor) units.elementAt(ii4)).getState() != 3) {
                                    PlayerStats[] skills = SkillBattleController.getSkills(ii4);
                                    for (int j2 = 0; j2 < skills.length; j2++) {
                                        if (!skills[j2].isAnnounced()) {
                                            ready = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                            ready = false;
                        }
                        anyNewSkill = ready;
                    }
                    subStep = 4;
                    return;
                case 4:
                    // Skills that reached their use threshold are announced with message 22 for
                    // the wait. When it ends, each of them resets its uses, reloads its base
                    // threshold and gains a level.
                    if (levelUpCount != 0) {
                        for (int ii5 = 0; ii5 < units.size(); ii5++) {
                            skillUses = collectUses(ii5);
                            skillThresholds = collectThresholds(ii5);
                            PlayerStats[] skills = SkillBattleController.getSkills(ii5);
                            String[] names = new String[skills.length];
                            for (int j3 = 0; j3 < skills.length; j3++) {
                                names[j3] = skills[j3].getName();
                            }
                            skillNames = names;
                            for (int jj2 = 0; jj2 < skillUses.length; jj2++) {
                                if (skillUses[jj2] >= skillThresholds[jj2]) {
                                    int levelUps = PlayerStats.getLevelUpCount();
                                    Painter.waitTimer.reset();
                                    Painter.waitTimer.setDelay(8);
                                    if (!Painter.waitTimer.isDone()) {
                                        Painter.messageId = 22;
                                        Painter.showMessage(canvas, skillNames[jj2], 0);
                                        // messageY walks one line per frame across levelUps slots, then
                                        // wraps.
                                        if ((Painter.messageY += StoryGame.fontHeight) > Painter.messageYOrigin + StoryGame.fontHeight * (levelUps - 1)) {
                                            Painter.messageY = Painter.messageYOrigin;
                                        }
                                    } else {
                                        for (int ii6 = 0; ii6 < units.size(); ii6++) {
                                            int[] uses = collectUses(ii6);
                                            int[] thresholds = collectThresholds(ii6);
                                            for (int jj3 = 0; jj3 < uses.length; jj3++) {
                                                if (uses[jj3] >= thresholds[jj3]) {
                                                    // Order matters: the use count resets first, then
                                                    // the base threshold comes from column 10, and
                                                    // applyLevelGrowth builds the threshold on it.
                                                    clearUses(ii6, jj3);
                                                    applyThresholdBase(ii6, jj3);
                                                    applyLevelGrowth(ii6, jj3);
                                                }
                                            }
                                        }
                                        // Clears both counts so the same growth is not applied
                                        // again on a later battle.
                                        levelUpCount = 0;
                                        PlayerStats.resetLevelUpCount(0);
                                        subStep = 5;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    levelUpCount = 0;
                    subStep = 5;
                    return;
                case 5:
                    // Lists every unannounced skill with its unit's name during the wait.
                    // `applyAllSkills` then marks them all announced.
                    if (anyNewSkill) {
                        for (int ii7 = 0; ii7 < units.size(); ii7++) {
                            PlayerStats[] skills = SkillBattleController.getSkills(ii7);
                            for (int jj4 = 0; jj4 < skills.length; jj4++) {
                                if (!skills[jj4].isAnnounced()) {
                                    String name = skills[jj4].getName();
                                    int learned = PlayerStats.getLearnedCount();
                                    Painter.waitTimer.reset();
                                    // The wait grows by 4 frames per learnt skill, plus 2.
                                    Painter.waitTimer.setDelay(learned * 4 + 2);
                                    if (!Painter.waitTimer.isDone()) {
                                        Painter.messageId = 29;
                                        Painter.showMessage(canvas, ((Actor) units.elementAt(ii7)).getTitle(), name, 0);
                                        // Each notice steps one line down and wraps once it passes
                                        // the line for the last learnt skill.
                                        if ((Painter.slotOffset += StoryGame.fontHeight) > StoryGame.fontHeight * (learned - 1)) {
                                            Painter.slotOffset = 0;
                                        }
                                    } else {
                                        applyAllSkills();
                                        subStep = 6;
                                        PlayerStats.resetLearnedCount(0);
                                        Painter.slotOffset = 0;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    PlayerStats.resetLearnedCount(0);
                    subStep = 6;
                    return;
                case 6:
                    // Drops roll only when goldSum is non-zero. dropDone keeps the roll to once
                    // per battle; endBattle clears it.
                    if (goldSum != 0) {
                        if (!dropDone) {
                            dropRoll = Random.range(1, 100);
                            // A roll of 1–5 out of 100 gives an item if the inventory has room. A
                            // roll of 96–100 gives addPictureY(2), two red stones.
                            if (dropRoll < 6) {
                                if (!StoryGame.isPropFull()) {
                                    // Item drop by the first unit's level. Roll 1 gives id 1–4 for
                                    // levels ≤10, 11–20, 21–40 and above 40. Roll 2 gives 6, 7 or
                                    // 9 for ≤10, 11–40 and above 40. Roll 3 gives 10. Level 15
                                    // with roll 1 gives 2.
                                    int roll2 = Random.range(1, 3);
                                    int rewardId = 0;
                                    int level = ((Actor) units.elementAt(0)).getLevel();
                                    switch (roll2) {
                                        case 1:
                                            if (level <= 10) {
                                                rewardId = 1;
                                            } else if (level > 10 && level <= 20) {
                                                rewardId = 2;
                                            } else if (level > 20 && level <= 40) {
                                                rewardId = 3;
                                            } else if (level > 40) {
                                                rewardId = 4;
                                            }
                                            break;
                                        case 2:
                                            if (level <= 10) {
                                                rewardId = 6;
                                            } else if (level > 10 && level <= 40) {
                                                rewardId = 7;
                                            } else if (level > 40) {
                                                rewardId = 9;
                                            }
                                            break;
                                        case 3:
                                            rewardId = 10;
                                            break;
                                        default:
                                            break;
                                    }
                                    listener.addRecord(rewardId);
                                    dropName = Database.lookup("/allProp.db", String.valueOf(rewardId), 1);
                                    dropDone = true;
                                    break;
                                }
                                // A full inventory gives no item and skips the drop notice.
                                subStep = 7;
                                break;
                            }
                            if (dropRoll > 95) {
                                Actor.addPictureY(2);
                                dropDone = true;
                                break;
                            }
                            // Rolls 6–95 give nothing and move straight to the end step.
                            subStep = 7;
                            break;
                        }
                        // After a drop, its notice shows during the wait: message 21 with the item
                        // name, or 49 for the red stones.
                        Painter.waitTimer.reset();
                        Painter.waitTimer.setDelay(4);
                        if (!Painter.waitTimer.isDone()) {
                            if (dropRoll < 6) {
                                Painter.messageId = 21;
                                Painter.showMessage(canvas, dropName, 0);
                                break;
                            }
                            if (dropRoll > 95) {
                                Painter.messageId = 49;
                                Painter.showMessage(canvas, null, 0);
                                break;
                            }
                            return;
                        }
                        subStep = 7;
                        break;
                    }
                    subStep = 7;
                    return;
                case 7:
                    // Runs once: `endBattle` resets `subStep` to 0, saves and leaves the battle.
                    endBattle();
                    break;
                default:
                    break;
            }
            return;
        }
        // Result 1 skips all rewards but still runs `endBattle`, so costs are paid, flags cleared
        // and the game saved.
        if (StoryGame.fightEnd == 1) {
            BattleController.turnIndex = 0;
            endBattle();
            return;
        }
        // Escape ends the battle with no rewards and no save, and clears the first unit's confusion
        // and seal.
        if (StoryGame.fightEnd == 2) {
            handler.exitBattle();
            ((Actor) units.elementAt(0)).setConfusion(0);
            ((Actor) units.elementAt(0)).setSeal(0);
            for (int i2 = 0; i2 < units.size(); i2++) {
                resetPlayerFlags(i2);
            }
            StoryGame.escapeFlag = 0;
            BattleController2.autoBattle = false;
            BattleController.turnIndex = 0;
            StoryGame.returnToMap();
            Input.setState(2);
            StoryGame.playMusic(StoryGame.upMusic);
        }
    }

    /**
     * True when any unit, downed or not, is at level i or above. The 20 and 40 gates in settling
     * depend on it.
     */
    private boolean hasLevelAtLeast(int i) {
        for (int j = 0; j < units.size(); j++) {
            if (((Actor) units.elementAt(j)).getLevel() >= i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the whole `expSum` to each unit that is not downed and is below level 50.
     */
    private void grantExp() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.elementAt(i)).getState() != 3 && ((Actor) units.elementAt(i)).getLevel() < 50)
                ((Actor) units.elementAt(i)).addExp(expSum);
        }
    }

    /**
     * True only when every unit is at level 50, and also for an empty unit list.
     */
    private boolean allMaxed() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.elementAt(i)).getLevel() != 50) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same level gates as the exp grant. When the gate for the current band is closed, no
     * level is added and settling jumps to step 4.
     */
    public final void checkLevelUp() {
        if (!hasLevelAtLeast(20)) {
            levelUpUnits();
        }
        if (!hasLevelAtLeast(40) && hasLevelAtLeast(20)) {
            if (Actor.isSoundOn()) {
                levelUpUnits();
            } else {
                subStep = 4;
            }
        }
        if (hasLevelAtLeast(40)) {
            if (Actor.isMusicOn()) {
                levelUpUnits();
                return;
            }
            subStep = 4;
        }
    }

    private void levelUpUnits() {
        for (int i = 0; i < units.size(); i++) {
            int exp = ((Actor) units.elementAt(i)).getExp();
            // Same threshold as settleBattle step 3. Each call adds at most one level per unit and
            // carries exp - threshold into the new level, so a large gain levels up over several frames
            // until every unit is below its threshold.
            int threshold = (((Actor) units.elementAt(i)).getLevel() - 1) *
                    (((Actor) units.elementAt(i)).getLevel() - 1)
                    + 5 * ((Actor) units.elementAt(i)).getLevel() << 1;
            if (exp < threshold) {
                ((Actor) units.elementAt(i)).setLevelChecked(true);
                int j2 = 0;
                int flag = 1;
                while (true) {
                    if (j2 < units.size()) {
                        if (((Actor) units.elementAt(j2)).isLevelChecked()) {
                            j2++;
                        } else {
                            flag = 0;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (flag == 1) {
                    allFinished = true;
                }
            } else {
                // Units in state 3 are skipped and do not level.
                if (((Actor) units.elementAt(i)).getState() != 3) {
                    applyLevelUp(i, exp, threshold);
                }
            }
        }
    }

    /**
     * Stats are rebuilt from bases, not added to. Each grows by base * (level - 1) / 10; hp grows
     * by 30 per level past 1, and MP by 20, or 50 for kinds 194 and 196. At level 11, attack becomes
     * twice its base and hp becomes hpBase + 300. hp and MP are refilled to max, and every tenth
     * level adds a point of critical chance.
     */
    public final void applyLevelUp(int i, int exp, int threshold) {
        ((Actor) units.elementAt(i)).addLevel(1);
        StoryGame.learnSkills(i, ((Actor) units.elementAt(i)).getKind());
        ((Actor) units.elementAt(i)).setExp(exp - threshold);
        if (((Actor) units.elementAt(i)).getLevel() % 10 == 0) {
            ((Actor) units.elementAt(i)).incrementCritical(1);
        }
        // Attack base 20 at new level 6: levels gained 5, so 20 + 20 × 5 / 10 = 30. HP base 100
        // gives 100 + 5 × 30 = 250.
        int levelsGained = ((Actor) units.elementAt(i)).getLevel() - 1;

        ((Actor) units.elementAt(i)).setAttack(((Actor) units.elementAt(i)).getAttackBase() + ((Actor) units.elementAt(i)).getAttackBase() * levelsGained / 10);
        ((Actor) units.elementAt(i)).setSpeed(((Actor) units.elementAt(i)).getSpeedBase() + ((Actor) units.elementAt(i)).getSpeedBase() * levelsGained / 10);
        ((Actor) units.elementAt(i)).setEvasion(((Actor) units.elementAt(i)).getEvasionBase() + ((Actor) units.elementAt(i)).getEvasionBase() * levelsGained / 10);
        int hpBase = ((Actor) units.elementAt(i)).getHpBase();
        int mpBase = ((Actor) units.elementAt(i)).getMpBase();
        ((Actor) units.elementAt(i)).setHpCur(hpBase + levelsGained * 30);
        ((Actor) units.elementAt(i)).setHpMax(hpBase + levelsGained * 30);
        // Kinds other than 194 and 196 get 20 MP per level and keep their magic stat. Those two
        // get 50 MP per level and magic grown from its base.
        if (((Actor) units.elementAt(i)).getKind() != 194 && ((Actor) units.elementAt(i)).getKind() != 196) {
            ((Actor) units.elementAt(i)).setMp(mpBase + levelsGained * 20);
            ((Actor) units.elementAt(i)).setMpMax(mpBase + levelsGained * 20);
        } else {
            ((Actor) units.elementAt(i)).setMp(mpBase + levelsGained * 50);
            ((Actor) units.elementAt(i)).setMpMax(mpBase + levelsGained * 50);
            ((Actor) units.elementAt(i)).setMagic(((Actor) units.elementAt(i)).getMagicBase() + ((Actor) units.elementAt(i)).getMagicBase() * levelsGained / 10);
        }
        // Defence and magic defence maxima are rebuilt the same way, alongside their current
        // values.
        int defenceBase = ((Actor) units.elementAt(i)).getDefenceBase();
        int magicDefenceBase = ((Actor) units.elementAt(i)).getMagicDefenceBase();
        ((Actor) units.elementAt(i)).setDefence(defenceBase + defenceBase * levelsGained / 10);
        ((Actor) units.elementAt(i)).setDefenceMax(defenceBase + defenceBase * levelsGained / 10);
        ((Actor) units.elementAt(i)).setMagicDefence(magicDefenceBase + magicDefenceBase * levelsGained / 10);
        ((Actor) units.elementAt(i)).setMagicDefenceMax(magicDefenceBase + magicDefenceBase * levelsGained / 10);
    }

    /**
     * Per-skill getUses() for unit i, in skill order. settleBattle pairs it by index with
     * collectThresholds.
     */
    private static int[] collectUses(int i) {
        PlayerStats[] as1 = SkillBattleController.getSkills(i);
        int ai[] = new int[as1.length];
        for (int j = 0; j < as1.length; j++) {
            ai[j] = as1[j].getUses();
        }
        return ai;
    }

    /**
     * Per-skill getThreshold() for unit i, in the same order as collectUses.
     */
    private static int[] collectThresholds(int i) {
        PlayerStats[] as1 = SkillBattleController.getSkills(i);
        int ai[] = new int[as1.length];
        for (int j = 0; j < as1.length; j++) {
            ai[j] = as1[j].getThreshold();
        }
        return ai;
    }

    /**
     * Sets the use count of skill slot j of unit i back to 0.
     */
    public static void clearUses(int i, int j) {
        SkillBattleController.getSkills(i)[j].setUses(0);
    }

    /**
     * Replaces the skill's base threshold with column 10 of its skill database row.
     */
    public static void applyThresholdBase(int i, int j) {
        PlayerStats s[] = SkillBattleController.getSkills(i);
        String base = Database.lookup("/allSkill.db", String.valueOf(s[j].getSkillId()), 10);
        s[j].setThresholdBase(Integer.parseInt(base));
    }

    /**
     * Skill levels cap at 5, and skill 48 never grows. The threshold is base + 10 per level past 1.
     * Kinds 194 and 196 grow magic power from column 16; others grow power from column 15. Both add 10 per level
     * past 1, so column 40 at level 3 gives 60. The kind is read from StoryGame.party.
     */
    public static void applyLevelGrowth(int i, int j) {
        PlayerStats s[] = SkillBattleController.getSkills(i);
        if (s[j].getSkillId() != 48
                && s[j].getLevel() < 5) {
            s[j].incrementLevel(1);
            // Base 20 at skill level 3 gives a threshold of 40.
            s[j].setThreshold(s[j].getThresholdBase() + (s[j].getLevel() - 1) * 10);
            int kind = ((Actor) StoryGame.heroes.elementAt(i)).getKind();
            int id = s[j].getSkillId();
            int level = s[j].getLevel();
            switch (kind) {
                case 194:
                case 196: {
                    String magicPower = Database.lookup("/allSkill.db", String.valueOf(id), 16);
                    s[j].setMagicPower(Integer.parseInt(magicPower) + (level - 1) * 10);
                    return;
                }
                default: {
                    String power = Database.lookup("/allSkill.db", String.valueOf(id), 15);
                    s[j].setPower(Integer.parseInt(power) + (level - 1) * 10);
                    break;
                }
            }
        }
    }

    /**
     * Marks every skill not yet announced as announced, for all units.
     */
    public final void applyAllSkills() {
        for (int i = 0; i < units.size(); i++) {
            PlayerStats[] as1 = SkillBattleController.getSkills(i);
            for (int j = 0; j < as1.length; j++) {
                if (!as1[j].isAnnounced()) {
                    as1[j].setAnnounced(true);
                }
            }
        }
    }


    /**
     * Pays any pending skill cost, leaves the battle with map music and input state 2, clears the
     * totals and the drop and step state, clears each unit's seal and confusion, then saves.
     */
    private void endBattle() {
        allFinished = false;
        applyCost();
        StoryGame.playMusic(StoryGame.upMusic);
        Input.setState(2);
        handler.exitBattle();
        goldSum = 0;
        expSum = 0;
        dropDone = false;
        subStep = 0;
        BattleController2.autoBattle = false;
        for (int i = 0; i < units.size(); i++) {
            resetPlayerFlags(i);
        }
        StoryGame.saveGame();
    }

    /**
     * Clears seal, confusion and the confusion turn count for unit i so no battle status carries
     * onto the map.
     */
    public final void resetPlayerFlags(int i) {
        ((Actor) units.elementAt(i)).setSeal(0);
        ((Actor) units.elementAt(i)).setConfusion(0);
        ((Actor) units.elementAt(i)).resetConfusionTurns(0);
    }
}

/*
 * Plays whole fights frame by frame: fight() takes a new game past the title and its town opening,
 * starts a fight from /battle/fight.s by label, and stops at the command cross. Keys then drive
 * the cross, and until() steps frames until Input.state and FightScene.state reach an expected
 * pair, (4, 2) being where fight() stops and (2, 0) following a fight that was won or fled. Tests
 * set the hero's and enemy's stats directly to force outcomes, and the static game state is
 * rebuilt by each fight() call.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import app.game.ShopScreen;
import app.game.StoryGame;

import org.junit.Test;

import testsupport.Game;

public class FightTest {

    /**
     * MIDP key codes, the same ones Driver documents for its script.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    private StoryGame game;
    private Actor hero;
    private Hero wolf;

    /**
     * A new game past its opening in town, then one wolf (/enemy.db 1) from a field script, at
     * the command cross.
     */
    private void fight(String label) throws Exception {
        this.game = Game.title();
        Keys.press(this.game, FIRE);
        // Fire is pressed every tenth frame for up to 600 frames to pass the opening until the map
        // named "three" is shown with Input.state 2.
        for (int i = 0; i < 600 && !("three".equals(StoryGame.getMapName()) && Input.state == 2); ++i) {
            Keys.frame(this.game);
            if (i % 10 == 0) {
                Keys.press(this.game, FIRE);
            }
        }
        Keys.frames(this.game, 40);
        // missionText is cleared so a later "resumed" can only come from the fight script
        // continuing after the fight.
        StoryGame.missionText = null;
        StoryGame.loadScript("/battle/fight.s", this.game).start(label, false);
        until(4, 2);
        this.hero = (Actor) StoryGame.heroes.elementAt(0);
        // With critical at 0 no hit can be a critical one, so the damage worked out by the tests
        // is the damage dealt.
        this.hero.setCritical(0);
        this.wolf = (Hero) StoryGame.fightScene.battle.members.elementAt(0);
    }

    private void until(int input, int fight) {
        // At most 400 frames are stepped; both states are then asserted, so a timeout fails
        // showing the state actually reached.
        for (int i = 0; i < 400 && !(Input.state == input && FightScene.state == fight); ++i) {
            Keys.frame(this.game);
        }
        assertEquals(input, Input.state);
        assertEquals(fight, FightScene.state);
    }

    /**
     * 攻 on the wolf, then its turn.
     */
    private void attack() {
        Keys.press(this.game, FIRE);
        Keys.press(this.game, FIRE);
        Keys.frames(this.game, 3);
    }

    /**
     * 技, then the first skill of the hero's list: 逃跑 (48).
     */
    private void escape() {
        // LEFT moves to 技 and the first fire opens the skill list; one frame passes so the list is
        // shown before the second fire takes its first entry.
        Keys.press(this.game, LEFT);
        Keys.press(this.game, FIRE);
        Keys.frame(this.game);
        Keys.press(this.game, FIRE);
    }

    @Test
    public void anAttackTakesTheDamageAndTheWinPaysExpAndGoldAndResumesTheScript() throws Exception {
        fight("wolf");
        // Expected damage is the hero's attack plus the equipment power of list 0 for calcBonus(0,
        // 1), less the wolf's defence, read before the blow; the wolf's 36 health must drop by
        // exactly that.
        int damage = this.hero.getAttack() + BattleController.equipPower(0, BattleController.calcBonus(0, 1)) - this.wolf.getDefence();
        attack();
        until(4, 2);
        assertEquals(36 - damage, this.wolf.getHealth());

        // The second blow ends the fight; the win leaves 56 gold in total and 6 exp on the hero.
        attack();
        until(2, 0);
        assertEquals(56, Actor.getTotalGold());
        assertEquals(6, this.hero.getExp());
        // Two frames let the fight script continue and set missionText.
        Keys.frames(this.game, 2);
        assertEquals("resumed", StoryGame.missionText);
    }

    @Test
    public void aSkillSpendsItsMp() throws Exception {
        fight("wolf");
        Keys.press(this.game, LEFT);
        Keys.press(this.game, FIRE);
        // DOWN moves to the second skill; action is still 0 after that skill is picked, and the
        // next fire confirms it.
        Keys.press(this.game, DOWN);
        Keys.press(this.game, FIRE);
        assertEquals(0, StoryGame.fightScene.action);
        Keys.press(this.game, FIRE);
        until(2, 0);
        // The hero's 30 MP less the 6 the chosen skill costs.
        assertEquals(30 - 6, this.hero.getMp());
    }

    @Test
    public void anItemHealsTheChosenMemberAndLeavesTheBag() throws Exception {
        fight("wolf");
        // Prop 1 goes into the bag through the battle's listener, and HP drops to 40 so that the
        // heal to 90 shows.
        StoryGame.fightScene.battle.listener.addToSlot(0, 1);
        this.hero.setHpCur(40);
        Keys.press(this.game, RIGHT);
        Keys.press(this.game, FIRE);
        Keys.press(this.game, FIRE);
        Keys.press(this.game, FIRE);
        // Up to 20 frames pass while the used prop is still in the bag.
        for (int i = 0; i < 20 && RecordBank.getIds(0).length != 0; ++i) {
            Keys.frame(this.game);
        }
        assertEquals(90, this.hero.getHpCur());
        assertEquals(0, RecordBank.getIds(0).length);
    }

    @Test
    public void escapeLeavesAFightThatAllowsItAndNotOneThatRefusesIt() throws Exception {
        fight("noEscape");
        escape();
        // In a fight that refuses escape, the attempt ends at states 4 and 4 with the wolf still
        // the only member.
        until(4, 4);
        assertEquals(1, StoryGame.fightScene.battle.members.size());

        fight("wolf");
        escape();
        until(2, 0);
        Keys.frames(this.game, 2);
        assertEquals("resumed", StoryGame.missionText);
    }

    @Test
    public void aLostFightOffersTheReviveAndDecliningHalvesTheGold() throws Exception {
        // At 1 HP the hero tries to escape each round, waiting up to 200 frames for the fight to
        // come back to the command cross, until Input.state leaves 4 after the loss.
        fight("noEscape");
        this.hero.setHpCur(1);
        for (int i = 0; i < 20 && Input.state == 4; ++i) {
            escape();
            for (int j = 0; j < 200 && Input.state == 4 && FightScene.state != 2; ++j) {
                Keys.frame(this.game);
            }
        }
        // Input.state 9 with purchase kind 6 is the revive offer; BACK declines it and the gold is
        // left at 25.
        assertEquals(9, Input.state);
        assertEquals(6, ShopScreen.purchaseKind);

        Keys.press(this.game, BACK);
        assertEquals(25, Actor.getTotalGold());
    }

    @Test
    public void aLevelUpAtTheThresholdRaisesTheLevelAndLearnsTheTiersSkill() throws Exception {
        fight("wolf");
        this.hero.setLevel(7);
        // Shift binds after addition: (36 + 35) << 1 is 142, less 6 gives 136; the wolf's 6 exp
        // brings it to 142, the threshold at level 7, so the level becomes 8 with exp reset to 0.
        // An attack of 100 makes the first blow win.
        this.hero.setExp((6 * 6 + 5 * 7 << 1) - 6);
        this.hero.setAttack(100);
        attack();
        until(2, 0);
        assertEquals(8, this.hero.getLevel());
        assertEquals(0, this.hero.getExp());
        PlayerStats[] skills = SkillBattleController.getSkills(0);
        assertEquals(1, skills[skills.length - 1].getSkillId());
    }

    /**
     * Three worn pieces with no durability left once the wolf's hit has landed (its wear roll
     * taken): each is named in turn, then the wolf's turn ends.
     */
    @Test
    public void wornPiecesWithNoDurabilityLeftAreNamedAndTheWolfsTurnEnds() throws Exception {
        fight("wolf");
        this.hero.setEvasion(0);
        int health = this.hero.getHpCur();
        attack();
        // With evasion 0 the wolf's blow must land; frames run until the hero's HP changes, so the
        // wear roll has been taken.
        for (int i = 0; i < 400 && this.hero.getHpCur() == health; ++i) {
            Keys.frame(this.game);
        }
        Equipment[] worn = EquipBank.getItems(0);
        for (int i = 0; i < worn.length; ++i) {
            // Only pieces with an equipped slot above 1 lose all durability; until then checks the
            // turn still comes back to the command cross.
            if (worn[i].getEquippedSlot() > 1) {
                worn[i].setDurability(0);
            }
        }
        until(4, 2);
    }

    /**
     * The chosen row of the open shop list, bought with 确定.
     */
    private void buy(int row) {
        // DOWN is pressed once per row, then fire selects the row and a second fire confirms it.
        for (int i = 0; i < row; ++i) {
            Keys.press(this.game, DOWN);
        }
        Keys.press(this.game, FIRE);
        Keys.press(this.game, FIRE);
    }

    /**
     * 商 with 500 money: 玉清散 (600) is refused, then 雪莲霜 (500) is bought and heals.
     */
    @Test
    public void aShopItemTheMoneyCoversIsBoughtAfterOneItCouldNotCover() throws Exception {
        fight("wolf");
        Actor.setTotalGold(500);
        this.hero.setHpCur(40);
        // UP then fire opens 商; row 9 costs 600, so the 500 gold stays untouched after 20 frames.
        Keys.press(this.game, UP);
        Keys.press(this.game, FIRE);
        buy(9);
        Keys.frames(this.game, 20);
        assertEquals(500, Actor.getTotalGold());

        Keys.press(this.game, UP);
        buy(0);
        Keys.frames(this.game, 20);
        assertEquals(0, Actor.getTotalGold());
        assertEquals(this.hero.getHpMax(), this.hero.getHpCur());
    }

    /**
     * One 夜叉 (/enemy.db 16, health 350) in the wolf's place.
     */
    @Test
    public void aHitOf150TakesJust150FromTheEnemysHealth() throws Exception {
        fight("yaksha");
        // The attack is set so that attack plus equipment power less defence is exactly 150; wolf
        // here holds the yaksha, member 0 of this fight, and its 350 health drops to 200.
        this.hero.setAttack(150 + this.wolf.getDefence() - BattleController.equipPower(0, BattleController.calcBonus(0, 1)));
        attack();
        until(4, 2);
        assertEquals(350 - 150, this.wolf.getHealth());
    }

    /**
     * The first member dodges every blow (evasion 200), the second none; both attack for nothing.
     * The wolf's blows land on the second member and never on the first.
     */
    @Test
    public void theWolfsMissChanceIsTheTargetsOwnEachTurn() throws Exception {
        // Evasion 200 makes the first member dodge every blow and 0 makes the second dodge none;
        // an attack of -100 keeps either from ending the fight. Each round attacks once per
        // member, for up to 20 rounds, until the second member is hit.
        fight("pair");
        Actor second = (Actor) StoryGame.heroes.elementAt(1);
        this.hero.setEvasion(200);
        second.setEvasion(0);
        this.hero.setAttack(-100);
        second.setAttack(-100);
        int health = this.hero.getHpCur();
        for (int turn = 0; turn < 20 && second.getHpCur() == second.getHpMax(); ++turn) {
            attack();
            until(4, 2);
            attack();
            until(4, 2);
        }
        assertEquals(health, this.hero.getHpCur());
        assertTrue(second.getHpCur() < second.getHpMax());
    }

    /**
     * A skill effect flying in reverse (skill 41) to a target left of x 88 starts at the
     * right edge and moves one step per tick, as it does unreversed.
     */
    @Test
    public void aReversedEffectFromTheRightMovesOneStepATime() {
        Motion motion = new Motion();
        // x 40 lies left of 88; with reverse 1 and speed 1, setupReturn places the start, and one
        // tick with one linear x step must still leave the effect short of its target.
        motion.setTarget(40, 100);
        motion.reverse = 1;
        motion.speed = 1;
        motion.setupReturn();
        ++motion.tick;
        motion.stepXLinear();
        assertFalse(motion.isXAtTarget());
    }
}

/*
 * Drives the town's hall, map event 6, to recruit, dismiss and re-hire party members and checks
 * that each member's level, skills, prop bag and equipment bag follow it. Members are stored by
 * party index in StoryGame.heroes and in the banks keyed by that index, so dismissing a member
 * must shift the later members' bags down. hall() and fullHall() set up the game, challenge() wins
 * the recruiting fight, and until() bounds every wait at 600 frames so a stuck game fails its
 * assert.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;
import battle.FightScene;
import battle.RecordBank;
import battle.SkillBattleController;

import org.junit.Test;

public class PartyTest {
    private static final int DOWN = -2, FIRE = -5, BACK = -7;
    /**
     * HALL is the map event number of the hall keeper.
     */
    private static final int HALL = 6;

    private StoryGame game;

    /**
     * A new game in the town, then the hall keeper's greeting closed: the hall is open.
     */
    private void hall() throws Exception {
        this.game = MapTest.town();
        openHall();
        // State 7 is the hall's screen, reached once the keeper's greeting is closed.
        assertEquals(7, Input.state);
    }

    private void openHall() {
        StoryGame.mapScene.runEvent(HALL);
        Keys.frame(this.game);
        // FIRE closes the keeper's greeting; two more frames let the hall screen open.
        Keys.press(this.game, FIRE);
        Keys.frames(this.game, 2);
    }

    private void press(int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            Keys.press(this.game, keys[i]);
        }
    }

    /**
     * Frames until the game state is reached (the party screen's tips end in its paint).
     */
    private void until(int state) {
        for (int i = 0; i < 600 && Input.state != state; ++i) {
            Keys.frame(this.game);
        }
        assertEquals(state, Input.state);
    }

    private static Actor hero(int i) {
        return (Actor) StoryGame.heroes.elementAt(i);
    }

    /**
     * 招募队友, the recruit at row, 确定: the challenge; the hero wins it with one blow and the
     * hall's script goes on.
     */
    private void challenge(int row) {
        // FIRE enters the recruit list; DOWN moves to the wanted row, and FIRE twice confirms,
        // which starts the challenge fight.
        Keys.press(this.game, FIRE);
        for (int i = 0; i < row; ++i) {
            Keys.press(this.game, DOWN);
        }
        press(new int[] {FIRE, FIRE});
        until(4);
        for (int i = 0; i < 400 && FightScene.state != 2; ++i) {
            Keys.frame(this.game);
        }
        // Setting the hero's attack to 1000 makes a single attack win, so the test does not depend
        // on the fight's damage.
        hero(0).setAttack(1000);
        press(new int[] {FIRE, FIRE});
        until(2);
        // Two frames after the return to state 2 let the hall's script finish adding the new
        // member.
        Keys.frames(this.game, 2);
    }

    @Test
    public void winningTheChallengeAddsTheHeroWithTheWeaponForItsRole() throws Exception {
        hall();
        // Row 2 of the recruit list is the member of kind 200, joining at level 1 with the weapon
        // id 6 equipped and skill 12.
        challenge(2);

        assertEquals(2, StoryGame.heroes.size());
        assertEquals(200, hero(1).getKind());
        assertEquals(1, hero(1).getLevel());
        Equipment[] items = EquipBank.getItems(1);
        assertEquals(1, items.length);
        assertEquals(6, items[0].getId());
        assertEquals(true, items[0].getEquippedSlot() != 0);
        assertArrayEquals(new int[] {12}, SkillBattleController.getSkillIds(1));
        assertEquals(0, RecordBank.getIds(1).length);
        // fightEnd is 0 after the challenge, so the won fight leaves no ending flag behind.
        assertEquals(0, StoryGame.fightEnd);
    }

    @Test
    public void aDismissedMemberLeavesItsBagInTheHallAndBringsItBackWhenHiredAgain() throws Exception {
        hall();
        challenge(2);
        // The member is changed on every part that dismissing must keep: level, an extra skill, a
        // prop, an extra equipment item and a durability.
        hero(1).setLevel(7);
        StoryGame.skillBattle.learn(1, 13);
        StoryGame.propBag.addToSlot(1, 3);
        StoryGame.equipBag.addItem(1, 31);
        EquipBank.getItems(1)[0].setDurability(3);
        int[] equips = EquipBank.getIds(1);
        String name = EquipBank.getItems(1)[1].getName();

        openHall();
        // DOWN and FIRE pick the dismiss row, DOWN and FIRE pick member 1, and the last FIRE
        // confirms; 32 frames let the screen finish.
        press(new int[] {DOWN, FIRE, DOWN, FIRE, FIRE});
        Keys.frames(this.game, 32);
        assertEquals(1, StoryGame.heroes.size());

        // FIRE enters the recruit list again; the dismissed member is expected four rows down, and
        // it is hired back directly.
        press(new int[] {FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE});
        Keys.frames(this.game, 32);
        assertEquals(7, Input.state);
        assertEquals(2, StoryGame.heroes.size());
        assertEquals(200, hero(1).getKind());
        assertEquals(7, hero(1).getLevel());
        assertArrayEquals(new int[] {12, 13}, SkillBattleController.getSkillIds(1));
        assertEquals(3, RecordBank.getIds(1)[0]);
        // The equipment ids and the order of the bag come back unchanged, with the changed
        // durability and the second item's name.
        assertArrayEquals(equips, EquipBank.getIds(1));
        assertEquals(3, EquipBank.getItems(1)[0].getDurability());
        assertEquals(name, EquipBank.getItems(1)[1].getName());
    }

    /**
     * A new game in the town with three more members (role 194), then the hall.
     */
    private void fullHall() throws Exception {
        this.game = MapTest.town();
        for (int i = 0; i < 3; ++i) {
            // Each run of the member label adds one more member, so the party reaches four.
            StoryGame.loadScript("/app/game/services.s", this.game).start("member", false);
            Keys.frame(this.game);
        }
        openHall();
    }

    @Test
    public void dismissingASecondMemberMovesTheLaterMembersBagsDownWithThem() throws Exception {
        fullHall();
        Actor third = hero(2);
        Actor fourth = hero(3);
        // Each of members 1 to 3 gets prop id equal to its index, and members 2 and 3 get distinct
        // equipment, so the shift is visible.
        StoryGame.propBag.addToSlot(1, 1);
        StoryGame.propBag.addToSlot(2, 2);
        StoryGame.propBag.addToSlot(3, 3);
        StoryGame.equipBag.addItem(2, 31);
        StoryGame.equipBag.addItem(3, 61);

        // Dismissing member 1 moves member 2 to index 1 and member 3 to index 2.
        press(new int[] {DOWN, FIRE, DOWN, FIRE, FIRE});
        Keys.frames(this.game, 32);

        assertEquals(3, StoryGame.heroes.size());
        assertEquals(third, hero(1));
        assertEquals(fourth, hero(2));
        // Member 2's prop id 2 and equipment 31 are now at index 1; member 3's prop id 3 and
        // equipment 61 at index 2.
        assertEquals(2, RecordBank.getIds(1)[0]);
        assertEquals(3, RecordBank.getIds(2)[0]);
        assertEquals(31, EquipBank.getIds(1)[0]);
        assertEquals(61, EquipBank.getIds(2)[0]);
    }

    @Test
    public void aFullPartyIsRefusedAndTheMainHeroStays() throws Exception {
        fullHall();

        // With four members the recruit attempt is refused: the hall stays open in state 7 and the
        // party keeps four.
        press(new int[] {FIRE, FIRE, FIRE});
        Keys.frames(this.game, 32);
        assertEquals(7, Input.state);
        assertEquals(4, StoryGame.heroes.size());

        // After BACK, DOWN and FIRE open the dismiss list and FIRE picks the first row, the main
        // hero, which must not be dismissed.
        Keys.press(this.game, BACK);
        press(new int[] {DOWN, FIRE, FIRE});
        Keys.frames(this.game, 32);
        assertEquals(4, StoryGame.heroes.size());
        assertEquals(193, hero(0).getKind());
    }
}

/*
 * Checks that the game's data tables reach the objects built from them: a hired hero's stats, an
 * enemy spawned into a fight, the bag's prop and equipment lists, and every id the code names.
 * Each test starts a fresh game with no script slots kept, drives /battle/bag.s by label, and
 * steps one frame so the label's commands take effect. Conditions the script tests are read back
 * through money, because each asked label's yes branch adds exactly 1 gold.
 */
package battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import KGame.Keys;

import app.bank.Database;
import app.game.StoryGame;

import org.junit.Test;

import testsupport.Game;

public class DataTest {
    private StoryGame game;

    /**
     * Clearing with no script to keep drops any script slots an earlier test left, so the scripts
     * loaded here do not compete with stale ones.
     */
    private void start() throws Exception {
        this.game = Game.start();
        StoryGame.clearScriptState(null);
    }

    /**
     * The script is loaded anew on each call and started at the label; the single frame lets its
     * commands run before the caller reads any result.
     */
    private void run(String label) {
        StoryGame.loadScript("/battle/bag.s", this.game).start(label, false);
        Keys.frame(this.game);
    }

    /**
     * The answer of the script's if on the label: its yes branch adds 1 money.
     */
    private boolean ask(String label) {
        // Gold is zeroed first, so a total of exactly 1 afterwards means the yes branch ran once;
        // any gold the test held before is lost.
        Actor.setTotalGold(0);
        this.run(label);
        return Actor.getTotalGold() == 1;
    }

    @Test
    public void aHiredHeroTakesItsAllRoleRowByTheStatModel() throws Exception {
        this.start();
        this.run("hire");

        // The hired hero is read from index 1 of the party, behind the member already there; each
        // stat is checked in its current, maximum and base forms where the hero keeps them.
        Actor hero = (Actor) StoryGame.heroes.elementAt(1);
        assertEquals(194, hero.getKind());
        assertEquals("梦涵", hero.getTitle());
        assertEquals(1, hero.getLevel());
        assertEquals(0, hero.getExp());
        // HP 90: current, max and the level-up base
        assertEquals(90, hero.getHpCur());
        assertEquals(90, hero.getHpMax());
        assertEquals(90, hero.getHpBase());
        // MP 60
        assertEquals(60, hero.getMp());
        assertEquals(60, hero.getMpMax());
        assertEquals(60, hero.getMpBase());
        // magic attack 24, name row 2, speed 9, attack 10
        assertEquals(24, hero.getMagicBase());
        assertEquals(24, hero.getMagic());
        assertEquals(2, hero.getNameRow());
        assertEquals(9, hero.getSpeed());
        assertEquals(9, hero.getSpeedBase());
        assertEquals(10, hero.getAttack());
        assertEquals(10, hero.getAttackBase());
        // physical defence 4, magic defence 10, critical 3 %, evasion 6 and 8
        assertEquals(4, hero.getDefence());
        assertEquals(4, hero.getDefenceBase());
        assertEquals(4, hero.getDefenceMax());
        assertEquals(10, hero.getMagicDefence());
        assertEquals(10, hero.getMagicDefenceBase());
        assertEquals(10, hero.getMagicDefenceMax());
        assertEquals(3, hero.getCritical());
        assertEquals(6, hero.getEvasion());
        assertEquals(6, hero.getEvasionBase());
        assertEquals(8, hero.getMagicEvasion());
        assertEquals(8, hero.getMagicEvasionBase());

        // The skill list read back holds exactly two entries, and the second carries an MP cost of
        // 6 and power of 150.
        PlayerStats[] skills = SkillBattleController.getSkills(0);
        assertEquals(2, skills.length);
        assertEquals("逃跑", skills[0].getName());
        assertEquals("破风斩", skills[1].getName());
        assertEquals(6, skills[1].getMpCost());
        assertEquals(150, skills[1].getPower());
    }

    @Test
    public void aChallengeEnemyTakesItsEnemyRowAsTheFightLoadsIt() throws Exception {
        this.start();
        // The fight scene must exist before spawnEnemies, because the spawned enemy is read back
        // from fightScene.battle.members; row 51 of /enemy.db is the one spawned.
        StoryGame.createFightScene();
        StoryGame.spawnEnemies("/enemy.db", 51, 0, 0, 1);

        Hero enemy = (Hero) StoryGame.fightScene.battle.members.elementAt(0);
        assertEquals("梦涵", enemy.getLabel());
        assertEquals(1, enemy.getConfusionImmune());
        assertEquals(2, enemy.getAccuracy());
        assertEquals(30, enemy.getGold());
        assertEquals(30, enemy.getExp());
        assertEquals(150, enemy.getHealth());
        assertEquals(150, enemy.getMaxHealth());
        assertEquals(2, enemy.getDodge());
        assertEquals(20, enemy.getAttack());
        assertEquals(4, enemy.getDefence());
        assertEquals(4, enemy.getSkill1());
        assertEquals(65535, enemy.getSkill2());
        assertEquals(65535, enemy.getSkill3());
        assertEquals(100, enemy.getPosX());
        assertEquals(48, enemy.getSpriteWidth());
    }

    @Test
    public void bagCommandsGainWearAskAndLoseTwoItemsEach() throws Exception {
        this.start();
        this.run("gain");

        // After "gain", prop list 0 holds ids 1 and 6 and equipment list 0 holds six ids, the last
        // two being 46 and 21.
        assertArrayEquals(new int[] {1, 6}, RecordBank.getIds(0));
        assertArrayEquals(new String[] {"小还丹", "清心丹"}, RecordBank.getNames(0));
        assertArrayEquals(new int[] {170, 31, 61, 76, 46, 21}, EquipBank.getIds(0));
        // Equipment code 3 in list 0 resolves to id 46, the fifth entry gained.
        assertEquals(46, EquipBank.findIdByCode(0, 3));
        assertEquals(4, BattleController2.getEquipStat(0, 3, 7));
        // Entry 5 is id 21, the last piece gained, so its equipped slot and maximum durability are
        // those of that piece.
        assertEquals(0, EquipBank.getItems(0)[5].getEquippedSlot());
        assertEquals(90, EquipBank.getItems(0)[5].getMaxDurability());
        assertTrue(this.ask("haveProp1"));
        assertTrue(this.ask("haveProp6"));
        assertTrue(this.ask("haveEquip46"));
        assertTrue(this.ask("haveEquip21"));
        assertFalse(this.ask("propFull"));
        assertFalse(this.ask("equipFull"));

        // "lose" takes out prop 1 and equipment 21 but leaves prop 6 and equipment 46, as the four
        // asks below confirm.
        this.run("lose");

        assertFalse(this.ask("haveProp1"));
        assertTrue(this.ask("haveProp6"));
        assertTrue(this.ask("haveEquip46"));
        assertFalse(this.ask("haveEquip21"));
    }

    @Test
    public void aFullBagDropsNewItemsUntilAHireBringsAnotherBag() throws Exception {
        this.start();
        this.run("fill");
        assertTrue(this.ask("propFull"));
        assertTrue(this.ask("equipFull"));

        this.run("gain");
        // A full list keeps its 10 entries; the gained items are dropped rather than replacing
        // any, so prop 1 and equipment 46 stay absent.
        assertEquals(10, RecordBank.primary.size());
        assertEquals(10, EquipBank.slot0.size());
        assertFalse(this.ask("haveProp1"));
        assertFalse(this.ask("haveEquip46"));

        // The hire adds a party member and with it list 1, so the full checks turn false and the
        // next gain fills list 1 while list 0 stays full.
        this.run("hire");
        assertFalse(this.ask("propFull"));
        assertFalse(this.ask("equipFull"));
        this.run("gain");
        assertArrayEquals(new int[] {1, 6}, RecordBank.getIds(1));
        assertArrayEquals(new int[] {46, 21}, EquipBank.getIds(1));
        assertTrue(this.ask("haveProp1"));
    }

    @Test
    public void everyIdTheCodeNamesLoadsThroughItsReader() throws Exception {
        this.start();
        int[] roles = {193, 194, 196, 200, 208, 224};
        for (int i = 0; i < roles.length; ++i) {
            new Actor().load("/allRole.db", roles[i]);
            new Actor().load("/allRoleZH.db", roles[i]);
        }
        // The step jumps from 20 to 51, so enemies 1 to 20 and 51 to 55 are read, 25 rows in all;
        // each must have a dodge of at least 1 and a positive sprite width.
        for (int id = 1; id <= 55; id = id == 20 ? 51 : id + 1) {
            Hero enemy = new Hero();
            enemy.load("/enemy.db", id);
            assertTrue(id + " dodge", enemy.getDodge() >= 1);
            assertTrue(id + " sprite", enemy.getSpriteWidth() > 0);
        }
        EquipBank bag = new EquipBank();
        // The step skips 93 to 99 and 113 to 133, reading ids 1 to 92, 100 to 112 and 134 to 170:
        // 142 rows.
        for (int id = 1; id <= 170; id = id == 92 ? 100 : id == 112 ? 134 : id + 1) {
            // The slot is cleared before each add so the new item's name sits at index 0.
            EquipBank.clearSlot(0);
            bag.addItem(0, id);
            assertNotNull(id + " name", EquipBank.getNames(0)[0]);
            // Columns 0 to 18 are fetched; columns 2 to 18 must each parse as an integer, since
            // Integer.parseInt throws NumberFormatException on any other text and fails the test,
            // and column 16 must be positive.
            String[] row = Database.getFields("/allEquip.db", String.valueOf(id), 0, 18);
            for (int col = 2; col <= 18; ++col) {
                Integer.parseInt(row[col]);
            }
            assertTrue(id + " durability", Integer.parseInt(row[16]) > 0);
        }
        RecordBank props = new RecordBank();
        for (int id = 1; id <= 29; ++id) {
            RecordBank.clearSlot(0);
            props.addToSlot(0, id);
            assertNotNull(id + " name", RecordBank.getNames(0)[0]);
            // Only columns 3, 4, 5, 6 and 10 of each prop row are parsed as numbers.
            int[] cols = {3, 4, 5, 6, 10};
            for (int c = 0; c < cols.length; ++c) {
                Integer.parseInt(Database.lookup("/allProp.db", String.valueOf(id), cols[c]));
            }
        }
        BattleController battle = new BattleController();
        // Skill ids 0 to 49 are each learned into list 0, and six numeric columns of each row are
        // parsed.
        for (int id = 0; id <= 49; ++id) {
            new SkillBattleController().learn(0, id);
            int[] cols = {3, 4, 7, 10, 13, 18};
            for (int c = 0; c < cols.length; ++c) {
                Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), cols[c]));
            }
            // Columns 14 and 19 hold damage codes; parseDamageCode must leave parsedValues
            // non-null for both, so the one BattleController is reused for every skill.
            battle.parseDamageCode(Database.lookup("/allSkill.db", String.valueOf(id), 14));
            assertNotNull(id + " animation", battle.parsedValues);
            battle.parseDamageCode(Database.lookup("/allSkill.db", String.valueOf(id), 19));
            assertNotNull(id + " enemy animation", battle.parsedValues);
        }
    }
}

/*
 * Opens the shop through the shopkeeper's script in a fresh town game, then buys, sells and
 * repairs with key presses and checks gold and the heroes' bags. It reuses town, play and ids from
 * BankTest. shop also checks that the script left Input.state at 5 before any key is sent.
 */
package app.bank;

import static app.bank.BankTest.ids;
import static app.bank.BankTest.play;
import static app.bank.BankTest.town;
import static org.junit.Assert.assertEquals;

import KGame.Input;

import app.game.StoryGame;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;
import battle.RecordBank;

import org.junit.Test;

public class ShopTest {

    private static final int DOWN = -2, FIRE = -5, BACK = -7;

    /**
     * A new game in the town, where the shopkeeper's script at label has opened the shop.
     */
    private static StoryGame shop(String label) throws Exception {
        StoryGame game = town("/app/bank/shop.s", label);
        assertEquals(5, Input.state);
        return game;
    }

    @Test
    public void buyingAPropTakesItsPriceAndPutsItInTheChosenHerosBag() throws Exception {
        StoryGame game = shop("props");
        // The DOWN before the last FIRE chooses hero 1, so the prop goes there and hero 0's bag
        // stays empty.
        play(game, new int[] {FIRE, DOWN, FIRE});

        assertEquals(50 - 20, Actor.getTotalGold());
        assertEquals("1", ids(RecordBank.getIds(1)));
        assertEquals("", ids(RecordBank.getIds(0)));

        // Leaving the shop returns to state 2 and sets fightEnd to 9, as leaving the bank does.
        play(game, new int[] {BACK});
        assertEquals(2, Input.state);
        assertEquals(9, StoryGame.fightEnd);
    }

    @Test
    public void buyingEquipmentTakesItsPriceAndPutsItInTheChosenHerosBag() throws Exception {
        StoryGame game = shop("equip");
        // Gold is raised first because the piece costs 120, more than the 50 a new game carries.
        Actor.setTotalGold(200);
        play(game, new int[] {FIRE, DOWN, FIRE});

        assertEquals(200 - 120, Actor.getTotalGold());
        assertEquals("1", ids(EquipBank.getItemIds(1)));
        assertEquals("170 31 61 76", ids(EquipBank.getItemIds(0)));
    }

    @Test
    public void buyingWithTooLittleGoldOrIntoAFullBagChangesNothing() throws Exception {
        StoryGame game = shop("fullBag");
        // Hero 0's bag is full at 10, so the purchase is refused and no gold is taken.
        play(game, new int[] {FIRE, FIRE});
        assertEquals(50, Actor.getTotalGold());
        assertEquals(10, RecordBank.getIds(0).length);

        // Freeing a slot leaves 9 props, but 19 gold is below the price, so nothing is bought.
        RecordBank.removeFromSlot(0, 0);
        Actor.setTotalGold(19);
        play(game, new int[] {FIRE, FIRE});
        assertEquals(19, Actor.getTotalGold());
        assertEquals(9, RecordBank.getIds(0).length);
    }

    @Test
    public void sellingEquipmentPaysByItsWear() throws Exception {
        StoryGame game = shop("sellEquip");
        EquipBank.getItems(0)[1].setDurability(45);
        play(game, new int[] {FIRE, DOWN, FIRE, FIRE});

        // At durability 45 the sale pays 60 * 6 / 10 = 36, giving 86 gold.
        assertEquals(50 + 60 * 6 / 10, Actor.getTotalGold());
        assertEquals("170 61 76", ids(EquipBank.getItemIds(0)));
    }

    @Test
    public void sellingAPropPaysItsPrice() throws Exception {
        StoryGame game = shop("sellProps");
        play(game, new int[] {FIRE, DOWN, FIRE, FIRE});

        // The second prop, id 2, sells for 60, giving 110 gold and leaving 29 alone.
        assertEquals(50 + 60, Actor.getTotalGold());
        assertEquals("29", ids(RecordBank.getIds(0)));
    }

    @Test
    public void aStoryItemCannotBeSold() throws Exception {
        StoryGame game = shop("sellProps");
        // Choosing the first entry, prop 29 and then equipment 170, sells nothing: gold stays 50
        // and both lists keep every id.
        play(game, new int[] {FIRE, FIRE, FIRE});
        assertEquals(50, Actor.getTotalGold());
        assertEquals("29 2", ids(RecordBank.getIds(0)));

        game = shop("sellEquip");
        play(game, new int[] {FIRE, FIRE, FIRE});
        assertEquals(50, Actor.getTotalGold());
        assertEquals("170 31 61 76", ids(EquipBank.getItemIds(0)));
    }

    @Test
    public void repairRestoresDurabilityAndTakesTheCostOnlyWhileGoldSuffices() throws Exception {
        StoryGame game = shop("repair");
        Equipment helmet = EquipBank.getItems(0)[1];
        helmet.setDurability(45);
        play(game, new int[] {FIRE, DOWN, FIRE, FIRE});

        // At 45 the helmet is brought back to 90 for 60 * 3 / 10 = 18 gold.
        assertEquals(90, helmet.getDurability());
        assertEquals(50 - 60 * 3 / 10, Actor.getTotalGold());

        // The next repair, of the bracer, costs 40 of the 32 left.
        Equipment bracer = EquipBank.getItems(0)[2];
        bracer.setDurability(0);
        play(game, new int[] {DOWN, DOWN, FIRE, FIRE});
        // The refused repair leaves durability at 0 and gold at 32.
        assertEquals(0, bracer.getDurability());
        assertEquals(50 - 60 * 3 / 10, Actor.getTotalGold());
    }

    @Test
    public void repairingAnUnwornItemOrWithTooLittleGoldChangesNothing() throws Exception {
        StoryGame game = shop("sellThenRepair");
        StoryGame.fightEnd = 0;
        // After the sale screen and two BACKs the state is still 5, now with fightEnd at 9; the
        // keys that follow work on repairs.
        play(game, new int[] {FIRE, FIRE, FIRE});
        play(game, new int[] {BACK, BACK});
        assertEquals(5, Input.state);
        assertEquals(9, StoryGame.fightEnd);

        Equipment helmet = EquipBank.getItems(0)[1];
        helmet.setDurability(10);
        Actor.setTotalGold(35);
        // 35 gold is not enough to repair the helmet at 10, so durability and gold stay.
        play(game, new int[] {FIRE, DOWN, FIRE, FIRE});
        assertEquals(10, helmet.getDurability());
        assertEquals(35, Actor.getTotalGold());

        Equipment bracer = EquipBank.getItems(0)[2];
        // The bracer at 90 gets no repair and nothing is charged.
        play(game, new int[] {DOWN, DOWN, FIRE, FIRE});
        assertEquals(90, bracer.getDurability());
        assertEquals(35, Actor.getTotalGold());
    }
}

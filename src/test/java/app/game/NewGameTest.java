/*
 * Checks what choosing a new game on the title menu sets up: the party of one hero, that hero's
 * equipped starting items and the starting gold, and the map state MapTest.town() ends in.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import KGame.Keys;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;

import org.junit.Test;

import testsupport.Game;

public class NewGameTest {

    @Test
    public void newGameFromTheTitleMenuBuildsTheParty() throws Exception {
        StoryGame game = Game.title();
        // Gold is set high first so the assert of 50 shows a new game sets the gold instead of
        // keeping the old amount.
        Actor.setTotalGold(999);
        Keys.press(game, -5);

        assertEquals(1, StoryGame.heroes.size());
        assertEquals(193, ((Actor) StoryGame.heroes.elementAt(0)).getKind());
        Equipment[] items = EquipBank.getItems(0);
        // The four starting item ids in bag order; each must also be equipped, shown by a nonzero
        // equipped slot.
        int[] ids = {170, 31, 61, 76};
        assertEquals(4, items.length);
        for (int i = 0; i < 4; ++i) {
            assertEquals(ids[i], items[i].getId());
            assertEquals(true, items[i].getEquippedSlot() != 0);
        }
        assertEquals(50, Actor.getTotalGold());
    }

    @Test
    public void newGameRunsMapEvent111IntoTheTownWithTheHeroAtItsStart() throws Exception {
        MapTest.town();

        assertEquals(2, KGame.Input.state);
        assertEquals("three", StoryGame.getMapName());
        assertEquals(1, entity.ActorSprite.getActors().size());
        assertEquals(10, MapTest.hero().getX());
        assertEquals(24, MapTest.hero().getY());
        // The direction value 6 is the hero's facing at the town start.
        assertEquals(6, MapTest.hero().getDirection());
    }
}

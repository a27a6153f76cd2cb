package game;

import app.game.StoryGame;
import battle.Actor;

public final class PartyStatus {
	/**
	 * True when a party member who is not down (state 3) has lost health.
	 */
	public static boolean canHeal() {
		for (int i = 0; i < StoryGame.heroes.size(); ++i) {
			Actor actor = (Actor) StoryGame.heroes.elementAt(i);
			if (actor.getState() != 3 && actor.getHpCur() < actor.getHpMax()) {
				return true;
			}
		}
		return false;
	}
}

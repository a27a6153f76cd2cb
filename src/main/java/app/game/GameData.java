package app.game;

import battle.Actor;
import battle.EquipBank;
import battle.RecordBank;
import battle.SkillBattleController;

import java.util.Vector;

/**
 * The saved game: party, skills, bags, hire state and bank storage, written and read back under a
 * save key.
 */
public final class GameData {
	public Vector actors;
	public SkillBattleController skills;
	public RecordBank props;
	public EquipBank equips;
	public PartyScreen party;
	public app.bank.BankScreen bank;

	/**
	 * Writes record "actorRms" + key in the layout TransitionScreen reads back.
	 */
	public final void syncHeroes(String key) {
		// TODO(save)
	}

	public final void syncSkills(String key) {
		// TODO(save)
	}

	public final void syncProps(String key) {
		// TODO(save)
	}

	public final void syncEquips(String key) {
		// TODO(save)
	}

	public static void load(String key) {
		// TODO(save)
	}

	public final void loadRecords(String key) {
		// TODO(save)
	}

	public final void loadEvents(String key) {
		// TODO(save)
	}

	/**
	 * The hired member of role kind, rebuilt from the record PartyScreen wrote under its id.
	 */
	public static Actor createActor(int kind) {
		// TODO(party)
		Actor actor = new Actor();
		actor.load("/allRole.db", kind);
		return actor;
	}
}

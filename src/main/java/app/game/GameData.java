/*
 * Saves and restores the game as four record stores, each named by a prefix plus the save key:
 * actorRms, skills, props and equips, where equips also carries hire and bank state. Each sync
 * method writes counts and fields in a fixed order, and the matching load must read them back in
 * exactly that order because the store holds no field names. party and bank must be set before the
 * equips methods run, and loadSkills goes through the global StoryGame.gameData. In the sync and
 * load methods an IOException is only logged, and the rest of that record is skipped.
 */
package app.game;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;
import battle.PlayerStats;
import battle.RecordBank;
import battle.SkillBattleController;

import java.io.IOException;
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
	/**
	 * Used only by syncEquips and loadEquips, for the hired flags and the recruit roster.
	 */
	public PartyScreen party;
	public app.bank.BankScreen bank;

	/**
	 * Writes record "actorRms" + key in the layout TransitionScreen reads back.
	 */
	public final void syncHeroes(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("actorRms" + key, 6)) {
			try {
				// The member count comes first so a reader knows how many member blocks follow
				// before the five shared values written after the loop.
				store.write(this.actors.size());
				for (int i = 0; i < this.actors.size(); ++i) {
					Actor actor = (Actor) this.actors.elementAt(i);
					store.write(actor.getLevel());
					store.write(actor.getState());
					store.write(actor.getKind());
					store.write(actor.getHpCur());
					store.write(actor.getMp());
					store.write(actor.getSpeedBase());
					store.write(actor.getDefence());
					store.write(actor.getAttack());
					store.write(actor.getMagicDefence());
					store.write(actor.getExp());
					store.writeString(actor.getTitle());
					store.write(actor.getMagicBase());
					store.write(actor.getNameRow());
					store.write(actor.getMagic());
					store.write(actor.getHpMax());
					store.write(actor.getMpMax());
					store.write(actor.getMode());
					store.write(actor.getCritical());
					store.write(actor.getDefenceMax());
					store.write(actor.getMagicDefenceMax());
					store.write(actor.getPoison());
					store.write(actor.getCurse());
					store.write(actor.getSeal());
					store.write(actor.getConfusion());
					store.write(actor.isPromoted());
					store.write(actor.getHpBase());
					store.write(actor.getMpBase());
					store.write(actor.getSpeed());
					store.write(actor.getAttackBase());
					store.write(actor.getDefenceBase());
					store.write(actor.getMagicDefenceBase());
					store.write(actor.getModeValue());
					store.write(actor.getEvasion());
					store.write(actor.getEvasionBase());
					store.write(actor.getExtraD());
					store.write(actor.getMagicEvasion());
					store.write(actor.getMagicEvasionBase());
					store.write(actor.isHiddenFlag());
				}
				// These shared values are written once after all members, not once per member.
				store.write(Actor.getTotalGold());
				store.write(Actor.getPictureY());
				store.write(Actor.getAmmoMax());
				store.write(Actor.isSoundOn());
				store.write(Actor.isMusicOn());
				store.close();
			} catch (IOException e) {
				KGame.Log.print("保存失败");
			}
		}
	}

	/**
	 * The four skill lists, each skill by id with its changing values.
	 */
	public final void syncSkills(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("skills" + key, 6)) {
			try {
				// There are always exactly four lists and no list count is stored, so the reader
				// must also loop four times. Each list starts with its own length.
				for (int list = 0; list < 4; ++list) {
					PlayerStats[] skills = SkillBattleController.getSkills(list);
					store.write(skills.length);
					for (int i = 0; i < skills.length; ++i) {
						// The id comes first because loadSkills relearns the skill from it before
						// restoring the eight values that follow.
						store.write(skills[i].getSkillId());
						store.write(skills[i].getMpCost());
						store.write(skills[i].getPower());
						store.write(skills[i].getMagicPower());
						store.write(skills[i].getLevel());
						store.write(skills[i].getThresholdBase());
						store.write(skills[i].getThreshold());
						store.write(skills[i].getUses());
						store.write(skills[i].isAnnounced());
					}
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("保存失败");
			}
		}
	}

	/**
	 * The four prop bags by id.
	 */
	public final void syncProps(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("props" + key, 6)) {
			try {
				for (int slot = 0; slot < 4; ++slot) {
					int[] ids = RecordBank.getIds(slot);
					// Each bag is stored as its length followed by its ids, so an empty bag writes
					// just 0.
					store.write(ids.length);
					for (int i = 0; i < ids.length; ++i) {
						store.write(ids[i]);
					}
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("保存失败");
			}
		}
	}

	/**
	 * The four equipment bags, the party hall's hired flags and recruits, and the bank's savings
	 * and storage.
	 */
	public final void syncEquips(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("equips" + key, 6)) {
			try {
				for (int slot = 0; slot < 4; ++slot) {
					Equipment[] items = EquipBank.getItems(slot);
					store.write(items.length);
					for (int i = 0; i < items.length; ++i) {
						// The id comes first so loadEquips can recreate the item with addItem
						// before overwriting its ten saved values.
						store.write(items[i].getId());
						store.write(items[i].getEquippedSlot());
						store.writeString(items[i].getName());
						store.write(items[i].getMagicAttack());
						store.write(items[i].getDefence());
						store.write(items[i].getMagicDefence());
						store.write(items[i].getLevel());
						store.write(items[i].getEvasion());
						store.write(items[i].getMagicEvasion());
						store.write(items[i].getMaxDurability());
						store.write(items[i].getDurability());
					}
				}
				// After the four bags come, in order, the hired flags, the recruit roster, the
				// saved gold and the two bank string lists. Each list is prefixed by its size.
				store.write(this.party.hired.length);
				for (int i = 0; i < this.party.hired.length; ++i) {
					store.write(this.party.hired[i]);
				}
				Choice[] recruits = PartyScreen.getRoster();
				store.write(recruits.length);
				for (int i = 0; i < recruits.length; ++i) {
					store.writeString(recruits[i].label);
					store.write(recruits[i].value);
					store.write(recruits[i].count);
				}
				store.write(this.bank.savedGold);
				store.write(this.bank.storedItems.size());
				for (int i = 0; i < this.bank.storedItems.size(); ++i) {
					store.writeString((String) this.bank.storedItems.elementAt(i));
				}
				store.write(this.bank.storedEquips.size());
				for (int i = 0; i < this.bank.storedEquips.size(); ++i) {
					store.writeString((String) this.bank.storedEquips.elementAt(i));
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("保存失败");
			}
		}
	}

	/**
	 * True if a save is stored under key.
	 */
	public static boolean exists(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		// Only the actorRms record is checked, so a save whose other three records are missing
		// still counts as existing.
		if (!store.open("actorRms" + key, 1)) {
			return false;
		}
		// The open has already shown the record exists, so a failure while closing is ignored and
		// true is still returned.
		try {
			store.close();
		} catch (IOException e) {
		}
		return true;
	}

	/**
	 * Reads back syncSkills.
	 */
	public static void loadSkills(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("skills" + key, 1)) {
			try {
				for (int list = 0; list < 4; ++list) {
					// The setters below address getSkills(list)[i], which holds the skill just
					// learned only if the list starts empty and learn adds skills in order. That
					// is why the list is reset first.
					SkillBattleController.resetSkillList(list);
					int count = store.readInt();
					for (int i = 0; i < count; ++i) {
						// Although the method is static, it learns skills through
						// StoryGame.gameData, which must already be set.
						StoryGame.gameData.skills.learn(list, store.readInt());
						PlayerStats skill = SkillBattleController.getSkills(list)[i];
						skill.setMpCost(store.readInt());
						skill.setPower(store.readInt());
						skill.setMagicPower(store.readInt());
						skill.setLevel(store.readInt());
						skill.setThresholdBase(store.readInt());
						skill.setThreshold(store.readInt());
						skill.setUses(store.readInt());
						skill.setAnnounced(store.readBoolean());
					}
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("读取失败");
			}
		}
	}

	/**
	 * Reads back syncProps.
	 */
	public final void loadProps(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("props" + key, 1)) {
			try {
				for (int slot = 0; slot < 4; ++slot) {
					// Each slot is cleared just before its ids are read. If reading fails partway,
					// the earlier bags hold saved ids, the failing bag is partly filled, and later
					// bags keep their old contents.
					RecordBank.clearSlot(slot);
					int count = store.readInt();
					for (int i = 0; i < count; ++i) {
						this.props.addToSlot(slot, store.readInt());
					}
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("读取失败");
			}
		}
	}

	/**
	 * Reads back syncEquips.
	 */
	public final void loadEquips(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("equips" + key, 1)) {
			try {
				for (int slot = 0; slot < 4; ++slot) {
					EquipBank.clearSlot(slot);
					int count = store.readInt();
					for (int i = 0; i < count; ++i) {
						this.equips.addItem(slot, store.readInt());
						// The item is fetched by index right after addItem, so the same rule as in
						// loadSkills holds: the bag must start empty and fill in order.
						Equipment item = EquipBank.getItems(slot)[i];
						item.setEquippedSlot(store.readInt());
						item.setName(store.readString());
						item.setMagicAttack(store.readInt());
						item.setDefence(store.readInt());
						item.setMagicDefence(store.readInt());
						item.setLevel(store.readInt());
						item.setEvasion(store.readInt());
						item.setMagicEvasion(store.readInt());
						item.setMaxDurability(store.readInt());
						item.setDurability(store.readInt());
					}
				}
				int count = store.readInt();
				for (int i = 0; i < count; ++i) {
					// Values go into the existing hired array, so the stored count must not exceed
					// its length.
					this.party.hired[i] = store.readInt();
				}
				// The roster and both bank lists are emptied before refilling, so loading replaces
				// them rather than appending.
				PartyScreen.recruits.removeAllElements();
				count = store.readInt();
				for (int i = 0; i < count; ++i) {
					Choice choice = new Choice();
					choice.label = store.readString();
					choice.value = store.readInt();
					choice.count = store.readInt();
					PartyScreen.recruits.addElement(choice);
				}
				this.bank.savedGold = store.readInt();
				this.bank.storedItems.removeAllElements();
				count = store.readInt();
				for (int i = 0; i < count; ++i) {
					this.bank.storedItems.addElement(store.readString());
				}
				this.bank.storedEquips.removeAllElements();
				count = store.readInt();
				for (int i = 0; i < count; ++i) {
					this.bank.storedEquips.addElement(store.readString());
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("读取失败");
			}
		}
	}

	/**
	 * The hired member of role kind, rebuilt from the record PartyScreen wrote under its id.
	 */
	public static Actor createActor(int kind) {
		Actor actor = new Actor();
		KGame.RecordStore store = new KGame.RecordStore();
		// Without a record under this kind's id, the member is built from /allRole.db instead.
		if (!store.open(String.valueOf(kind), 1)) {
			actor.load("/allRole.db", kind);
			return actor;
		}
		try {
			// A hire record lacks the four status counters, so withStatus is false. If reading
			// fails, the member is rebuilt from /allRole.db.
			readActor(store, actor, false);
			store.close();
		} catch (IOException e) {
			actor.load("/allRole.db", kind);
		}
		return actor;
	}

	/**
	 * Reads one member into actor, field by field in the order syncHeroes and PartyScreen write
	 * them, so moving or dropping one read shifts every later field. A save (withStatus) holds the
	 * four status counters after the magic defence limit; a hire record leaves them out.
	 */
	static void readActor(KGame.RecordStore store, Actor actor, boolean withStatus) throws IOException {
		// A save block holds 38 values: 20 up to the magic defence limit, the 4 status counters,
		// then 14 more. A hire block skips the counters and holds 34. Each read must match the
		// writer's type, with readString for the title and readBoolean for the two flags.
		actor.setLevel(store.readInt());
		actor.setState(store.readInt());
		actor.setKind(store.readInt());
		actor.setHpCur(store.readInt());
		actor.setMp(store.readInt());
		actor.setSpeedBase(store.readInt());
		actor.setDefence(store.readInt());
		actor.setAttack(store.readInt());
		actor.setMagicDefence(store.readInt());
		actor.setExp(store.readInt());
		actor.setTitle(store.readString());
		actor.setMagicBase(store.readInt());
		actor.setNameRow(store.readInt());
		actor.setMagic(store.readInt());
		actor.setHpMax(store.readInt());
		actor.setMpMax(store.readInt());
		actor.setMode(store.readInt());
		actor.setCritical(store.readInt());
		actor.setDefenceMax(store.readInt());
		actor.setMagicDefenceMax(store.readInt());
		if (withStatus) {
			actor.setPoison(store.readInt());
			actor.setCurse(store.readInt());
			actor.setSeal(store.readInt());
			actor.setConfusion(store.readInt());
		}
		actor.setPromoted(store.readBoolean());
		actor.setHpBase(store.readInt());
		actor.setMpBase(store.readInt());
		actor.setSpeed(store.readInt());
		actor.setAttackBase(store.readInt());
		actor.setDefenceBase(store.readInt());
		actor.setMagicDefenceBase(store.readInt());
		// This is the same position that syncHeroes fills with getModeValue.
		actor.setExtraA(store.readInt());
		actor.setEvasion(store.readInt());
		actor.setEvasionBase(store.readInt());
		actor.setExtraD(store.readInt());
		actor.setMagicEvasion(store.readInt());
		actor.setMagicEvasionBase(store.readInt());
		actor.setHidden(store.readBoolean());
	}
}

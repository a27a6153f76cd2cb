/*
 * Drives the in-game menu as a page machine. update dispatches on page, and each handler reads the
 * pressed keys and moves page, subPage, cursor, member and row. The paint methods draw the
 * matching screen from those same fields. The current member's list is rebuilt into a GameSession
 * by loadList whenever the member or its contents change, and the chosen id is read from that
 * list's cursor. Item, equipment and skill actions look their rules up by id and column in the
 * /allProp.db, /allEquip.db and /allSkill.db tables, and change the party's Actors and bags
 * directly. init must run before the first update, because update adds to the places list that
 * init creates.
 */
package app.game;

import KGame.Canvas;
import app.bank.Database;
import battle.Actor;
import battle.BattleController;
import battle.BattleController2;
import battle.EquipBank;
import battle.Equipment;
import battle.Painter;
import battle.PlayerStats;
import battle.RecordBank;
import battle.SkillBattleController;
import session.GameSession;
import ui.MenuItem;
import ui.NavigableItem;

import java.util.Vector;

/**
 * The in-game menu (state 3): page 0 quick menu, 1 a section (subPage 1 status, 2 items, 3
 * equipment, 4 skills, 5 system, 10 map), 2 its action box, 3 use/change, 4 target, 5 result, 6 the
 * pause menu. mode 5 (while the game is hidden) reads no keys.
 */
public final class GameMenu {
	/**
	 * A quick-menu entry: its label as text, yellow while chosen.
	 */
	private static final class Entry extends MenuItem {
		public final void update() {
		}

		/**
		 * Unselected entries are drawn in white through text, at the item's own position.
		 */
		public final void drawLayer(Canvas canvas, int mode) {
			text(canvas, this.label, this.x, this.y);
		}

		/**
		 * The selected entry is drawn at the same spot in yellow (0xFFFFE060).
		 */
		public final void drawSelectedLayer(Canvas canvas, int mode) {
			canvas.setColor(0xFFFFE060);
			canvas.drawString(this.label, this.x, this.y, 20);
		}
	}

	/**
	 * Shared by every instance and public; update only tests it for 5.
	 */
	public static int mode;
	/**
	 * Set by openActions to 0 when the item action box has one row and 1 when it has two; this
	 * class only writes it.
	 */
	public static int actionIndex;
	/**
	 * Key masks passed to KGame.Input.isPressed; FIRE accepts either of two key bits.
	 */
	private static final int UP = 8200;
	private static final int DOWN = 16896;
	private static final int LEFT = 32800;
	private static final int RIGHT = 65664;
	private static final int FIRE = 131136 | 262144;
	private static final int BACK = 524288;
	/**
	 * Quick-menu row i opens subPage SECTIONS[i] and is labelled TITLES[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] SECTIONS = {1, 2, 3, 4, 5, 10};
	private static final String[] TITLES = {"状态", "物品", "装备", "技能", "系统", "地图"};
	/**
	 * Actor kind codes, parallel to JOBS and ADVANCED_JOBS. Their low six bits (KINDS[i] & 63)
	 * give 1, 2, 4, 8, 16 and 32, one bit per job, which equipOn and jobNames test against an
	 * item's job code.
	 */
	private static final int[] KINDS = {193, 194, 196, 200, 208, 224};
	private static final String[] JOBS = {"侠客", "巫师", "灵士", "武士", "弓手", "盗圣"};
	private static final String[] ADVANCED_JOBS = {"武侠", "魔巫", "女真", "剑豪", "猎人", "盗神"};
	/**
	 * Body slot names; a slot number s from column 2 of /allEquip.db (1..6) is shown as BODY[s -
	 * 1].
	 */
	private static final String[] BODY = {"武器", "头盔", "衣服", "护腕", "鞋子", "饰品"};
	/**
	 * Map names in order of first visit, each held once; update fills it and destinations reads
	 * it.
	 */
	private static Vector places;
	/**
	 * Remembered volume, 20..100 in steps of 20; it is applied to StoryGame only while music is
	 * on.
	 */
	private static int volume;
	private final StoryGame game;
	public int page;
	public int subPage;
	public ui.ItemList quickMenu;
	public ui.ItemList actionBox;
	public SkillBattleController skills;
	public EquipBank equips;
	public RecordBank props;
	public Vector heroes;
	/**
	 * Quick-menu row 0..5, kept apart from quickMenu's own cursor so it can index SECTIONS.
	 */
	private int cursor;
	/**
	 * Index into heroes of the member whose status or list is shown.
	 */
	private int member;
	/**
	 * Shared row index: the system row 0..3, the map destination, or the target member on page 4.
	 * act resets it to member, so the target cursor starts on the list's owner.
	 */
	private int row;
	/**
	 * The member's items, equipment or skills, rebuilt by loadList; null until a list section is
	 * first opened.
	 */
	private GameSession list;
	/**
	 * When non-null, shown in the footer in place of the hint, and it holds all page input until
	 * FIRE or BACK.
	 */
	private String message;
	/**
	 * Text shown on the item result page 5.
	 */
	private String result;

	public GameMenu(StoryGame game) {
		this.game = game;
		GameSession menu = new GameSession();
		for (int i = 0; i < SECTIONS.length; ++i) {
			Entry item = new Entry();
			item.label = TITLES[i];
			// Rows sit 20 pixels apart: entry i is at y 13 + 20i, so the map entry (i 5) is at
			// 113.
			item.setPosition(6, 13 + i * 20);
			menu.addItem(item);
		}
		menu.layout();
		this.quickMenu = menu;
		this.actionBox = new GameSession();
	}

	/**
	 * Resets the shared static menu state.
	 */
	public static void init() {
		mode = 0;
		actionIndex = 0;
		ui.ListCursor.row = 0;
		places = new Vector();
		volume = 100;
	}

	/**
	 * Closes the menu back to page 0.
	 */
	public static void close() {
		// Acts on StoryGame.gameMenu rather than on an instance, and also drops the section and
		// any pending message.
		StoryGame.gameMenu.page = 0;
		StoryGame.gameMenu.subPage = 0;
		StoryGame.gameMenu.message = null;
	}

	public final void update() {
		if (mode == 5) {
			return;
		}
		// Runs every frame the menu is open, so the current map becomes a later flight
		// destination; the contains check keeps each name once.
		if (StoryGame.mapName.length() > 0 && !places.contains(StoryGame.mapName)) {
			places.addElement(StoryGame.mapName);
		}
		// A pending message swallows the whole frame; once FIRE or BACK clears it, the same page
		// resumes on the next frame.
		if (this.message != null) {
			if (KGame.Input.isPressed(FIRE | BACK)) {
				this.message = null;
			}
			return;
		}
		switch (this.page) {
			case 0:
				this.updateTop();
				break;
			case 1:
				this.updateSection();
				break;
			case 2:
				this.updateAction();
				break;
			case 3:
				this.updateUse();
				break;
			case 4:
				this.updateTarget();
				break;
			case 5:
				// Leaving the result rebuilds the list, because the used item left the bag; the
				// highlight stays on the same row.
				if (KGame.Input.isPressed(FIRE | BACK)) {
					this.reloadList();
					this.page = 1;
				}
				break;
			case 6:
				// Any confirm or back on the pause page returns input to state 4 and replays the
				// last music, if there is any.
				if (KGame.Input.isPressed(FIRE | BACK)) {
					this.page = 0;
					KGame.Input.setState(4);
					if (StoryGame.lastMusic != null) {
						StoryGame.playMusic(StoryGame.lastMusic);
					}
				}
				break;
		}
	}

	private void updateTop() {
		this.game.bindGameMenu();
		if (KGame.Input.isPressed(UP)) {
			// Wraps around: from row 0, (0 + 6 - 1) % 6 = 5, the last entry.
			this.cursor = (this.cursor + SECTIONS.length - 1) % SECTIONS.length;
			this.quickMenu.moveCursorUp();
			this.quickMenu.setSelected((MenuItem) this.quickMenu.items.elementAt(this.cursor));
		} else if (KGame.Input.isPressed(DOWN)) {
			this.cursor = (this.cursor + 1) % SECTIONS.length;
			this.quickMenu.moveCursorDown();
			this.quickMenu.setSelected((MenuItem) this.quickMenu.items.elementAt(this.cursor));
		} else if (KGame.Input.isPressed(FIRE)) {
			// A section always opens on the first member and row; only items, equipment and skills
			// (subPage 2..4) need a list loaded.
			this.subPage = SECTIONS[this.cursor];
			this.page = 1;
			this.member = 0;
			this.row = 0;
			if (this.subPage >= 2 && this.subPage <= 4) {
				this.loadList(0);
			}
		} else if (KGame.Input.isPressed(BACK)) {
			// BACK on the quick menu leaves the menu entirely.
			close();
			StoryGame.returnToMap();
		}
	}

	private void updateSection() {
		switch (this.subPage) {
			case 1:
				this.switchMember();
				break;
			case 2:
			case 3:
			case 4:
				// The list gets its update first; then LEFT or RIGHT switches member and reloads
				// from row 0, and FIRE opens actions only if the list has entries.
				this.list.update();
				if (this.switchMember()) {
					this.loadList(0);
				} else if (KGame.Input.isPressed(FIRE) && this.list.itemCount > 0) {
					this.openActions();
					return;
				}
				break;
			case 5:
				// System rows: 0 save, 1 load, 2 music on/off, 3 volume, matching paintSystem.
				if (KGame.Input.isPressed(UP) && this.row > 0) {
					this.row--;
				} else if (KGame.Input.isPressed(DOWN) && this.row < 3) {
					this.row++;
				} else if (KGame.Input.isPressed(FIRE) && this.row < 2) {
					ui.ListCursor.row = 0;
					this.page = 2;
					return;
				} else if (KGame.Input.isPressed(FIRE) && this.row == 2) {
					StoryGame.musicOn = !StoryGame.musicOn;
					StoryGame.setVolume(StoryGame.musicOn ? volume : 0);
				} else if (KGame.Input.isPressed(LEFT | RIGHT) && this.row == 3) {
					// Steps of 20 clamped to 20..100: RIGHT at 100 stays 100, LEFT at 20 stays 20.
					volume += KGame.Input.isPressed(LEFT) ? -20 : 20;
					volume = Math.max(20, Math.min(100, volume));
					if (StoryGame.musicOn) {
						StoryGame.setVolume(volume);
					}
				}
				break;
			case 10:
				Vector destinations = this.destinations();
				// row is bounded by the destination list, rebuilt each frame. With no destinations
				// (canFly off), FIRE does nothing, since row < 0 fails.
				if (KGame.Input.isPressed(UP) && this.row > 0) {
					this.row--;
				} else if (KGame.Input.isPressed(DOWN) && this.row < destinations.size() - 1) {
					this.row++;
				} else if (KGame.Input.isPressed(FIRE) && this.row < destinations.size()) {
					close();
					// The menu is reset before the destination scene loads.
					StoryGame.loadScene((String) destinations.elementAt(this.row));
					StoryGame.returnToMap();
					return;
				}
				break;
		}
		// Checked after every section branch that did not return early, so BACK anywhere in a
		// section goes back to the quick menu.
		if (KGame.Input.isPressed(BACK)) {
			this.page = 0;
		}
	}

	/**
	 * Cycles member with wrap-around and reports a change so callers can reload; with 3 heroes,
	 * LEFT from 0 gives (0 + 3 - 1) % 3 = 2.
	 */
	private boolean switchMember() {
		int count = this.heroes.size();
		if (KGame.Input.isPressed(LEFT)) {
			this.member = (this.member + count - 1) % count;
			return true;
		}
		if (KGame.Input.isPressed(RIGHT)) {
			this.member = (this.member + 1) % count;
			return true;
		}
		return false;
	}

	/**
	 * The member's bag (items, equipment) or skills, with the highlight on row keep or the last.
	 */
	private void loadList(int keep) {
		this.list = new GameSession();
		switch (this.subPage) {
			case 2:
				// The second argument chooses the bag: 2 for the item section here, 1 for the
				// equipment section below.
				this.list.loadMemberItems(this.member, 2);
				break;
			case 3:
				this.list.loadMemberItems(this.member, 1);
				break;
			case 4:
				// The skill list sets GameSession's static layout (origin 40,44, five rows 30
				// high) before loading, and these statics stay set for any later GameSession.
				GameSession.posX = 40;
				GameSession.posY = 44;
				GameSession.visibleRows = 5;
				GameSession.rowHeight = 30;
				this.list.loadSkills(this.member);
				break;
		}
		this.list.mode = 2;
		// The highlight is restored by repeating scrollDown from the top; keep 0 leaves it on the
		// first row.
		for (int i = 0; i < keep; ++i) {
			this.list.scrollDown(0);
		}
	}

	private void reloadList() {
		// Rebuilds the current list with the highlight on the row it had, for example after a use
		// or discard removed an entry.
		this.loadList(this.list.cursor);
	}

	private void openActions() {
		GameSession box = new GameSession();
		// The box's rows sit 20 apart from (108, originY), five to a page.
		box.mode = 50;
		box.originX = 108;
		box.originY = 148;
		box.rowSpacing = 20;
		box.pageSize = 5;
		switch (this.subPage) {
			case 2:
				// story props (id above 28) cannot be thrown away
				if (this.chosenId() > 28) {
					actionIndex = 0;
					// With one row the box sits lower (y 178) than with two (y 169).
					box.originY = 178;
					addAction(box, "使用");
				} else {
					actionIndex = 1;
					box.originY = 169;
					addAction(box, "使用");
					addAction(box, "丢弃");
				}
				break;
			case 3:
				addAction(box, "装备");
				addAction(box, "卸下");
				break;
			case 4:
				addAction(box, "使用");
				break;
		}
		// layout and prepareItems run once all rows are added; the answer cursor then starts on
		// the first action.
		box.layout();
		box.prepareItems();
		this.actionBox = box;
		ui.ListCursor.row = 0;
		this.page = 2;
	}

	private static void addAction(GameSession box, String label) {
		NavigableItem item = new NavigableItem();
		item.label = label;
		box.addItem(item);
	}

	private void updateAction() {
		if (this.subPage == 5) {
			if (KGame.Input.isPressed(UP | DOWN)) {
				// The save/load question has two rows, so UP or DOWN flips between 0 (yes) and 1
				// (no).
				ui.ListCursor.row = 1 - ui.ListCursor.row;
			} else if (KGame.Input.isPressed(FIRE) && ui.ListCursor.row == 0) {
				// row still holds the system row. 0 saves and sets pauseFlag, which the save
				// notice in paintSystemDialog clears; 1 closes the menu and loads.
				if (this.row == 0) {
					StoryGame.pauseFlag = true;
					this.game.showTransition(7, 4);
				} else {
					close();
					this.game.showTransition(5, 3);
				}
			} else if (KGame.Input.isPressed(FIRE | BACK)) {
				this.page = 1;
			}
			return;
		}
		// Elsewhere the cursor stays within the box's rows, and the selection is synced to it on
		// every frame not ended by BACK or FIRE.
		int rows = this.actionBox.items.size();
		if (KGame.Input.isPressed(UP) && ui.ListCursor.row > 0) {
			ui.ListCursor.row--;
		} else if (KGame.Input.isPressed(DOWN) && ui.ListCursor.row < rows - 1) {
			ui.ListCursor.row++;
		} else if (KGame.Input.isPressed(BACK)) {
			this.page = 1;
			return;
		} else if (KGame.Input.isPressed(FIRE)) {
			// The action is chosen by its label text, so these labels must match those added in
			// openActions.
			this.act(((NavigableItem) this.actionBox.items.elementAt(ui.ListCursor.row)).label);
			return;
		}
		this.actionBox.setSelected((MenuItem) this.actionBox.items.elementAt(ui.ListCursor.row));
	}

	private void act(String action) {
		int id = this.chosenId();
		// By default the page goes back to the list, with the target cursor on the acting member;
		// the branches below either move on to page 3 or set a message.
		this.page = 1;
		this.row = this.member;
		if (this.subPage == 2) {
			// Discarding removes the bag entry at the list cursor and rebuilds the list.
			if (action.equals("丢弃")) {
				RecordBank.removeFromSlot(this.member, this.list.cursor);
				this.reloadList();
			} else if (!usableHere(id)) {
				this.message = prop(id, 1) + "不能在这里使用";
			} else {
				this.page = 3;
			}
		} else if (this.subPage == 3) {
			if (action.equals("装备")) {
				this.page = 3;
			} else {
				// Unequipping uses the bag entry at the list row; an equipped slot of 0 means it
				// is not worn.
				Equipment item = EquipBank.getItems(this.member)[this.list.cursor];
				if (item.getEquippedSlot() == 0) {
					this.message = item.getName() + "没有装备";
				} else {
					item.setEquippedSlot(0);
					this.message = this.hero(this.member).getTitle() + "卸下了" + item.getName();
				}
			}
		} else if (!isHeal(id)) {
			this.message = this.chosenSkill().getName() + "只能在战斗中使用";
		} else {
			this.page = 3;
		}
	}

	private void updateUse() {
		if (KGame.Input.isPressed(BACK)) {
			this.page = 2;
		} else if (KGame.Input.isPressed(FIRE)) {
			int id = this.chosenId();
			// A target column of "1" means the whole party. Items then apply at once and open the
			// result page, and healing skills report through message. Everything else goes on to
			// picking one member on page 4.
			if (this.subPage == 2 && prop(id, 6).equals("1")) {
				this.result = this.useOnParty(id);
				this.page = 5;
			} else if (this.subPage == 4 && skill(id, 4).equals("1")) {
				this.message = this.healParty();
			} else {
				this.page = 4;
			}
		}
	}

	private void updateTarget() {
		if (KGame.Input.isPressed(UP) && this.row > 0) {
			this.row--;
		} else if (KGame.Input.isPressed(DOWN) && this.row < this.heroes.size() - 1) {
			this.row++;
		} else if (KGame.Input.isPressed(BACK)) {
			this.page = 3;
		} else if (KGame.Input.isPressed(FIRE)) {
			switch (this.subPage) {
				case 2:
					this.result = this.useOn(this.row);
					this.page = 5;
					break;
				case 3:
					// equipOn itself moves to page 1 on success; healing stays on page 4 with its
					// message, so another member can be picked.
					this.message = this.equipOn(this.row);
					break;
				case 4:
					this.message = this.healOne(this.row);
					break;
			}
		}
	}

	/**
	 * Items that work out of battle: one member's HP (0), MP (1) or poison (8), or the whole
	 * party's HP and MP (7).
	 */
	private static boolean usableHere(int id) {
		// Column 3 is the effect code and column 6 the target ("0" one member, "1" whole party);
		// effect 7 with target "0" is refused.
		int effect = Integer.parseInt(prop(id, 3));
		String target = prop(id, 6);
		if (target.equals("0")) {
			return effect == 0 || effect == 1 || effect == 8;
		}
		return target.equals("1") && effect == 7;
	}

	private String useOn(int target) {
		int id = this.chosenId();
		int amount = Integer.parseInt(prop(id, 4));
		Actor actor = this.hero(target);
		String text;
		// A member in state 3 takes no item, and the item is kept.
		if (actor.getState() == 3) {
			return actor.getTitle() + "已经倒下了";
		}
		// Besides 0 and 1, only effect 8 can reach here: a one-member item passes usableHere only
		// with 0, 1 or 8, and party items go to useOnParty.
		switch (Integer.parseInt(prop(id, 3))) {
			case 0:
				// Full HP, full MP or no poison returns a refusal before anything changes.
				if (actor.getHpCur() >= actor.getHpMax()) {
					return actor.getTitle() + "的HP已满";
				}
				actor.addHp(amount);
				text = actor.getTitle() + "恢复了" + amount + "点HP";
				break;
			case 1:
				if (actor.getMp() >= actor.getMpMax()) {
					return actor.getTitle() + "的MP已满";
				}
				actor.addMp(amount);
				text = actor.getTitle() + "恢复了" + amount + "点MP";
				break;
			default:
				if (actor.getPoison() == 0) {
					return actor.getTitle() + "没有中毒";
				}
				actor.setPoison(0);
				text = actor.getTitle() + "的毒解除了";
				break;
		}
		// The item is used up only after an effect was applied.
		RecordBank.removeFromSlot(this.member, this.list.cursor);
		return text;
	}

	private String useOnParty(int id) {
		// Adds the same column 4 amount to both HP and MP of every member not in state 3, then
		// uses up one item.
		int amount = Integer.parseInt(prop(id, 4));
		for (int i = 0; i < this.heroes.size(); ++i) {
			if (this.hero(i).getState() != 3) {
				this.hero(i).addHp(amount);
				this.hero(i).addMp(amount);
			}
		}
		RecordBank.removeFromSlot(this.member, this.list.cursor);
		return "全体恢复了" + amount + "点HP和MP";
	}

	/**
	 * Puts the chosen item of the member's bag on the target: the item's job code must share a
	 * job bit with the target's role, the item moves to the target's bag, and the target's item in
	 * the same body slot comes off.
	 */
	private String equipOn(int target) {
		Equipment item = EquipBank.getItems(this.member)[this.list.cursor];
		Actor actor = this.hero(target);
		// Job check: an item code of 3 with kind 194 gives 3 & 194 & 63 = 2, which is allowed;
		// code 1 with kind 194 gives 0, which is refused.
		if ((Integer.parseInt(equip(item.getId(), 3)) & actor.getKind() & 63) == 0) {
			return actor.getTitle() + "不能装备" + item.getName();
		}
		// Equipping another member moves the item from the owner's bag into the target's bag, and
		// it is refused unless isSlotNotFull holds for the target.
		if (target != this.member) {
			if (!EquipBank.isSlotNotFull(target)) {
				return actor.getTitle() + "的装备已满";
			}
			EquipBank.removeAt(this.member, this.list.cursor);
			bag(target).addElement(item);
		}
		// Column 2 is the body slot; whatever the target already wears in that slot is taken off
		// first, so each slot keeps one worn item.
		int slot = Integer.parseInt(equip(item.getId(), 2));
		Equipment[] worn = EquipBank.getItems(target);
		for (int i = 0; i < worn.length; ++i) {
			if (worn[i].getEquippedSlot() == slot) {
				worn[i].setEquippedSlot(0);
			}
		}
		item.setEquippedSlot(slot);
		// Rebuilds the owner's list at the same row, since the item may have left it.
		this.reloadList();
		this.page = 1;
		return actor.getTitle() + "装备了" + item.getName();
	}

	/**
	 * Maps a member index to EquipBank's bag vector; any index other than 1, 2 or 3 gets slot0.
	 */
	private static Vector bag(int member) {
		switch (member) {
			case 1:
				return EquipBank.slot1;
			case 2:
				return EquipBank.slot2;
			case 3:
				return EquipBank.slot3;
		}
		return EquipBank.slot0;
	}

	/**
	 * The only skill ids that act lets through outside battle.
	 */
	private static boolean isHeal(int id) {
		return id == 8 || id == 10 || id == 32 || id == 34;
	}

	private String healOne(int target) {
		PlayerStats skill = this.chosenSkill();
		Actor caster = this.hero(this.member);
		Actor actor = this.hero(target);
		if (caster.getState() == 3) {
			return caster.getTitle() + "已经倒下了";
		}
		if (caster.getMp() < skill.getMpCost()) {
			return caster.getTitle() + "的MP不足";
		}
		if (actor.getState() == 3) {
			return actor.getTitle() + "已经倒下了";
		}
		if (actor.getHpCur() >= actor.getHpMax()) {
			return actor.getTitle() + "的HP已满";
		}
		// Heals a percentage of the target's max HP: power 30 on max HP 250 gives 250 * 30 / 100 =
		// 75, rounded down by integer division.
		int amount = actor.getHpMax() * skill.getPower() / 100;
		actor.addHp(amount);
		// MP is paid only after every check has passed.
		caster.addMp(-skill.getMpCost());
		return actor.getTitle() + "恢复了" + amount + "点HP";
	}

	private String healParty() {
		PlayerStats skill = this.chosenSkill();
		Actor caster = this.hero(this.member);
		if (caster.getState() == 3) {
			return caster.getTitle() + "已经倒下了";
		}
		if (caster.getMp() < skill.getMpCost()) {
			return caster.getTitle() + "的MP不足";
		}
		for (int i = 0; i < this.heroes.size(); ++i) {
			if (this.hero(i).getState() != 3) {
				// Each member not in state 3 gets power percent of their own max HP, while the
				// caster pays the MP cost once.
				this.hero(i).addHp(this.hero(i).getHpMax() * skill.getPower() / 100);
			}
		}
		caster.addMp(-skill.getMpCost());
		return "全体恢复了HP";
	}

	private Actor hero(int index) {
		return (Actor) this.heroes.elementAt(index);
	}

	private int chosenId() {
		// The id behind the highlighted row, taken from the list's entries array.
		return this.list.entries[this.list.cursor];
	}

	private PlayerStats chosenSkill() {
		// Takes the skill at the highlighted row from the member's SkillBattleController array,
		// not from the list's entries.
		return SkillBattleController.getSkills(this.member)[this.list.cursor];
	}

	private static String prop(int id, int column) {
		// Reads one column of the row keyed by id. Prop columns used here: 1 name, 3 effect, 4
		// amount, 6 target, 8 description.
		return Database.lookup("/allProp.db", String.valueOf(id), column);
	}

	private static String equip(int id, int column) {
		// Equipment columns used here: 1 name, 2 body slot, 3 job bits, 4 and 5 the attack pair, 7
		// and 8 the defence pair, 12 level, 13 which pair is shown.
		return Database.lookup("/allEquip.db", String.valueOf(id), column);
	}

	private static String skill(int id, int column) {
		// Column 4 of the skill table is "1" for a party-wide skill.
		return Database.lookup("/allSkill.db", String.valueOf(id), column);
	}

	/**
	 * The maps visited so far, except the one the party is on.
	 */
	private Vector destinations() {
		// Empty while canFly is off, which also hides the list in paintMap and disables FIRE in
		// the map section.
		Vector result = new Vector();
		if (MapScene.canFly) {
			for (int i = 0; i < places.size(); ++i) {
				if (!places.elementAt(i).equals(StoryGame.mapName)) {
					result.addElement(places.elementAt(i));
				}
			}
		}
		return result;
	}

	/**
	 * Matches the actor's kind exactly; a kind not found in KINDS gives an empty name.
	 */
	private static String jobName(Actor actor) {
		for (int i = 0; i < KINDS.length; ++i) {
			if (KINDS[i] == actor.getKind()) {
				return actor.isPromoted() ? ADVANCED_JOBS[i] : JOBS[i];
			}
		}
		return "";
	}

	private static String jobNames(int code) {
		String names = "";
		for (int i = 0; i < KINDS.length; ++i) {
			if ((code & KINDS[i] & 63) != 0) {
				// Joins every matching job with 、; code 5 matches bits 1 and 4 and yields
				// JOBS[0]、JOBS[2].
				names += names.length() == 0 ? JOBS[i] : "、" + JOBS[i];
			}
		}
		return names;
	}

	private static String wornName(int member, int slot) {
		int id = EquipBank.findIdByCode(member, slot);
		// An id of 0 from findIdByCode means nothing is worn in that slot, shown as 无.
		return id == 0 ? "无" : equip(id, 1);
	}

	private static void text(Canvas canvas, String text, int x, int y) {
		canvas.setColor(-1);
		canvas.drawString(text, x, y, 20);
	}

	private void footer(Canvas canvas, String text) {
		// A pending message replaces the hint, and this is how act and the target pages show their
		// outcome.
		Painter.showMessage(canvas, this.message != null ? this.message : text);
	}

	public final void paintMain(Canvas canvas) {
		// Page 6 draws only the pause box, without the menu behind it.
		if (this.page == 6) {
			Painter.fillPanel(canvas, 60, 110, 120, 70);
			text(canvas, "游戏暂停", 90, 120);
			Painter.drawCursor(canvas, 70, 150);
			text(canvas, "继续游戏", 90, 150);
			return;
		}
		Painter.fillPanel(canvas, 0, 0, 70, 140);
		for (int i = 0; i < TITLES.length; ++i) {
			text(canvas, TITLES[i], 24, 12 + i * 20);
		}
		// The cursor uses the titles' 20-pixel spacing, at y 12 + 20 * cursor.
		Painter.drawCursor(canvas, 6, 12 + this.cursor * 20);
		Painter.fillPanel(canvas, 80, 0, 160, 140);
		text(canvas, "金钱：" + Actor.getTotalGold(), 90, 12);
		text(canvas, "任务：", 90, 36);
		Painter.drawText(canvas, StoryGame.missionText, 140, 90, 56);
	}

	public final void paintStatus(Canvas canvas) {
		Actor actor = this.hero(this.member);
		// Shown attack and defence add equipment bonuses from the battle code to the actor's base
		// values.
		int attack = actor.getAttack() + BattleController.equipPower(this.member, BattleController.calcBonus(this.member, 1));
		int defence = actor.getDefence() + BattleController2.sumStat(this.member, 7);
		Painter.fillPanel(canvas, 10, 10, 220, 170);
		text(canvas, actor.getTitle() + "  " + jobName(actor), 20, 18);
		text(canvas, (this.member + 1) + "/" + this.heroes.size(), 190, 18);
		text(canvas, "等级：" + actor.getLevel(), 20, 44);
		text(canvas, "HP：" + actor.getHpCur() + "/" + actor.getHpMax(), 20, 64);
		text(canvas, "MP：" + actor.getMp() + "/" + actor.getMpMax(), 20, 84);
		text(canvas, "攻击：" + attack, 20, 104);
		text(canvas, "防御：" + defence, 20, 124);
		text(canvas, "经验：" + actor.getExp(), 20, 144);
		// Slots are numbered 1..6 to match BODY[slot - 1] and the findIdByCode codes.
		for (int slot = 1; slot <= BODY.length; ++slot) {
			text(canvas, BODY[slot - 1] + "：" + wornName(this.member, slot), 120, 24 + slot * 20);
		}
		this.footer(canvas, "左右键切换人物");
	}

	/**
	 * The member's list in five rows with its header and scroll arrows.
	 */
	private void paintList(Canvas canvas, String title) {
		Painter.fillPanel(canvas, 10, 6, 220, 24);
		text(canvas, this.hero(this.member).getTitle() + "的" + title, 20, 10);
		text(canvas, (this.member + 1) + "/" + this.heroes.size(), 190, 10);
		for (int i = 0; i < 5; ++i) {
			Painter.drawSlot(canvas, 35, 40 + i * 30);
			Painter.drawSlot(canvas, 122, 40 + i * 30);
			Painter.drawBorder(canvas, 34, 39 + i * 30, 176, 22);
		}
		if (this.list.itemCount > 0) {
			// The highlight row is the cursor's offset from the first visible row, 30 pixels per
			// row, matching the slot boxes at 40 + 30i.
			Painter.drawHighlight(canvas, 2, 35, 40 + (this.list.cursor - this.list.firstVisible) * 30);
			this.list.paint(canvas);
		}
		// Arrows mark rows above or below the five visible ones; 7 items with firstVisible 2 show
		// only the up arrow, since 2 + 5 = 7.
		if (this.list.firstVisible > 0) {
			Painter.drawArrow(canvas, 200, 48, 1);
		}
		if (this.list.firstVisible + 5 < this.list.itemCount) {
			Painter.drawArrow(canvas, 200, 168, 0);
		}
	}

	public final void paintItems(Canvas canvas) {
		this.paintList(canvas, "物品");
		if (this.list.itemCount == 0) {
			this.footer(canvas, this.hero(this.member).getTitle() + "身上没有物品");
			return;
		}
		this.footer(canvas, prop(this.chosenId(), 8));
	}

	public final void paintEquip(Canvas canvas) {
		this.paintList(canvas, "装备");
		if (this.list.itemCount == 0) {
			this.footer(canvas, this.hero(this.member).getTitle() + "身上没有装备");
			return;
		}
		markEquipped(canvas, this.list, this.member, this.list.itemCount, 0);
		this.footer(canvas, this.equipText(this.chosenId()));
	}

	private String equipText(int id) {
		String stats;
		// Column 13 "0" shows attack columns 4 and 5; any other value shows defence columns 7 and
		// 8.
		if (equip(id, 13).equals("0")) {
			stats = "物攻" + equip(id, 4) + " 法攻" + equip(id, 5);
		} else {
			stats = "物防" + equip(id, 7) + " 法防" + equip(id, 8);
		}
		// The slot name comes from column 2, the job names from column 3's bits, and the level
		// from column 12.
		return BODY[Integer.parseInt(equip(id, 2)) - 1] + " " + stats + "/n职业：" + jobNames(Integer.parseInt(equip(id, 3))) + " 级别：" + equip(id, 12);
	}

	public final void paintSkills(Canvas canvas) {
		this.paintList(canvas, "技能");
		if (this.list.itemCount == 0) {
			this.footer(canvas, this.hero(this.member).getTitle() + "没有技能");
			return;
		}
		this.footer(canvas, "消耗MP：" + this.chosenSkill().getMpCost() + "  MP：" + this.hero(this.member).getMp());
	}

	public final void paintSystem(Canvas canvas) {
		Painter.fillPanel(canvas, 40, 60, 160, 110);
		text(canvas, "保存游戏", 70, 70);
		text(canvas, "读取进度", 70, 94);
		text(canvas, "音乐：" + (StoryGame.musicOn ? "开" : "关"), 70, 118);
		text(canvas, "音量：" + volume, 70, 142);
		// The cursor at y 70 + 24 * row lines up with the four rows; on row 3 the hint switches to
		// the volume keys.
		Painter.drawCursor(canvas, 52, 70 + this.row * 24);
		this.footer(canvas, this.row == 3 ? "左右键调节音量" : "返回键回到菜单");
	}

	public final void paintMap(Canvas canvas) {
		text(canvas, "地图", 104, 20);
		text(canvas, "当前位置：" + StoryGame.mapName, 30, 50);
		Vector destinations = this.destinations();
		if (destinations.size() == 0) {
			return;
		}
		text(canvas, "乘七彩云飞往：", 30, 80);
		for (int i = 0; i < destinations.size(); ++i) {
			text(canvas, (String) destinations.elementAt(i), 60, 104 + i * 22);
		}
		// The cursor is drawn only while KGame.Input.state is 3, the state MapScene sets to open
		// the menu.
		if (KGame.Input.state == 3) {
			Painter.drawCursor(canvas, 42, 104 + this.row * 22);
		}
	}

	/**
	 * The save/load question of the system page; in state 8 the notice after a save, which the
	 * next confirm or back key closes back to the map.
	 */
	public final void paintSystemDialog(Canvas canvas) {
		if (KGame.Input.state == 8) {
			Painter.fillPanel(canvas, 50, 120, 140, 60);
			text(canvas, "保存完毕", 90, 130);
			text(canvas, "按确定键返回", 78, 154);
			// The notice's key check is made in this paint method, so the notice closes only while
			// it is being drawn.
			if (KGame.Input.isPressed(FIRE | BACK)) {
				StoryGame.pauseFlag = false;
				StoryGame.returnToMap();
			}
			return;
		}
		this.paintSystem(canvas);
		Painter.fillPanel(canvas, 50, 110, 140, 80);
		text(canvas, this.row == 0 ? "保存当前进度？" : "读取存档进度？", 64, 120);
		text(canvas, "确定", 100, 144);
		text(canvas, "取消", 100, 164);
		// The answer cursor at 144 + 20 * ListCursor.row lines up with the two rows flipped in
		// updateAction.
		Painter.drawCursor(canvas, 82, 144 + ui.ListCursor.row * 20);
	}

	public final void paintItemUse(Canvas canvas) {
		int id = this.chosenId();
		Painter.fillPanel(canvas, 20, 60, 200, 100);
		text(canvas, prop(id, 1), 36, 70);
		Painter.drawText(canvas, prop(id, 8), 168, 36, 94);
		this.footer(canvas, prop(id, 6).equals("1") ? "确定键对全体使用" : "确定键选择使用的人物");
	}

	public final void paintEquipChange(Canvas canvas) {
		int id = this.chosenId();
		int slot = Integer.parseInt(equip(id, 2));
		Painter.fillPanel(canvas, 20, 60, 200, 100);
		text(canvas, equip(id, 1), 36, 70);
		Painter.drawText(canvas, this.equipText(id), 168, 36, 94);
		// Shows what the owner wears in the item's slot now, for comparison.
		text(canvas, "现在：" + wornName(this.member, slot), 36, 136);
		this.footer(canvas, "确定键选择装备的人物");
	}

	public final void paintSkillUse(Canvas canvas) {
		PlayerStats skill = this.chosenSkill();
		Painter.fillPanel(canvas, 20, 60, 200, 100);
		text(canvas, skill.getName(), 36, 70);
		text(canvas, "消耗MP：" + skill.getMpCost() + "  恢复：" + skill.getPower() + "%", 36, 94);
		text(canvas, this.hero(this.member).getTitle() + " MP：" + this.hero(this.member).getMp(), 36, 118);
		// The party-wide test here takes the id from getSkillId, whereas updateUse looks it up
		// through chosenId.
		this.footer(canvas, skill(skill.getSkillId(), 4).equals("1") ? "确定键对全体使用" : "确定键选择使用的人物");
	}

	/**
	 * Each member's name, HP and MP, with the cursor on the target row.
	 */
	private void paintParty(Canvas canvas, boolean cursor) {
		// The panel grows by 24 per member plus 20, so 4 members give 116.
		Painter.fillPanel(canvas, 20, 60, 200, 20 + this.heroes.size() * 24);
		for (int i = 0; i < this.heroes.size(); ++i) {
			Actor actor = this.hero(i);
			text(canvas, actor.getTitle(), 40, 70 + i * 24);
			text(canvas, "HP" + actor.getHpCur() + "/" + actor.getHpMax(), 90, 70 + i * 24);
			text(canvas, "MP" + actor.getMp() + "/" + actor.getMpMax(), 160, 70 + i * 24);
		}
		if (cursor) {
			Painter.drawCursor(canvas, 24, 70 + this.row * 24);
		}
	}

	public final void paintItemTarget(Canvas canvas) {
		this.paintParty(canvas, true);
		this.footer(canvas, "选择使用" + prop(this.chosenId(), 1) + "的人物");
	}

	public final void paintEquipTarget(Canvas canvas) {
		int slot = Integer.parseInt(equip(this.chosenId(), 2));
		Painter.fillPanel(canvas, 20, 60, 200, 20 + this.heroes.size() * 24);
		for (int i = 0; i < this.heroes.size(); ++i) {
			text(canvas, this.hero(i).getTitle(), 40, 70 + i * 24);
			// Each row shows what that member wears in the item's slot, which equipOn would take
			// off.
			text(canvas, BODY[slot - 1] + "：" + wornName(i, slot), 100, 70 + i * 24);
		}
		Painter.drawCursor(canvas, 24, 70 + this.row * 24);
		this.footer(canvas, "选择装备" + equip(this.chosenId(), 1) + "的人物");
	}

	public final void paintSkillTarget(Canvas canvas) {
		this.paintParty(canvas, true);
		this.footer(canvas, "选择" + this.chosenSkill().getName() + "的对象");
	}

	public final void paintItemResult(Canvas canvas) {
		// The party is drawn without a cursor, so the new HP and MP show under the result.
		this.paintParty(canvas, false);
		Painter.showMessage(canvas, this.result);
	}

	public static void drawBox(Canvas canvas, int x, int y, int width, int height) {
		Painter.fillPanel(canvas, x, y, width, height);
	}

	/**
	 * Marks the equipped rows (Equipment.getEquippedSlot() != 0) of member's visible list; offset is the
	 * bag index of the list's first row.
	 */
	public static void markEquipped(Canvas canvas, session.GameSession list, int member, int count, int offset) {
		Equipment[] items = EquipBank.getItems(member);
		// Stops at the page end, the list count or the bag end, whichever comes first; with
		// firstVisible 5, pageSize 5 and count 7 it checks rows 5 and 6, each shifted by offset in
		// the bag.
		for (int i = list.firstVisible; i < list.firstVisible + list.pageSize && i < count && i + offset < items.length; ++i) {
			if (items[i + offset].getEquippedSlot() != 0) {
				canvas.setColor(0xFFFFE060);
				// The 装 mark sits 66 pixels right of the list origin, on the row's line at the
				// list's own spacing.
				canvas.drawString("装", list.originX + 66, list.originY + (i - list.firstVisible) * list.rowSpacing, 20);
			}
		}
	}
}

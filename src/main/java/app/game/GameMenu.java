package app.game;

import KGame.Canvas;
import battle.EquipBank;
import battle.RecordBank;
import battle.SkillBattleController;

import java.util.Vector;

/**
 * The in-game menu (state 3): page 0 quick menu, 1 a section (subPage 1 status, 2 items, 3
 * equipment, 4 skills, 5 system, 10 map), 2 its action box, 3 use/change, 4 target, 5 result, 6 the
 * pause menu.
 */
public final class GameMenu {
	public static int mode;
	public static int actionIndex;
	private final StoryGame game;
	public int page;
	public int subPage;
	public ui.ItemList quickMenu;
	public ui.ItemList arrow;
	public SkillBattleController skills;
	public EquipBank equips;
	public RecordBank props;
	public Vector heroes;

	public GameMenu(StoryGame game) {
		this.game = game;
	}

	public static void init() {
		// TODO(menu)
	}

	/**
	 * Closes the menu back to page 0.
	 */
	public static void close() {
		// TODO(menu)
	}

	public final void update() {
		// TODO(menu)
	}

	public final void paintMain(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintStatus(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintItems(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintEquip(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintSkills(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintSystem(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintMap(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintSystemDialog(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintItemUse(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintEquipChange(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintSkillUse(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintItemTarget(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintEquipTarget(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintSkillTarget(Canvas canvas) {
		// TODO(menu)
	}

	public final void paintItemResult(Canvas canvas) {
		// TODO(menu)
	}

	public static void drawBox(Canvas canvas, int x, int y, int width, int height) {
		// TODO(menu)
	}

	/**
	 * Marks the equipped rows (Equipment.getCount() != 0) of member's visible list.
	 */
	public static void drawList(Canvas canvas, session.GameSession list, int member, int count, int offset) {
		// TODO(menu)
	}
}

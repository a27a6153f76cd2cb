package battle;

import KGame.Canvas;

import java.util.Vector;

/**
 * The battle screen (state 4). state: 1 intro, 2 command input, 3 target/execute, 4 enemy turn, 5
 * won, 6 lost, 0 left.
 */
public final class FightScene {
	public static int state;
	public static int propUsed;
	public Vector actors;
	public BattleController battle;
	public MainMenu commandMenu;
	public BattleController2 enemyTurn;
	public int action;
	private SkillBattleController skillBattle;
	private ShakeEffect effect;
	private Hero[] enemies;

	public FightScene() {
		this.commandMenu = new MainMenu();
		this.commandMenu.setOwner(this);
		this.battle = new BattleController();
		this.battle.handler = this;
		this.battle.units = this.actors;
		this.battle.teamSlots = this.enemies;
		this.battle.screen = this.commandMenu;
		this.battle.arena = this.skillBattle;
		this.enemyTurn = new BattleController2();
		this.enemyTurn.party = this.actors;
		this.enemyTurn.battle = this.battle;
		this.enemyTurn.effects = this.skillBattle;
	}

	public final void init() {
		// TODO(battle)
	}

	public final void update() {
		// TODO(battle)
	}

	public final void paint(Canvas canvas) {
		// TODO(battle)
	}

	public final void handleCommand(int kind) {
		// TODO(battle)
	}

	public final void exitBattle() {
		// TODO(battle)
	}

	public final void setSkillBattle(SkillBattleController skillBattle) {
		this.skillBattle = skillBattle;
		this.battle.arena = skillBattle;
		this.enemyTurn.effects = skillBattle;
	}

	public final void setHeroes(Vector heroes) {
		this.actors = heroes;
		this.battle.units = heroes;
		this.enemyTurn.party = heroes;
	}

	public final void setEffect(ShakeEffect effect) {
		this.effect = effect;
	}

	public final void setEnemies(Hero[] enemies) {
		this.enemies = enemies;
		this.battle.teamSlots = enemies;
		this.battle.members.removeAllElements();
		for (int i = 0; i < enemies.length; ++i) {
			this.battle.members.addElement(enemies[i]);
		}
	}
}

/*
 * Runs one fight through a BattleController, a BattleController2 for the enemy turn and a MainMenu
 * for commands, which the constructor links to each other. Before a fight, setHeroes, setEnemies,
 * setEffect and setSkillBattle hand the same objects to those helpers, and init resets the static
 * phase fields they share with Painter and ShakeEffect. paint both draws and advances the fight
 * each frame, choosing its step from the static state and the menu's state. handleCommand feeds in
 * the player's choices, update turns a loss into the revive offer, and exitBattle clears the
 * fight.
 */
package battle;

import KGame.Canvas;
import KGame.Input;

import app.bank.Database;
import app.game.ShopScreen;
import app.game.StoryGame;

import java.util.Vector;

/**
 * The battle screen (state 4). state: 1 intro, 2 command input, 3 target/execute, 4 enemy turn, 5
 * won, 6 lost, 0 left.
 */
public final class FightScene {
	/**
	 * Static, so the helpers and other screens read one phase shared by every instance; init sets
	 * it to 1 and exitBattle to 0.
	 */
	public static int state;
	public static int propUsed;
	public Vector actors;
	public BattleController battle;
	public MainMenu commandMenu;
	public BattleController2 enemyTurn;
	/**
	 * The chosen skill id; the value 49 skips the skill-table lookup in handleCommand and hides
	 * the cursor in state 3.
	 */
	public int action;
	private ShakeEffect effect;

	public FightScene() {
		this.commandMenu = new MainMenu();
		this.commandMenu.setOwner(this);
		this.battle = new BattleController();
		this.battle.handler = this;
		this.battle.screen = this.commandMenu;
		this.enemyTurn = new BattleController2();
		this.enemyTurn.battle = this.battle;
	}

	public final void init() {
		state = 1;
		propUsed = 0;
		this.action = 0;
		BattleController.turnIndex = 0;
		BattleController.skillId = 0;
		BattleController.markPending = false;
		Painter.memberIndex = 0;
		Painter.messageY = Painter.messageYOrigin;
		Painter.slotOffset = 0;
		Painter.promptX = Painter.promptBaseX;
		ShakeEffect.enabled = false;
		ShakeEffect.visible = false;
		Actor.loadPicture();
	}

	/**
	 * A fight whose party is all down offers the paid revive (game state 9); backing out of it is
	 * the defeat.
	 */
	public final void update() {
		if (state == 6) {
			ShopScreen.purchaseKind = 6;
			StoryGame.shopScreen.state = 1;
			StoryGame.shopScreen.navigate("main", false);
			Input.setState(9);
		}
	}

	public final void paint(Canvas canvas) {
		Painter.clearScreen(canvas);
		// step runs every frame before the target check, so setEffect must have been called before
		// the first paint.
		this.effect.step();
		if (this.effect.target != null) {
			this.effect.draw(canvas);
		}
		// Enemies are drawn before the party, so party sprites and their HP/MP text lie on top.
		for (int i = 0; i < this.battle.members.size(); ++i) {
			Hero enemy = (Hero) this.battle.members.elementAt(i);
			enemy.updateMode();
			enemy.draw(canvas);
			enemy.drawHealthBar(canvas);
			enemy.drawStatusIcons(canvas);
		}
		for (int i = 0; i < this.actors.size(); ++i) {
			Actor actor = (Actor) this.actors.elementAt(i);
			actor.updateShake();
			actor.drawActor(canvas);
			canvas.setColor(0xFFFFFFFF);
			canvas.drawString("HP" + actor.getHpCur(), actor.getPosX(), actor.getPosY() + 14, 20);
			canvas.drawString("MP" + actor.getMp(), actor.getPosX(), actor.getPosY() + 14 + StoryGame.fontHeight, 20);
		}
		Painter.fillPanel(canvas, 0, StoryGame.screenHeight - 66, StoryGame.screenWidth, 66);
		// Because && binds tighter than ||, the cursor and menu show on every frame of state 2,
		// but in state 3 only while the menu is in state 2, the battle is in state 0 and action is
		// not 49.
		if (state == 2 || state == 3 && this.commandMenu.state == 2 && this.battle.state == 0 && this.action != 49) {
			Actor actor = (Actor) this.actors.elementAt(Painter.memberIndex);
			Painter.drawCursor(canvas, actor.getPosX() - 12, actor.getPosY());
			this.commandMenu.draw(canvas, Painter.memberIndex);
		}
		switch (state) {
			case 3:
				// Menu state picks the step: 1 or 2 the attack or skill, 4 an item, 6 an escape, 7
				// a member target, where targetState 1 means a skill and anything else an item.
				switch (this.commandMenu.state) {
					case 1:
					case 2:
						this.battle.update(canvas);
						break;
					case 4:
						this.battle.applyItem(canvas, this.commandMenu.selectedProp);
						break;
					case 6:
						this.battle.tryEscape(canvas);
						break;
					case 7:
						if (this.commandMenu.targetState == 1) {
							this.battle.useSkill(canvas, this.action);
						} else {
							this.battle.useItem(canvas, this.commandMenu.selectedProp);
						}
						break;
				}
				break;
			case 4:
				// The enemy turn is stepped only while its index is below the enemy count.
				if (this.enemyTurn.currentIndex < this.battle.members.size()) {
					this.enemyTurn.runTurn(canvas);
				}
				break;
			case 5:
				this.battle.settleBattle(canvas);
				break;
		}
	}

	/**
	 * kind 0 attacks, kind 1 uses the chosen skill. A skill that heals (skill column 3 is 1) goes to
	 * the member picker instead, or straight to all members when it hits all. Otherwise the keys
	 * move the arrow over the enemies and fire starts the action.
	 */
	public final void handleCommand(int kind) {
		// Does nothing outside target state or once turnIndex has passed the last party member.
		if (state != 3 || BattleController.turnIndex >= this.actors.size()) {
			return;
		}
		if (kind == 1 && this.action != 49 && this.battle.phase == 0) {
			String id = String.valueOf(this.action);
			this.battle.targetType = Integer.parseInt(Database.lookup("/allSkill.db", id, 4));
			// Column 3 of the skill row, looked up by the skill id as text, marks a skill aimed at
			// party members; it goes to menu state 7 instead of to the enemy arrow.
			if (Integer.parseInt(Database.lookup("/allSkill.db", id, 3)) == 1) {
				BattleController.skillId = this.action;
				this.commandMenu.targetState = 1;
				this.commandMenu.setState(7);
				// A target type of 0 sends the fight back to command input.
				if (this.battle.targetType == 0) {
					state = 2;
				}
				return;
			}
		}
		if (this.battle.phase != 1) {
			return;
		}
		// Each press changes currentIndex by one; this method does not keep it in range.
		if (Input.isPressed(32768 | 32 | 8192 | 8)) {
			--this.battle.currentIndex;
		}
		if (Input.isPressed(65536 | 128 | 16384 | 512)) {
			++this.battle.currentIndex;
		}
		// mode, skillId and phase 2 are stored before attackTurn is called, and battle.state 1 is
		// set after it.
		if (Input.isPressed(131072 | 64 | 262144)) {
			this.battle.mode = kind;
			if (kind == 1) {
				BattleController.skillId = this.action;
			}
			this.battle.phase = 2;
			this.battle.attackTurn();
			this.battle.state = 1;
		}
	}

	/**
	 * Leaves the fight. Unless the party lost, the script that started it resumes through
	 * StoryGame.finishHire.
	 */
	public final void exitBattle() {
		// The state check must come before state is set to 0 below, or a lost fight would also
		// resume the script.
		if (state != 6) {
			StoryGame.finishHire();
		}
		state = 0;
		StoryGame.inFightHide = false;
		this.battle.members.removeAllElements();
		this.enemyTurn.reset();
		BattleController.turnIndex = 0;
		Painter.memberIndex = 0;
		ShakeEffect.enabled = false;
	}

	public final void setSkillBattle(SkillBattleController skillBattle) {
		this.battle.arena = skillBattle;
		this.enemyTurn.effects = skillBattle;
	}

	public final void setHeroes(Vector heroes) {
		this.actors = heroes;
		// One Vector is shared by the scene, the battle and the enemy turn, so a change to the
		// party list is seen by all three.
		this.battle.units = heroes;
		this.enemyTurn.party = heroes;
		this.commandMenu.layoutItems();
	}

	public final void setEffect(ShakeEffect effect) {
		this.effect = effect;
	}

	public final void setEnemies(Hero[] enemies) {
		this.battle.teamSlots = enemies;
		// Old enemies are removed first so that repeated calls do not pile up members; each new
		// one restarts animation 0 in mode 1.
		this.battle.members.removeAllElements();
		for (int i = 0; i < enemies.length; ++i) {
			enemies[i].startAnimation(0);
			enemies[i].setMode(1);
			this.battle.members.addElement(enemies[i]);
		}
	}
}

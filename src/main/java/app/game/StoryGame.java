/*
 * Runs the game's main loop and acts as the host that scripts call into. The constructor builds
 * every subsystem and starts /logo.s. Each frame, runFrame updates the scene manager, then updates
 * and paints the handler for the current KGame.Input.state, then draws the background, dialogue
 * and cue overlays on top. Scripts reach the game through onCommand; each command reads its own
 * arguments from the script and often halts it. Screens report back through onScreenEvent, which
 * resumes those scripts and switches state. Party, bag, skill and music state lives in static
 * fields that the static helpers read and change.
 */
package app.game;

import battle.Actor;
import battle.Attribute;
import battle.BattleController;
import battle.BattleController2;
import battle.EquipBank;
import battle.Equipment;
import battle.FightScene;
import battle.Hero;
import battle.Painter;
import battle.PlayerStats;
import battle.RecordBank;
import battle.ShakeEffect;
import battle.SkillBattleController;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StoryGame extends KGame.Input implements KGame.ScreenListener, scripting.ScriptListener {
	private static scripting.SceneManager sceneManager;
	public static scripting.Script currentScript;
	public static MapScene mapScene;
	public static ui.DialogueBox dialogue;
	/**
	 * Set by onScreenEvent type 10 when its flag is 1, and handed back to the script by the
	 * getSelect command.
	 */
	private int selectIndex;
	private core.EventManager eventManager;
	private ui.CueView cueView;
	private scripting.TempScene tempScene;
	public static String mapName = "";
	private int backgroundColor;
	private static boolean showBackground;
	/**
	 * The script halted by toEffect; onScreenEvent type 3 resumes it and clears this field.
	 */
	private static scripting.Script effectScript;
	private KGame.Canvas canvas;
	public static Font font;
	public static int fontHeight;
	public static int charWidth;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The state to enter when the logo finishes (onScreenEvent type 1); set by addSpriteLogo and
	 * addPngLogo.
	 */
	private int stateAfterLogo;
	/**
	 * Red, green and blue used to fill the screen behind the logo in state 0; set by
	 * setLogoBgColor.
	 */
	private int logoR;
	private int logoG;
	private int logoB;
	private int effectType;
	/**
	 * 1 after toFight (random encounter range stored below), 2 after toFightBoss (fixed boss ids
	 * stored below).
	 */
	public int fightType;
	public String fightBackground;
	/**
	 * Count and id ranges read by toFight in the order min count, max count, min id, max id.
	 */
	public int fightMinCount;
	public int fightMaxCount;
	public int fightMinId;
	public int fightMaxId;
	/**
	 * Boss ids and count read by toFightBoss, in that order.
	 */
	public int bossFirstId;
	public int bossSecondId;
	public int bossThirdId;
	public int bossCount;
	/**
	 * GameMenu.mode saved by hideNotify, which forces the mode to 5, and restored by showNotify.
	 */
	private int savedMenuMode;
	/**
	 * While true, hideNotify leaves the music playing.
	 */
	public static boolean skipStop = false;
	static GameData gameData;
	private static ShakeEffect shakeEffect;
	public static FightScene fightScene;
	static SkillBattleController skillBattle;
	static RecordBank propBag;
	static EquipBank equipBag;
	public static GameMenu gameMenu;
	private static app.bank.TradeScreen itemShop;
	private static PartyScreen partyScreen;
	public static app.bank.BankScreen depot;
	static HealerScreen healerScreen;
	private JobChangeScreen jobScreen;
	public static ShopScreen shopScreen;
	/**
	 * Set to 1 by toFightBoss, set from a script value by noEscapse, and reset to 0 by finishHire.
	 */
	public static int escapeFlag;
	public static int fightEnd;
	/**
	 * In state 8, makes the frame paint the map plus the system dialog instead of the shop.
	 */
	public static boolean pauseFlag;
	private static boolean loadingShown;
	public static boolean scriptPaused;
	/**
	 * Set while the app is hidden; runFrame then updates only gameMenu but still paints the
	 * current state.
	 */
	private static boolean hiddenFlag;
	/**
	 * Set when the app is hidden during a fight. While it is set, playMusic leaves upMusic
	 * unchanged.
	 */
	public static boolean inFightHide;
	/**
	 * Set when a dialogue opens while scripts are not paused. It keeps hideNotify from pausing the
	 * map and makes showNotify replay music; showNotify clears it.
	 */
	private static boolean resumeFlag;
	public static String missionText;
	private core.LogoScreen logoScreen;
	private BattleState battleState;
	static MusicPlayer musicPlayer;
	/**
	 * The track that was playing before the latest playMusic call; the upMusic command plays it
	 * again.
	 */
	public static String upMusic;
	static String lastMusic;
	static int volumeLevel;
	static boolean musicOn;
	private static String hireName;
	/**
	 * Set by openLevelOffer, and cleared when that offer is backed out of in state 14.
	 */
	public static boolean levelOfferOpen;
	public static long startTime;
	private TransitionScreen transition;
	/**
	 * effectIndex is picked at random once and reused by later toEffect transitions. A toEffect of
	 * type 1 clears effectRandomSet so the next effect picks again.
	 */
	private boolean effectRandomSet;
	private int effectIndex;
	/**
	 * Party Actors, at most four (addHero refuses more). Index i also selects that hero's bag, for
	 * example RecordBank.primary or EquipBank.slot0 for index 0.
	 */
	public static Vector heroes;
	/**
	 * Names added by actorTransfer and passed to the job change screen as candidates.
	 */
	static Vector transferNames;
	public static boolean paused;
	public static boolean needRecover;

	/**
	 * initGame runs first so sceneManager exists before /logo.s is loaded. The logo screen reports
	 * to this object, so its end arrives as onScreenEvent type 1.
	 */
	public StoryGame() {
		this.initGame();
		Painter.init();
		Painter.initResources();
		this.logoScreen = new core.LogoScreen();
		this.logoScreen.setState(1);
		this.logoScreen.setListener(this);
		StoryGame.currentScript = sceneManager.loadScript("/logo.s", this);
		StoryGame.currentScript.start("main", false);
	}

	/**
	 * Shared by the constructor and newGame, so it rebuilds all static state from scratch. The
	 * order matters: the scene manager must exist before the registrations, and heroes must be a
	 * fresh Vector before addHero(193) and learnSkills(0, 193). The starting hero then gets
	 * equipment 170, 31, 61 and 76, each added to the bag and then worn on slot 0.
	 * shopScreen.bridge takes whatever currentScript holds at that moment; from the constructor,
	 * that is before /logo.s is loaded.
	 */
	private void initGame() {
		startTime = System.currentTimeMillis();
		gameMenu = new GameMenu(this);
		GameMenu.init();
		musicPlayer = MusicPlayer.getInstance();
		StoryGame.font = Font.getFont(0, 0, 8);
		StoryGame.fontHeight = StoryGame.font.getHeight();
		// charWidth is measured from one wide glyph through substringWidth(str, 0, 1), so it is
		// the width of a single character.
		StoryGame.charWidth = StoryGame.font.substringWidth("哦", 0, 1);
		screenWidth = KGame.Input.getScreenWidth();
		screenHeight = KGame.Input.getScreenHeight();
		this.canvas = KGame.Input.getCanvas();
		sceneManager = scripting.SceneManager.getInstance();
		sceneManager.resume();
		sceneManager.register(this, "main");
		this.tempScene = new scripting.TempScene();
		sceneManager.register(this.tempScene, "temp");
		mapScene = new MapScene(this);
		sceneManager.register(mapScene, "map");
		this.eventManager = new core.EventManager();
		sceneManager.register(this.eventManager, "event");
		shopScreen = new ShopScreen(this, "/message.s");
		shopScreen.bridge = StoryGame.currentScript;
		sceneManager.register(shopScreen, "noteMessade");
		dialogue = new ui.DialogueBox();
		dialogue.setEventManager(this.eventManager);
		dialogue.loadConfig("/Dialogue.ini");
		dialogue.setRows(10);
		dialogue.setListener(this);
		dialogue.setClosed(true);
		heroes = new Vector();
		initPropBag();
		initEquipBag();
		initSkillBattle();
		shakeEffect = new ShakeEffect();
		addHero(193);
		learnSkills(0, 193);
		transferNames = new Vector();
		equipBag.add(170);
		EquipBank.equip(0, 170);
		equipBag.add(31);
		EquipBank.equip(0, 31);
		equipBag.add(61);
		EquipBank.equip(0, 61);
		equipBag.add(76);
		EquipBank.equip(0, 76);
		// The ammo maximum starts at 10 for every new game.
		Actor.setAmmoMax(10);
		initGameData();
		itemShop = new app.bank.TradeScreen();
	}

	/**
	 * Replaces currentScript with /begin.s and starts it at its main entry, with this object as
	 * listener.
	 */
	public final void loadBeginScript() {
		StoryGame.currentScript = sceneManager.loadScript("/begin.s", this);
		StoryGame.currentScript.start("main", false);
	}

	public static String getMapName() {
		return mapName;
	}

	public static void setCurrentScript(scripting.Script script) {
		StoryGame.currentScript = script;
	}

	/**
	 * Builds a new CueView on each call, so every toCue or toCueZhang replaces any cue still
	 * showing. The view sits 125 pixels from the right edge and 130 from the bottom.
	 */
	private void initCue() {
		this.cueView = new ui.CueView(30, screenWidth - 125, screenHeight - 130, 20);
	}

	/**
	 * Same as loadScriptSilently, except that it logs the path first.
	 */
	public static scripting.Script loadScript(String path, scripting.ScriptListener listener) {
		KGame.Log.print("+++++++++++++++++++++++++" + path);
		return sceneManager.loadScript(path, listener);
	}

	/**
	 * Runs one frame: first the update of the current state, then the paint, then the overlays. In
	 * each pass, states that have no case do nothing.
	 */
	public final void runFrame() {
		if (!hiddenFlag) {
			// Scripts advance before the state handler runs, so a state change made by a command
			// this frame is handled in the same frame.
			if (sceneManager != null) {
				sceneManager.update();
			}

			switch (KGame.Input.state) {
				case 0:
					this.logoScreen.update();
					break;
				case 1:
					this.battleState.update();
					break;
				case 2:
					mapScene.update();
					if (this.transition != null) {
						this.transition.update();
					}
					break;
				case 3:
					gameMenu.update();
					break;
				case 4:
					// Fight turn logic. The steps below run in order each frame, and each can
					// overwrite the FightScene.state set by an earlier step.
					fightScene.update();
					// advance to the next hero once the current one has finished acting
					if ((FightScene.state == 3 || FightScene.state == 2) && !((Actor) fightScene.actors.elementAt(Painter.memberIndex)).isAlive()) {
						// turnIndex counts hero turns. Once it reaches the actor count, the enemy
						// side takes over below.
						BattleController.turnIndex++;
						// memberIndex wraps after the last actor; with 3 actors it runs 0, 1, 2, 0.
						if (++Painter.memberIndex > fightScene.actors.size() - 1) {
							Painter.memberIndex = 0;
						}
					}

					// The fight goes to state 6 only when every actor reports state 3; an empty
					// actor list also counts as all down.
					boolean allDown = true;
					for (int i = 0; i < fightScene.actors.size(); ++i) {
						if (((Actor) fightScene.actors.elementAt(i)).getState() != 3) {
							allDown = false;
							break;
						}
					}

					if (allDown) {
						FightScene.state = 6;
					}

					// Enemy members in mode 3 or 5 are removed from battle.members, and when none
					// remain the fight goes to state 5.
					for (int i = 0; i < fightScene.battle.members.size(); ++i) {
						if (((Hero) fightScene.battle.members.elementAt(i)).getMode() == 3 || ((Hero) fightScene.battle.members.elementAt(i)).getMode() == 5) {
							fightScene.battle.members.removeElement(fightScene.battle.members.elementAt(i));
						}
					}

					if (fightScene.battle.members.size() == 0) {
						FightScene.state = 5;
					}

					// Once all heroes have acted and enemies remain, the one-step timer runs. When
					// it finishes, the painter is reset, turnIndex is cleared and the turn passes
					// to the enemies (state 4).
					if (BattleController.turnIndex >= fightScene.actors.size() && fightScene.battle.members.size() != 0) {
						Painter.waitTimer.reset();
						Painter.waitTimer.setDelay(1);
						if (Painter.waitTimer.isDone()) {
							SkillBattleController.busy = false;
							SkillBattleController.step = 0;
							fightScene.enemyTurn.currentIndex = 0;
							FightScene.state = 4;
							BattleController.turnIndex = 0;
						}
					}

					// When enemyTurn.currentIndex has passed every remaining member, control
					// returns to the heroes: state 2, a fresh top command menu, and the enemy turn
					// and battle phase reset.
					if (fightScene.battle.members.size() != 0 && fightScene.enemyTurn.currentIndex >= fightScene.battle.members.size()) {
						FightScene.state = 2;
						fightScene.commandMenu.setState(0);
						fightScene.commandMenu.initMenus();
						fightScene.enemyTurn.currentIndex = 0;
						fightScene.enemyTurn.setupDone = false;
						fightScene.enemyTurn.targetChosen = false;
						fightScene.battle.phase = 0;
					}

					// State 1 waits on the timer with a delay of 4, then moves to 2. State 2
					// animates and runs the command menu. State 3 carries out the chosen command.
					switch (FightScene.state) {
						case 1:
							Painter.waitTimer.reset();
							Painter.waitTimer.setDelay(4);
							if (Painter.waitTimer.isDone()) {
								FightScene.state = 2;
							}
							break;
						case 2:
							Painter.update();
							if (fightScene.battle.members.size() != 0) {
								fightScene.commandMenu.update();
							}
							break;
						case 3:
							if (fightScene.battle.members.size() != 0) {
								switch (fightScene.commandMenu.state) {
									case 1:
										// Key 524288 cancels to the top menu unless battle phase 2
										// is underway. handleCommand(0) still runs in the same
										// frame.
										if (KGame.Input.isPressed(524288) && fightScene.battle.phase != 2) {
											fightScene.battle.phase = 0;
											fightScene.commandMenu.setState(0);
											FightScene.state = 2;
										}
										fightScene.handleCommand(0);
										break;
									case 2:
										if (KGame.Input.isPressed(524288) && fightScene.battle.phase != 2) {
											fightScene.battle.phase = 0;
											fightScene.battle.finished = false;
											// Backing out of sub-mode 2 returns to menu mode 2,
											// except after action 49, which returns to the top
											// menu.
											if (fightScene.action != 49) {
												fightScene.commandMenu.setState(2);
											} else {
												fightScene.commandMenu.setState(0);
											}
											FightScene.state = 2;
										}
										fightScene.handleCommand(1);
										break;
								}
							}
							break;
					}
					break;
				case 5:
					itemShop.handleInput();
					break;
				case 6:
					if (this.transition != null) {
						this.transition.update();
					}
					break;
				case 7:
					partyScreen.update();
					break;
				// handleSendResult runs every frame. In shop state 1, key 262144 sends (shop state
				// 100) and key 524288 calls onDefeat; since send breaks first, only one of them
				// acts in a frame.
				case 9:
					shopScreen.handleSendResult();
					switch (shopScreen.state) {
						case 1:
							if (KGame.Input.isPressed(262144)) {
								shopScreen.state = 100;
								shopScreen.navigate("send", false);
								break;
							}
							if (KGame.Input.isPressed(524288)) {
								shopScreen.onDefeat();
							}
							break;
					}
					break;
				case 11:
					if (depot != null) {
						depot.update();
					}
					break;
				case 12:
					healerScreen.update();
					break;
				case 13:
					this.jobScreen.update();
					break;
				// State 14 hosts the shop list (0), the offer prompt (1) and item selection (2);
				// handleSendResult runs before each of them.
				case 14:
					shopScreen.handleSendResult();
					switch (shopScreen.state) {
						case 0:
							if (shopScreen.noteMenu != null) {
								shopScreen.noteMenu.update();
							}
							// Leaving the list resets the shop, resumes its bridge script and
							// returns to the map.
							if (KGame.Input.isPressed(524288)) {
								shopScreen.reset();
								shopScreen.bridge.setRunning(true);
								KGame.Input.setState(2);
							}
							break;
						case 1:
							// Backing out of state 1 goes to one of three places. An offer opened
							// by openLevelOffer returns to the map, kind 9 returns to the fight,
							// and anything else returns to the list. purchaseKind is cleared in
							// every case.
							if (KGame.Input.isPressed(524288)) {
								if (!levelOfferOpen) {
									if (ShopScreen.purchaseKind != 9) {
										shopScreen.state = 0;
									} else {
										KGame.Input.setState(4);
									}
								} else {
									levelOfferOpen = false;
									KGame.Input.setState(2);
								}
								ShopScreen.purchaseKind = 0;
								break;
							}
							if (KGame.Input.isPressed(262144)) {
								// In kind 7, when sendNoteCount is false, key 262144 builds the
								// item list and opens shop state 2 instead of sending.
								if (ShopScreen.purchaseKind == 7 && !shopScreen.sendNoteCount) {
									shopScreen.buildItems();
									shopScreen.state = 2;
								} else {
									shopScreen.navigate("send", false);
								}
							}
							break;
						case 2:
							shopScreen.updateInput();
							break;
					}
					break;
			}

			// The dialogue and the cue update after every state handler, so they stay active over
			// any screen.
			if (dialogue != null) {
				dialogue.update();
			}

			if (this.cueView != null) {
				this.cueView.update();
			}
		} else {
			gameMenu.update();
		}

		// Paint phase, keyed on the state as it stands after the update above.
		KGame.Canvas canvas = this.canvas;
		switch (KGame.Input.state) {
			case 0:
				// The logo background is filled first, so the logo is drawn over the color from
				// setLogoBgColor.
				canvas.setColor(this.logoR, this.logoG, this.logoB);
				canvas.fillRect(0, 0, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight());
				this.logoScreen.paint(canvas);
				break;
			case 1:
				this.battleState.paint(canvas);
				break;
			case 2:
				mapScene.paint(canvas);
				if (this.transition != null) {
					this.transition.paint(canvas);
				}
				// With fade mode 1, a full-screen panel and the map menu are drawn over the map.
				if (mapScene.fadeMode == 1) {
					Painter.fillPanel(this.canvas, 0, 0, screenWidth, screenHeight);
					Painter.drawBorder(this.canvas, 0, 0, screenWidth, screenHeight);
					gameMenu.paintMap(this.canvas);
				}
				// loadingShown is set by onScreenEvent type 3 with value 0 and cleared by a
				// toEffect of type 1.
				if (loadingShown) {
					canvas.setColor(-1);
					canvas.drawString("\u8f7d\u5165\u4e2d...", 90, 300, 20);
				}
				break;
			case 3:
				// Only page 0 shows the map behind the menu. Every page except 0 and 6 dims the
				// screen and draws a border instead.
				if (gameMenu.page == 0) {
					mapScene.paint(canvas);
				}
				if (gameMenu.page != 0 && gameMenu.page != 6) {
					Painter.dim(canvas);
					Painter.drawBorder(canvas, 0, 0, screenWidth, screenHeight);
				}
				switch (gameMenu.page) {
					case 0:
						// While scripts are not paused, page 0 shows the small 55x140 quick menu;
						// while paused, it shows the main menu.
						if (!scriptPaused) {
							Painter.fillPanel(canvas, 0, 0, 55, 140);
							Painter.drawBorder(canvas, 0, 0, 55, 140);
							gameMenu.quickMenu.paint(canvas);
							break;
						}
						gameMenu.paintMain(canvas);
						break;
					case 1:
						switch (gameMenu.subPage) {
							case 1:
								gameMenu.paintStatus(canvas);
								break;
							case 2:
								gameMenu.paintItems(canvas);
								break;
							case 3:
								gameMenu.paintEquip(canvas);
								break;
							case 4:
								gameMenu.paintSkills(canvas);
								break;
							case 5:
								gameMenu.paintSystem(canvas);
								break;
							case 10:
								gameMenu.paintMap(canvas);
								break;
						}
						break;
					case 2:
						switch (gameMenu.subPage) {
							case 2:
								gameMenu.paintItems(canvas);
								GameMenu.drawBox(canvas, 90, 160, 65, 50);
								switch (GameMenu.actionIndex) {
									case 0:
										// The cursor's y is 177 + row * 20 for action 0 and 168 +
										// row * 20 for action 1; for example, row 2 gives 217 and
										// 208.
										Painter.drawCursor(canvas, 95, 177 + ui.ListCursor.row * 20);
										break;
									case 1:
										Painter.drawCursor(canvas, 95, 168 + ui.ListCursor.row * 20);
										break;
								}
								gameMenu.actionBox.paint(canvas);
								break;
							case 3:
								gameMenu.paintEquip(canvas);
								GameMenu.drawBox(canvas, 90, 140, 65, 100);
								// In the equip and skill action boxes, the cursor's y is 147 + row
								// * 20, so row 0 sits at 147 and row 3 at 207.
								Painter.drawCursor(canvas, 95, 147 + ui.ListCursor.row * 20);
								gameMenu.actionBox.paint(canvas);
								break;
							case 4:
								gameMenu.paintSkills(canvas);
								GameMenu.drawBox(canvas, 90, 140, 65, 100);
								Painter.drawCursor(canvas, 95, 147 + ui.ListCursor.row * 20);
								gameMenu.actionBox.paint(canvas);
								break;
							case 5:
								gameMenu.paintSystemDialog(canvas);
								break;
						}
						break;
					case 3:
						switch (gameMenu.subPage) {
							case 2:
								gameMenu.paintItemUse(canvas);
								break;
							case 3:
								gameMenu.paintEquipChange(canvas);
								break;
							case 4:
								gameMenu.paintSkillUse(canvas);
								break;
						}
						break;
					case 4:
						switch (gameMenu.subPage) {
							case 2:
								gameMenu.paintItemTarget(canvas);
								break;
							case 3:
								gameMenu.paintEquipTarget(canvas);
								break;
							case 4:
								gameMenu.paintSkillTarget(canvas);
								break;
						}
						break;
					case 5:
						switch (gameMenu.subPage) {
							case 2:
								gameMenu.paintItemResult(canvas);
								break;
						}
						break;
					case 6:
						gameMenu.paintMain(canvas);
						break;
				}
				break;
			case 4:
				fightScene.paint(canvas);
				break;
			case 5:
				itemShop.render(canvas);
				break;
			case 6:
				if (this.transition != null) {
					this.transition.paint(canvas);
				}
				break;
			case 7:
				partyScreen.paint(canvas);
				break;
			case 8:
				// State 8 is drawn over a backdrop. With pauseFlag that is the map plus the system
				// dialog. Otherwise it is the fight when ShopScreen.purchaseKind is 9, and the map
				// for any other kind.
				if (pauseFlag) {
					mapScene.paint(canvas);
					gameMenu.paintSystemDialog(canvas);
					break;
				}
				if (ShopScreen.purchaseKind != 9) {
					mapScene.paint(canvas);
				} else {
					fightScene.paint(canvas);
				}
				shopScreen.paint(canvas);
				break;
			case 9:
				shopScreen.renderInBattle(canvas);
				break;
			case 11:
				if (depot != null) {
					depot.render(canvas);
				}
				break;
			case 12:
				healerScreen.render(canvas);
				break;
			case 13:
				this.jobScreen.render(canvas);
				break;
			case 14:
				shopScreen.paint(canvas);
				break;
		}

		// The background fill comes after the state painting and before the dialogue and cue, so
		// it hides the scene but not those two overlays.
		if (showBackground) {
			canvas.setColor(this.backgroundColor);
			canvas.fillRect(0, 0, screenWidth, screenHeight);
		}

		if (dialogue != null) {
			dialogue.paint(canvas);
		}

		if (this.cueView != null) {
			// The clip is reset so the cue is drawn without any clip set by the painting above.
			canvas.resetClip();
			this.cueView.paint(canvas);
		}
	}

	/**
	 * Loads a script through the scene manager without the logging done by loadScript.
	 */
	public static final scripting.Script loadScriptSilently(String path, scripting.ScriptListener listener) {
		return sceneManager.loadScript(path, listener);
	}

	/**
	 * Loads through the scene manager's secondary loader instead of loadScript.
	 */
	public static final scripting.Script loadScriptSecondary(String path, scripting.ScriptListener listener) {
		return sceneManager.loadScriptSecondary(path, listener);
	}

	/**
	 * Handles one script command by its exact name; names that do not match do nothing. Each
	 * branch reads its arguments from the script in a fixed order, so the script must push them in
	 * that order. Many branches halt the script with setRunning(false) and leave a screen or
	 * transition to resume it.
	 */
	public final void onCommand(scripting.Script script, String command) {
		if (command.equals("toBackGround")) {
			// The script's int is mapped to a drawing color by EventManager.getColor, and the fill
			// stays until closeBackGround.
			this.backgroundColor = core.EventManager.getColor(script.readInt());
			showBackground = true;
		} else if (command.equals("closeBackGround")) {
			showBackground = false;
		} else if (command.equals("toCue")) {
			this.initCue();
			this.cueView.setScript(script);
			this.cueView.type = 0;
			// Reads the display time and then the text; the time is stored on CueView as a static
			// value, not per view.
			int showTime = script.readInt();
			String text = script.readString();
			this.cueView.setText(text);
			ui.CueView.showTime = showTime;
		} else if (command.equals("toCueZhang")) {
			this.initCue();
			this.cueView.setScript(script);
			this.cueView.type = 1;
			int showTime = script.readInt();
			int action = script.readInt();
			String first = script.readString();
			String second = script.readString();
			// The strings are read as first, then second, but passed to SpriteData.load in the
			// reverse order.
			this.cueView.sprite = SpriteData.load(second, first);
			// The sprite plays the action index read second, and the cue is shown for the time
			// read first.
			this.cueView.sprite.setAnimation(action);
			ui.CueView.showTime = showTime;
		} else if (command.equals("clearScript")) {
			// Passes the calling script, so its own slots survive the clear.
			clearScriptState(script);
		} else if (command.equals("addActor")) {
			String name = script.readString();
			entity.ActorSprite sprite = new entity.ActorSprite();
			sprite.setPersonName(name);
			// The new sprite loads its images from /person.db and is then linked into the actor
			// list that newGame empties.
			sprite.loadImages("/person.db", null);
			entity.ActorSprite.linkActor(sprite);
		} else if (command.equals("loadMap")) {
			// Performs the same steps as loadScene. The scroll bounds are the screen center plus
			// or minus 16: on a 240x320 screen they are 144, 176, 104 and 136.
			mapName = script.readString();
			String map = mapName;
			mapScene.clear();
			mapScene.setScale(4, 4);
			KGame.Sprite.clearCache();
			mapScene.loadData(map);
			mapScene.loadMap(map);
			mapScene.setViewport(0, 0, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight());
			mapScene.setMode(1);
			mapScene.setScrollBounds(KGame.Input.getScreenHeight() / 2 - 16, KGame.Input.getScreenHeight() / 2 + 16, KGame.Input.getScreenWidth() / 2 - 16, KGame.Input.getScreenWidth() / 2 + 16);
			mapScene.activate();
			mapScene.state = 3;
		} else if (command.equals("toState")) {
			KGame.Input.setState(script.readInt());
		} else if (command.equals("toDialogue")) {
			// The script is halted before its arguments are read, and the first int is read and
			// discarded. The script stays halted until the dialogue resumes it through the script
			// set below.
			script.setRunning(false);
			script.readInt();
			int portrait = script.readInt();
			String text = core.TextUtil.convert(script.readString());
			dialogue.setText(text);
			dialogue.open();
			dialogue.setPortrait(portrait);
			dialogue.setClosed(false);
			dialogue.setScript(script);
			if (!scriptPaused) {
				resumeFlag = true;
			}
		} else if (command.equals("toSelectDialogue")) {
			// Arguments come as an unused int, then portrait, options and text. The choice returns
			// through onScreenEvent type 10 and is read with getSelect.
			script.readInt();
			int portrait = script.readInt();
			String options = script.readString();
			String text = script.readString();
			script.setRunning(false);
			dialogue.open();
			dialogue.setPortrait(portrait);
			dialogue.setClosed(false);
			dialogue.setScript(script);
			dialogue.setText(core.TextUtil.convert(text));
			dialogue.setOptions(core.TextUtil.convert(options));
			if (!scriptPaused) {
				resumeFlag = true;
			}
		} else if (command.equals("getSelect")) {
			// Returns the last choice stored by onScreenEvent type 10; before any choice it is 0.
			script.setIntResult(this.selectIndex);
		} else if (command.equals("isPropFull")) {
			script.setBoolResult(isPropFull());
		} else if (command.equals("deleteProp")) {
			RecordBank.clearSlot(script.readInt());
		} else if (command.equals("isEquipFull")) {
			// The bag counts as full only when every current hero's equip slot holds exactly 10
			// entries. With 0 or more than 4 heroes it is never full. For example, with two
			// heroes, slot sizes 10 and 9 give false. The result is stored on equipBag.full and
			// returned to the script.
			if (equipBag != null) {
				boolean full;
				switch (heroes.size()) {
					case 1:
						if (EquipBank.slot0.size() == 10) {
							full = true;
						} else {
							full = false;
						}
						break;
					case 2:
						if (EquipBank.slot0.size() == 10 && EquipBank.slot1.size() == 10) {
							full = true;
						} else {
							full = false;
						}
						break;
					case 3:
						if (EquipBank.slot0.size() == 10 && EquipBank.slot1.size() == 10 && EquipBank.slot2.size() == 10) {
							full = true;
						} else {
							full = false;
						}
						break;
					case 4:
						if (EquipBank.slot0.size() == 10 && EquipBank.slot1.size() == 10 && EquipBank.slot2.size() == 10 && EquipBank.slot3.size() == 10) {
							full = true;
						} else {
							full = false;
						}
						break;
					default:
						full = false;
				}

				if (full) {
					equipBag.full = true;
				} else {
					equipBag.full = false;
				}
			}

			script.setBoolResult(equipBag.full);
		} else if (command.equals("getProp")) {
			int propId = script.readInt();
			propBag.addRecord(propId);
		} else if (command.equals("getEquip")) {
			int equipId = script.readInt();
			equipBag.add(equipId);
		} else if (command.equals("depotGoods")) {
			// Builds the bank if it is missing, then passes the ints in the reverse of the order
			// they were read, as goodsToShop does.
			ensureBankScreen();
			int first = script.readInt();
			int second = script.readInt();
			depot.store(second, first);
		} else if (command.equals("getMoney")) {
			int amount = script.readInt();
			// Gold is added through Actor's shared total; loseMoney passes the negated amount to
			// the same call.
			Actor.addGoldSum(amount);
		} else if (command.equals("changeRedStone")) {
			Actor.addPictureY(script.readInt());
		} else if (command.equals("changeHUN")) {
			Actor.addAmmo(script.readInt());
		} else if (command.equals("getRedStone")) {
			script.setIntResult(Actor.getPictureY());
		} else if (command.equals("loseProp")) {
			// Each hero's bag loses at most one record with this id. For example, with the id
			// twice in hero 0's bag and once in hero 1's, one copy goes from each bag.
			int propId = script.readInt();
			for (int heroIndex = 0; heroIndex < heroes.size(); ++heroIndex) {
				Vector bag = new Vector();
				switch (heroIndex) {
					case 0:
						bag = RecordBank.primary;
						break;
					case 1:
						bag = RecordBank.secondary;
						break;
					case 2:
						bag = RecordBank.tertiary;
						break;
					case 3:
						bag = RecordBank.quaternary;
						break;
				}

				for (int i = 0; i < bag.size(); ++i) {
					if (((Attribute) bag.elementAt(i)).getId() == propId) {
						bag.removeElement(bag.elementAt(i));
						break;
					}
				}
			}
		} else if (command.equals("loseEquip")) {
			int equipId = script.readInt();
			loseEquip(equipId);
		} else if (command.equals("putOnEquip")) {
			int equipId = script.readInt();
			int heroIndex = script.readInt();
			EquipBank.equip(heroIndex, equipId);
		} else if (command.equals("loseMoney")) {
			int amount = script.readInt();
			Actor.addGoldSum(-amount);
		} else if (command.equals("loseRedStone")) {
			int amount = script.readInt();
			Actor.addPictureY(-amount);
		} else if (command.equals("getActorSize")) {
			script.setIntResult(heroes.size());
		} else if (command.equals("getZhuDianMoney")) {
			// 20 per hero in the party, so three heroes give 60.
			script.setIntResult(heroes.size() * 20);
		} else if (command.equals("getActorMoney")) {
			script.setIntResult(Actor.getTotalGold());
		} else if (command.equals("setActorWork")) {
			// True when any hero's kind equals the id read.
			script.setBoolResult(hasHero(script.readInt()));
		} else if (command.equals("sellNpc")) {
			ShopScreen.noteModel = 2;
			ShopScreen.itemCount = 2;
			shopScreen.enter();
		} else if (command.equals("getHireName")) {
			script.setStringResult(hireName);
		} else if (command.equals("setGameState")) {
			// Switches state, records the script as currentScript and halts it. The chosen screen
			// then does its own setup; state 14 resumes the script at once.
			int state = script.readInt();
			KGame.Input.setState(state);
			currentScript = script;
			script.setRunning(false);
			switch (state) {
				case 1:
					BattleState.menuIndex = 9;
					break;
				case 7:
					ensurePartyScreen();
					partyScreen.buildMainMenu();
					partyScreen.setOwner(this);
					partyScreen.setParty(heroes);
					break;
				// A new HealerScreen or JobChangeScreen is built on each entry into state 12 or
				// 13, so neither keeps state from an earlier visit.
				case 11:
					// This needs depot to exist already, for example from depotType or
					// ensureBankScreen.
					depot.setParty(heroes);
					break;
				case 12:
					healerScreen = new HealerScreen();
					healerScreen.setParty(heroes);
					break;
				case 13:
					this.jobScreen = new JobChangeScreen();
					this.jobScreen.setRoles(heroes);
					this.jobScreen.setSkillBattle(skillBattle);
					this.jobScreen.setCandidates(transferNames);
					break;
				case 14:
					shopScreen.state = 0;
					currentScript.setRunning(true);
			}
		} else if (command.equals("helpPerson")) {
			HealerScreen.healerKind = script.readInt();
		} else if (command.equals("fightBackGroud")) {
			this.fightBackground = script.readString();
		} else if (command.equals("toFight")) {
			this.fightMinCount = script.readInt();
			this.fightMaxCount = script.readInt();
			this.fightMinId = script.readInt();
			this.fightMaxId = script.readInt();
			this.fightType = 1;
		} else if (command.equals("toFightBoss")) {
			escapeFlag = 1;
			BattleController2.autoBattle = true;
			this.bossFirstId = script.readInt();
			this.bossSecondId = script.readInt();
			this.bossThirdId = script.readInt();
			this.bossCount = script.readInt();
			this.fightType = 2;
		} else if (command.equals("logo")) {
			// Halts the script and starts transition type 4 in state 6. It becomes currentScript
			// so it can be resumed after the transition.
			currentScript = script;
			script.setRunning(false);
			this.showTransition(4, 2);
		} else if (command.equals("noEscapse")) {
			escapeFlag = script.readInt();
		} else if (command.equals("emCanescape")) {
			// This takes a boolean popped from the script rather than an int read from it.
			BattleController2.autoBattle = script.popBoolean();
		} else if (command.equals("setIsFightEnd")) {
			fightEnd = script.readInt();
		} else if (command.equals("getIsFightEnd")) {
			script.setIntResult(fightEnd);
		} else if (command.equals("scriptAlive")) {
			script.setRunning(true);
		} else if (command.equals("addOtherActor")) {
			addHero(script.readInt());
		} else if (command.equals("tradeType")) {
			int tradeType = script.readInt();
			itemShop.setCategory(tradeType);
			// Trade type 1 also switches the shop into its mode through enterMode.
			if (tradeType == 1) {
				itemShop.enterMode();
			}
		} else if (command.equals("tradeGoods")) {
			// The bags and party are handed over before setItemKind, so the shop has current data
			// when the kind is set.
			itemShop.setEquipBag(equipBag);
			itemShop.setPropBag(propBag);
			itemShop.setParty(heroes);
			int goods = script.readInt();
			itemShop.setItemKind(goods);
		} else if (command.equals("depotType")) {
			// Bank type 1 opens the money menu and type 2 the storage menu; any other type only
			// stores the value.
			int depotType = script.readInt();
			ensureBankScreen();
			depot.bankType = depotType;
			switch (depot.bankType) {
				case 1:
					depot.showMoneyMenu();
					break;
				case 2:
					depot.showStorageMenu();
			}
		} else if (command.equals("actorAdd")) {
			// Restores HP, MP and state for every hero not in state 3, through restoreAll.
			restoreAll();
		} else if (command.equals("actorTransfer")) {
			String name = script.readString();
			transferNames.addElement(name);
		} else if (command.equals("goodsToShop")) {
			// The bank is built first if it is missing. The ints reach store in the reverse of the
			// order they were read.
			ensureBankScreen();
			int first = script.readInt();
			int second = script.readInt();
			depot.store(second, first);
		} else if (command.equals("isHaveProp")) {
			script.setBoolResult(hasProp(script.readInt()));
		} else if (command.equals("isHaveEquip")) {
			script.setBoolResult(hasEquip(script.readInt()));
		} else if (command.equals("actorLevel")) {
			int heroIndex = script.readInt();
			int level = ((Actor) heroes.elementAt(heroIndex)).getLevel();
			script.setIntResult(level);
		} else if (command.equals("runScript")) {
			// The loaded script replaces currentScript and starts at its main entry; the calling
			// script is not halted here.
			currentScript = sceneManager.loadScript(script.readString(), this);
			currentScript.start("main", false);
		} else if (command.equals("fsNull")) {
			// Clears the enemy side and the turn counters so that the next fight starts from the
			// first turn.
			fightScene.battle.members.removeAllElements();
			fightScene.enemyTurn.reset();
			fightScene.enemyTurn.currentIndex = 0;
			BattleController.turnIndex = 0;
		} else if (command.equals("music")) {
			playMusic(script.readString());
		} else if (command.equals("upMusic")) {
			playMusic(upMusic);
		} else if (command.equals("toEffect")) {
			// The script is halted and map input is turned off until the transition reports back.
			// effectIndex gives the transition its orientation.
			this.effectType = script.readInt();
			effectScript = script;
			script.setRunning(false);
			mapScene.inputEnabled = false;
			if (!this.effectRandomSet) {
				this.effectIndex = KGame.Random.range(0, 2);
				this.effectRandomSet = true;
			}

			if (this.effectType == 1) {
				this.effectRandomSet = false;
				loadingShown = false;
			}

			// The script stays halted until onScreenEvent type 3 resumes it. Map input is off
			// from here.
			this.transition = new TransitionScreen(this);
			this.transition.setType(3);
			this.transition.setListener(this);
			TransitionScreen.orientation = this.effectIndex;
			// The transition is given speed 15000 and a full-screen size, and its mode is the
			// effect type read above.
			this.transition.setSpeed(15000);
			this.transition.setSize(KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight());
			this.transition.setMode(this.effectType);
		} else if (command.equals("deleteNoEquiped")) {
			for (int i = 0; i < heroes.size(); ++i) {
				// removeUnworn runs once for each party slot index.
				EquipBank.removeUnworn(i);
			}
		} else if (command.equals("setPause")) {
			scriptPaused = script.popBoolean();
		} else if (command.equals("mission")) {
			missionText = script.readString();
		} else if (command.equals("setLogoBgColor")) {
			// The color is read in the order red, green, blue.
			this.logoR = script.readInt();
			this.logoG = script.readInt();
			this.logoB = script.readInt();
		} else if (command.equals("addSpriteLogo")) {
			// Reads the next state, then two strings that reach addSprite in reverse order. The
			// sprite is centered and the script halts until the logo ends.
			this.stateAfterLogo = script.readInt();
			String first = script.readString();
			String second = script.readString();
			this.logoScreen.addSprite(second, first, null, null, KGame.Input.getScreenWidth() / 2, KGame.Input.getScreenHeight() / 2, 1);
			script.setRunning(false);
		} else if (command.equals("addPngLogo")) {
			// Reads the next state, then the frame, then the image path. The image is centered and
			// the script halts until the logo ends.
			this.stateAfterLogo = script.readInt();
			int frame = script.readInt();
			String path = script.readString();
			this.logoScreen.addImage(path, null, frame, KGame.Input.getScreenWidth() / 2, KGame.Input.getScreenHeight() / 2);
			script.setRunning(false);
		}
	}

	// drops every loaded script except the slots used by the given one
	public static void clearScriptState(scripting.Script keep) {
		// TempScene items are cleared even when a script is kept. A slot number that matches no
		// index keeps nothing in that array.
		scripting.TempScene.items.removeAllElements();
		if (keep == null) {
			int count = scripting.SceneManager.mainScripts.length;
			for (int i = 0; i < count; ++i) {
				scripting.SceneManager.mainActive[i] = false;
				scripting.SceneManager.mainScripts[i] = null;
			}

			count = scripting.SceneManager.subScripts.length;
			for (int i = 0; i < count; ++i) {
				scripting.SceneManager.subActive[i] = false;
				scripting.SceneManager.subScripts[i] = null;
			}
		} else {
			int count = scripting.SceneManager.mainScripts.length;
			for (int i = 0; i < count; ++i) {
				if (keep.mainSlot != i) {
					scripting.SceneManager.mainActive[i] = false;
					scripting.SceneManager.mainScripts[i] = null;
				}
			}

			count = scripting.SceneManager.subScripts.length;
			for (int i = 0; i < count; ++i) {
				if (keep.getSubSlot() != i) {
					scripting.SceneManager.subActive[i] = false;
					scripting.SceneManager.subScripts[i] = null;
				}
			}
		}

	}

	/**
	 * Reacts to screens and transitions. Type 10 stores a selection, 1 ends the logo, 3 ends an
	 * effect step, 4 enters a fight, 5 returns to the map and 7 opens state 8; other types are
	 * ignored.
	 */
	public final void onScreenEvent(int type, int value, int flag, int extra) {
		if (type == 10) {
			if (flag == 1) {
				this.selectIndex = value;
			}
		} else if (type == 1) {
			currentScript.setRunning(true);
			// The next state is stateAfterLogo, set by addSpriteLogo or addPngLogo. State 1
			// discards the logo screen and opens the main menu.
			KGame.Input.state = this.stateAfterLogo;
			if (KGame.Input.state == 1) {
				this.logoScreen = null;
				this.openMainMenu();
				playMusic("/music/zhuti.mid");
			}
		} else if (type == 3) {
			// Only the script halted by the last toEffect is resumed, and it is resumed once,
			// since the field is cleared.
			if (effectScript != null) {
				effectScript.setRunning(true);
				effectScript = null;
			}

			// Value 1 ends the effect, dropping the transition and giving map input back; value 0
			// shows the loading text.
			if (value == 1) {
				this.transition = null;
				mapScene.inputEnabled = true;
			}

			if (value == 0) {
				loadingShown = true;
			}
		} else if (type == 4) {
			this.transition = null;
			KGame.Input.setState(4);
			// FightScene state 1 makes the fight wait on its timer before the command menu
			// appears.
			FightScene.state = 1;
		} else if (type == 5) {
			this.transition = null;
			KGame.Input.setState(2);
			// With no map loaded yet (empty mapName), the game goes to the main menu state 1
			// instead of the map.
			if (mapName.length() == 0) {
				KGame.Input.setState(1);
			}
		} else if (type == 7) {
			this.transition = null;
			KGame.Input.setState(8);
		}

	}

	public final void playSound(int id) {
		ui.Sound.play(id);
	}

	public final void stopSound(int id) {
		ui.Sound.stop(id);
	}

	/**
	 * The menu mode is saved and forced to 5 before the game is marked hidden. In the map state,
	 * the map pauses unless a dialogue or a script pause is active. A fight is moved to the menu
	 * state on page 6 and marked inFightHide. The base class and the scene manager are paused
	 * last.
	 */
	public final void hideNotify() {
		if (!skipStop) {
			musicPlayer.stop();
		}

		this.savedMenuMode = GameMenu.mode;
		GameMenu.mode = 5;
		hiddenFlag = true;
		switch (KGame.Input.state) {
			case 2:
				if (!resumeFlag && !scriptPaused) {
					mapScene.pause();
				}
				break;
			case 4:
				KGame.Input.setState(3);
				inFightHide = true;
				gameMenu.page = 6;
		}

		super.onHide();
		sceneManager.pause();
	}

	/**
	 * Replays lastMusic unless the game menu is showing page 6 in state 3, then clears the hidden
	 * and resume flags, restores the saved menu mode and resumes the base class and scene manager.
	 */
	public final void showNotify() {
		if ((resumeFlag || scriptPaused) && gameMenu.page != 6 && lastMusic != null) {
			playMusic(lastMusic);
		}

		switch (KGame.Input.state) {
			case 3:
				if (gameMenu.page != 6 && lastMusic != null) {
					playMusic(lastMusic);
				}
				break;
			default:
				if (lastMusic != null) {
					playMusic(lastMusic);
				}
		}

		resumeFlag = false;
		hiddenFlag = false;
		GameMenu.mode = this.savedMenuMode;
		super.onShow();
		sceneManager.resume();
	}

	public final void quit() {
		super.quit();
	}

	public final void showTransition(int type, int mode) {
		// The state is assigned directly, so only the transition updates and paints until
		// onScreenEvent picks the next state.
		KGame.Input.state = 6;
		this.transition = new TransitionScreen(this);
		this.transition.setType(type);
		this.transition.setListener(this);
		// The transition starts at x 26 and half the screen height, in the given mode.
		this.transition.init(26, KGame.Input.getScreenHeight() / 2, mode);
	}

	/**
	 * Builds a new BattleState tied to currentScript, registers it under mMenu and starts it at
	 * main.
	 */
	private void openMainMenu() {
		this.battleState = new BattleState(this);
		this.battleState.script = currentScript;
		sceneManager.register(this.battleState, "mMenu");
		this.battleState.start("main", false);
	}

	/**
	 * Does nothing when no player exists. The previous track is kept in upMusic unless inFightHide
	 * is set. For example, playing A and then B leaves upMusic at A and lastMusic at B; the
	 * upMusic command then plays A, which sets upMusic to B.
	 */
	public static void playMusic(String path) {
		if (musicPlayer != null) {
			if (!inFightHide) {
				upMusic = lastMusic;
			}

			lastMusic = path;
			musicPlayer.play(path, -1);
		}

	}

	/**
	 * The level is stored only when a player exists, so volumeLevel keeps its old value otherwise.
	 */
	public static void setVolume(int level) {
		if (musicPlayer != null) {
			volumeLevel = level;
			musicPlayer.setVolume(level);
		}

	}

	/**
	 * Loads an Actor by id from /allRole.db and appends it; a fifth hero is ignored without
	 * notice.
	 */
	private static void addHero(int id) {
		if (heroes.size() < 4) {
			Actor hero = new Actor();
			hero.load("/allRole.db", id);
			heroes.addElement(hero);
		}

	}

	/**
	 * With fightEnd 1, the hired hero joins in the last slot with a starting weapon chosen by
	 * role (0 for any other role). The slot is taken as size - 1, so addHero must have appended.
	 * The script resumes either way.
	 */
	public static void finishHire() {
		if (fightEnd == 1) {
			addHero(partyScreen.hireRole);
			SkillBattleController.resetSkillList(heroes.size() - 1);
			learnSkills(heroes.size() - 1, partyScreen.hireRole);
			EquipBank.clearSlot(heroes.size() - 1);
			RecordBank.clearSlot(heroes.size() - 1);
			int slot = heroes.size() - 1;
			int weapon;
			switch (partyScreen.hireRole) {
				case 194:
					weapon = 16;
					break;
				case 196:
					weapon = 11;
					break;
				case 200:
					weapon = 6;
					break;
				case 208:
					weapon = 21;
					break;
				case 224:
					weapon = 26;
					break;
				default:
					weapon = 0;
			}

			equipBag.addItem(slot, weapon);
			EquipBank.equip(slot, weapon);
			hireName = partyScreen.selectedName;
			partyScreen.markHired(partyScreen.selectedName);
		}

		escapeFlag = 0;
		currentScript.setRunning(true);
		checkLevelEvents();
	}

	/**
	 * Only an exact level of 20 or 40 opens its offer, and only while the matching event flag is
	 * unset. A hero at level 21 opens nothing. Several heroes can each open one, and the last
	 * kind set wins.
	 */
	public static void checkLevelEvents() {
		for (int i = 0; i < heroes.size(); ++i) {
			if (((Actor) heroes.elementAt(i)).getLevel() == 20) {
				if (!Actor.isSoundOn()) {
					openLevelOffer(12);
				}
			} else if (((Actor) heroes.elementAt(i)).getLevel() == 40 && !Actor.isMusicOn()) {
				openLevelOffer(13);
			}
		}

	}

	/**
	 * Opens shop state 1 in state 14 for the given kind and navigates the shop to its main entry.
	 */
	private static void openLevelOffer(int kind) {
		// levelOfferOpen makes the back key in state 14 return to the map instead of the list.
		levelOfferOpen = true;
		ShopScreen.purchaseKind = kind;
		shopScreen.state = 1;
		shopScreen.navigate("main", false);
		KGame.Input.setState(14);
	}

	/**
	 * Starts a new game. It clears actor sprites and events, enters state 1 with menu index 1, and
	 * rebuilds all state through initGame. It then builds a new party screen and a new bank, sets
	 * gold to 50 and the event flag to 0, zeroes each hero's experience and runs map event 111.
	 */
	public final void newGame() {
		entity.ActorSprite.getActors().removeAllElements();
		core.EventManager.reset();
		KGame.Input.setState(1);
		this.openMainMenu();
		BattleState.menuIndex = 1;
		this.initGame();
		initPartyScreen();
		// Clearing depot first makes ensureBankScreen build a new bank bound to the bags that
		// initGame just created.
		depot = null; ensureBankScreen();
		Actor.setTotalGold(50);
		Actor.setEventFlag(0);

		for (int i = 0; i < heroes.size(); ++i) {
			((Actor) heroes.elementAt(i)).setExp(0);
		}

		if (musicOn) {
			playMusic("/music/zhuti.mid");
		}

		mapScene.runEvent(111);
	}

	private static void initPropBag() {
		propBag = new RecordBank();
	}

	private static void initEquipBag() {
		equipBag = new EquipBank();
	}

	private static void initSkillBattle() {
		skillBattle = new SkillBattleController();
	}

	private static void initGameData() {
		gameData = new GameData();
	}

	private static void initPartyScreen() {
		partyScreen = new PartyScreen();
	}

	private static void initBankScreen() {
		depot = new app.bank.BankScreen();
	}

	/**
	 * Builds the bank once and binds it to the bags that exist at that moment. Bags created later
	 * are not picked up unless depot is cleared first, as newGame does.
	 */
	public static void ensureBankScreen() {
		if (depot == null) {
			initBankScreen();
			depot.setRecordBank(propBag);
			depot.setEquipBank(equipBag);
		}

	}

	/**
	 * The image is loaded and handed to the shared shake effect, whose offset is then reset to 0,
	 * 0.
	 */
	public static void loadEffectImage(String path) {
		KGame.Image image = KGame.Resources.loadImage(path);
		shakeEffect.setTarget(image);
		shakeEffect.reset(0, 0);
	}

	public static void createFightScene() {
		fightScene = new FightScene();
	}

	/**
	 * Needs createFightScene to have run first; it wires the prop bag, skills, party and shake
	 * effect into the fight.
	 */
	public static void setupFightScene() {
		fightScene.battle.setListener(propBag);
		fightScene.setSkillBattle(skillBattle);
		fightScene.setHeroes(heroes);
		fightScene.setEffect(shakeEffect);
	}

	/**
	 * Points gameData at the live party, skills and bags, building the party screen and bank if
	 * they are missing.
	 */
	public static void bindGameData() {
		gameData.actors = heroes;
		gameData.skills = skillBattle;
		gameData.props = propBag;
		gameData.equips = equipBag;
		ensurePartyScreen();
		gameData.party = partyScreen;
		ensureBankScreen();
		gameData.bank = depot;
	}

	/**
	 * Syncs the map, then the events, then binds the data and syncs heroes, skills, props and
	 * equipment under the same name.
	 */
	public static void syncAll(String name) {
		mapScene.syncMap(name);
		mapScene.syncEvents(name);
		bindGameData();
		gameData.syncHeroes(name);
		gameData.syncSkills(name);
		gameData.syncProps(name);
		gameData.syncEquips(name);
	}

	public static void saveGame() {
		syncAll(TransitionScreen.dataName);
	}

	/**
	 * Same map setup as the loadMap command, but with the map name passed in.
	 */
	public static void loadScene(String map) {
		mapName = map;
		mapScene.clear();
		mapScene.setScale(4, 4);
		KGame.Sprite.clearCache();
		mapScene.loadData(map);
		mapScene.loadMap(map);
		mapScene.setViewport(0, 0, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight());
		mapScene.setMode(1);
		mapScene.setScrollBounds(KGame.Input.getScreenHeight() / 2 - 16, KGame.Input.getScreenHeight() / 2 + 16, KGame.Input.getScreenWidth() / 2 - 16, KGame.Input.getScreenWidth() / 2 + 16);
		mapScene.activate();
		mapScene.state = 3;
	}

	public static void returnToMap() {
		KGame.Input.setState(2);
		mapScene.inputEnabled = true;
	}

	/**
	 * Does nothing when no save exists under TransitionScreen.saveKey. Otherwise it replaces the
	 * data, bags, skills and party screen with new instances and binds them into gameData.
	 */
	public static void resetGameData() {
		if (!GameData.exists(TransitionScreen.saveKey)) {
			return;
		}
		initGameData();
		initPropBag();
		initSkillBattle();
		initEquipBag();
		// heroes becomes a new empty Vector, but gameData.actors is not reassigned here.
		heroes = new Vector();
		initPartyScreen();
		gameData.skills = skillBattle;
		gameData.props = propBag;
		gameData.equips = equipBag;
		gameData.party = partyScreen;
		ensureBankScreen();
		gameData.bank = depot;
	}

	/**
	 * Gives the game menu the current skills, bags and party; the call must be repeated after any
	 * of these are replaced.
	 */
	public final void bindGameMenu() {
		gameMenu.skills = skillBattle;
		gameMenu.equips = equipBag;
		gameMenu.props = propBag;
		gameMenu.heroes = heroes;
	}

	private static void ensurePartyScreen() {
		if (partyScreen == null) {
			initPartyScreen();
		}

	}

	/**
	 * Returns CodeHolder.code only after lastTick has been set and at least screen-height
	 * milliseconds have passed since it. For example, with height 320, lastTick 1000 and now 1400,
	 * the gap is 400, so the code is returned; otherwise the fixed fallback string is returned.
	 */
	public static String getTimedCode() {
		return System.currentTimeMillis() - ShopScreen.lastTick >= (long) KGame.Input.getScreenHeight() && ShopScreen.lastTick != 0L ? CodeHolder.code : "XXXCCC";
	}

	/**
	 * Builds one, two or three enemies from fixed ids. With three, the first id goes to index 1
	 * and the second to index 0. Hero.arrange then positions them, and they reach the fight only
	 * if it exists.
	 */
	public static void spawnEnemies(String path, int firstId, int secondId, int thirdId, int count) {
		Hero[] enemies = new Hero[count];
		switch (count) {
			case 1:
				Hero single = new Hero();
				single.load(path, firstId);
				enemies[0] = single;
				break;
			case 2:
				Hero pair = new Hero();
				pair.load(path, firstId);
				enemies[0] = pair;
				pair = new Hero();
				pair.load(path, secondId);
				enemies[1] = pair;
				break;
			case 3:
				Hero trio = new Hero();
				trio.load(path, firstId);
				enemies[1] = trio;
				trio = new Hero();
				trio.load(path, secondId);
				enemies[0] = trio;
				trio = new Hero();
				trio.load(path, thirdId);
				enemies[2] = trio;
		}

		Hero.arrange(enemies, count);
		if (fightScene != null) {
			fightScene.setEnemies(enemies);
		}

	}

	public static void spawnRandomEnemies(String path, int minCount, int maxCount, int minId, int maxId) {
		// The count and each id come from KGame.Random.range, so the same id can repeat.
		int count = KGame.Random.range(minCount, maxCount);
		Hero[] enemies = new Hero[count];

		for (int i = 0; i < count; ++i) {
			int id = KGame.Random.range(minId, maxId);
			Hero enemy = new Hero();
			enemy.load(path, id);
			enemies[i] = enemy;
		}

		Hero.arrange(enemies, count);
		if (fightScene != null) {
			fightScene.setEnemies(enemies);
		}

	}

	/**
	 * Matches on getKind, not on list position.
	 */
	private static boolean hasHero(int id) {
		for (int i = 0; i < heroes.size(); ++i) {
			if (((Actor) heroes.elementAt(i)).getKind() == id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Works like the isEquipFull command, on record bags instead of equipment slots: full only
	 * when each current hero's bag holds exactly 10 records, and never full with 0 or more than 4
	 * heroes. The result is stored on propBag.full and returned.
	 */
	public static boolean isPropFull() {
		if (propBag != null) {
			boolean full;
			switch (heroes.size()) {
				case 1:
					if (RecordBank.primary.size() == 10) {
						full = true;
					} else {
						full = false;
					}
					break;
				case 2:
					if (RecordBank.primary.size() == 10 && RecordBank.secondary.size() == 10) {
						full = true;
					} else {
						full = false;
					}
					break;
				case 3:
					if (RecordBank.primary.size() == 10 && RecordBank.secondary.size() == 10 && RecordBank.tertiary.size() == 10) {
						full = true;
					} else {
						full = false;
					}
					break;
				case 4:
					if (RecordBank.primary.size() == 10 && RecordBank.secondary.size() == 10 && RecordBank.tertiary.size() == 10 && RecordBank.quaternary.size() == 10) {
						full = true;
					} else {
						full = false;
					}
					break;
				default:
					full = false;
			}

			if (full) {
				propBag.full = true;
			} else {
				propBag.full = false;
			}
		}

		return propBag.full;
	}

	/**
	 * Heroes in state 3 are skipped, so this restores only heroes not in that state.
	 */
	private static void restoreAll() {
		for (int i = 0; i < heroes.size(); ++i) {
			if (((Actor) heroes.elementAt(i)).getState() != 3) {
				restoreHero(i);
			}
		}

	}

	/**
	 * Sets the hero to state 1 with HP and MP at their maximums; the index must be within heroes.
	 */
	public static void restoreHero(int heroIndex) {
		((Actor) heroes.elementAt(heroIndex)).setState(1);
		((Actor) heroes.elementAt(heroIndex)).setHpCur(((Actor) heroes.elementAt(heroIndex)).getHpMax());
		((Actor) heroes.elementAt(heroIndex)).setMp(((Actor) heroes.elementAt(heroIndex)).getMpMax());
	}

	/**
	 * Checks each hero's record bag in party order and returns on the first bag that holds the id.
	 */
	private static boolean hasProp(int propId) {
		for (int heroIndex = 0; heroIndex < heroes.size(); ++heroIndex) {
			Vector bag = new Vector();
			switch (heroIndex) {
				case 0:
					bag = RecordBank.primary;
					break;
				case 1:
					bag = RecordBank.secondary;
					break;
				case 2:
					bag = RecordBank.tertiary;
					break;
				case 3:
					bag = RecordBank.quaternary;
			}

			boolean found = false;

			for (int i = 0; i < bag.size(); ++i) {
				if (((Attribute) bag.elementAt(i)).getId() == propId) {
					found = true;
					break;
				}
			}

			if (found) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks each hero's equipment slot in party order and returns on the first slot that holds
	 * the id.
	 */
	private static boolean hasEquip(int equipId) {
		for (int heroIndex = 0; heroIndex < heroes.size(); ++heroIndex) {
			Vector bag = new Vector();
			switch (heroIndex) {
				case 0:
					bag = EquipBank.slot0;
					break;
				case 1:
					bag = EquipBank.slot1;
					break;
				case 2:
					bag = EquipBank.slot2;
					break;
				case 3:
					bag = EquipBank.slot3;
			}

			boolean found = false;

			for (int i = 0; i < bag.size(); ++i) {
				if (((Equipment) bag.elementAt(i)).getId() == equipId) {
					found = true;
					break;
				}
			}

			if (found) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes at most one matching item from each hero's slot, so one copy per hero is lost.
	 */
	private static void loseEquip(int equipId) {
		for (int heroIndex = 0; heroIndex < heroes.size(); ++heroIndex) {
			Vector bag = new Vector();
			switch (heroIndex) {
				case 0:
					bag = EquipBank.slot0;
					break;
				case 1:
					bag = EquipBank.slot1;
					break;
				case 2:
					bag = EquipBank.slot2;
					break;
				case 3:
					bag = EquipBank.slot3;
			}

			for (int i = 0; i < bag.size(); ++i) {
				if (((Equipment) bag.elementAt(i)).getId() == equipId) {
					bag.removeElement(bag.elementAt(i));
					break;
				}
			}
		}

	}

	/**
	 * Takes 1 HP from each hero not in state 3 but never leaves less than 1. For example, 5
	 * becomes 4, and 1 drops to 0 and is set back to 1.
	 */
	public static void weakenHeroes() {
		for (int i = 0; i < heroes.size(); ++i) {
			if (((Actor) heroes.elementAt(i)).getState() != 3) {
				((Actor) heroes.elementAt(i)).addHp(-1);
				if (((Actor) heroes.elementAt(i)).getHpCur() <= 1) {
					((Actor) heroes.elementAt(i)).setHpCur(1);
				}
			}
		}

	}

	// grants the skills a hero's role earns at its current level
	public static void learnSkills(int heroIndex, int roleId) {
		// Promoted heroes use learnPromotedSkills instead. The level sets the tier: 1 to 7, 8 to
		// 14, 15 to 39, and 40 or more. A tier's skill is learned only when the skill count equals
		// the count that tier expects, so each tier teaches once and in order. Hero 0 in role 193
		// also has skill 48, so its expected counts are one higher. For example, hero 0 at level
		// 10 with 2 skills learns skill 1; a second call does nothing. A hero with 1 skill at
		// level 20 matches no tier and learns nothing.
		if (!((Actor) heroes.elementAt(heroIndex)).isPromoted()) {
			int level = ((Actor) heroes.elementAt(heroIndex)).getLevel();
			PlayerStats[] skills = SkillBattleController.getSkills(heroIndex);
			switch (roleId) {
				case 193:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							if (heroIndex == 0) {
								skillBattle.learn(heroIndex, 48);
								skillBattle.learn(heroIndex, 0);
								skills = SkillBattleController.getSkills(heroIndex);
								skills[0].setAnnounced(true);
								skills[1].setAnnounced(true);
								// The learned counter is reset after the starting skills are
								// marked announced.
								PlayerStats.resetLearnedCount(0);
							} else {
								skillBattle.learn(heroIndex, 0);
								skills = SkillBattleController.getSkills(heroIndex);
								skills[0].setAnnounced(true);
								PlayerStats.resetLearnedCount(0);
							}
						}
					} else if (level >= 8 && level < 15) {
						if (skills.length == (heroIndex == 0 ? 2 : 1)) {
							skillBattle.learn(heroIndex, 1);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == (heroIndex == 0 ? 3 : 2)) {
							skillBattle.learn(heroIndex, 2);
						}
					} else if (level >= 40) {
						if (skills.length == (heroIndex == 0 ? 4 : 3)) {
							skillBattle.learn(heroIndex, 3);
						}
					}
					break;
				case 194:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							skillBattle.learn(heroIndex, 4);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					} else if (level >= 8 && level < 15) {
						if (skills.length == 1) {
							skillBattle.learn(heroIndex, 5);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == 2) {
							skillBattle.learn(heroIndex, 6);
						}
					} else if (level >= 40 && skills.length == 3) {
						skillBattle.learn(heroIndex, 7);
					}
					break;
				// Role 196 starts with two skills and has no 8 to 14 tier, so its 15 to 39 tier
				// expects a count of 2.
				case 196:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							skillBattle.learn(heroIndex, 8);
							skillBattle.learn(heroIndex, 9);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							skills[1].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == 2) {
							skillBattle.learn(heroIndex, 10);
						}
					} else if (level >= 40 && skills.length == 3) {
						skillBattle.learn(heroIndex, 11);
					}
					break;
				case 200:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							skillBattle.learn(heroIndex, 12);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					} else if (level >= 8 && level < 15) {
						if (skills.length == 1) {
							skillBattle.learn(heroIndex, 13);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == 2) {
							skillBattle.learn(heroIndex, 14);
						}
					} else if (level >= 40 && skills.length == 3) {
						skillBattle.learn(heroIndex, 15);
					}
					break;
				case 208:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							skillBattle.learn(heroIndex, 16);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					} else if (level >= 8 && level < 15) {
						if (skills.length == 1) {
							skillBattle.learn(heroIndex, 17);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == 2) {
							skillBattle.learn(heroIndex, 18);
						}
					} else if (level >= 40 && skills.length == 3) {
						skillBattle.learn(heroIndex, 19);
					}
					break;
				case 224:
					if (level >= 1 && level < 8) {
						if (skills.length < 1) {
							skillBattle.learn(heroIndex, 20);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					} else if (level >= 8 && level < 15) {
						if (skills.length == 1) {
							skillBattle.learn(heroIndex, 21);
						}
					} else if (level >= 15 && level < 40) {
						if (skills.length == 2) {
							skillBattle.learn(heroIndex, 22);
						}
					} else if (level >= 40 && skills.length == 3) {
						skillBattle.learn(heroIndex, 23);
					}
			}
		} else {
			learnPromotedSkills(heroIndex, roleId);
		}

	}

	/**
	 * Follows the same tiers and count checks as learnSkills, with skill ids 24 to 47 and skill 48
	 * again for hero 0 in role 193. Role 208 tests its first tier in a separate if, but its counts
	 * still rule out learning two tiers in one call.
	 */
	public static void learnPromotedSkills(int heroIndex, int roleId) {
		int level = ((Actor) heroes.elementAt(heroIndex)).getLevel();
		PlayerStats[] skills = SkillBattleController.getSkills(heroIndex);
		switch (roleId) {
			case 193:
				if (level >= 1 && level < 8) {
					if (skills.length < 1) {
						if (heroIndex == 0) {
							skillBattle.learn(heroIndex, 48);
							skillBattle.learn(heroIndex, 24);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							skills[1].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						} else {
							skillBattle.learn(heroIndex, 24);
							skills = SkillBattleController.getSkills(heroIndex);
							skills[0].setAnnounced(true);
							PlayerStats.resetLearnedCount(0);
						}
					}
				} else if (level >= 8 && level < 15) {
					if (skills.length == (heroIndex == 0 ? 2 : 1)) {
						skillBattle.learn(heroIndex, 25);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == (heroIndex == 0 ? 3 : 2)) {
						skillBattle.learn(heroIndex, 26);
					}
				} else if (level >= 40) {
					if (skills.length == (heroIndex == 0 ? 4 : 3)) {
						skillBattle.learn(heroIndex, 27);
					}
				}
				break;
			case 194:
				if (level >= 1 && level < 8) {
					if (skills.length < 1) {
						skillBattle.learn(heroIndex, 28);
						skills = SkillBattleController.getSkills(heroIndex);
						skills[0].setAnnounced(true);
						PlayerStats.resetLearnedCount(0);
					}
				} else if (level >= 8 && level < 15) {
					if (skills.length == 1) {
						skillBattle.learn(heroIndex, 29);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == 2) {
						skillBattle.learn(heroIndex, 30);
					}
				} else if (level >= 40 && skills.length == 3) {
					skillBattle.learn(heroIndex, 31);
				}
				break;
			case 196:
				if (level >= 1 && level < 8) {
					if (skills.length < 1) {
						skillBattle.learn(heroIndex, 32);
						skillBattle.learn(heroIndex, 33);
						skills = SkillBattleController.getSkills(heroIndex);
						skills[0].setAnnounced(true);
						skills[1].setAnnounced(true);
						PlayerStats.resetLearnedCount(0);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == 2) {
						skillBattle.learn(heroIndex, 34);
					}
				} else if (level >= 40 && skills.length == 3) {
					skillBattle.learn(heroIndex, 35);
				}
				break;
			case 200:
				if (level >= 1 && level < 8) {
					if (skills.length < 1) {
						skillBattle.learn(heroIndex, 36);
						skills = SkillBattleController.getSkills(heroIndex);
						skills[0].setAnnounced(true);
						PlayerStats.resetLearnedCount(0);
					}
				} else if (level >= 8 && level < 15) {
					if (skills.length == 1) {
						skillBattle.learn(heroIndex, 37);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == 2) {
						skillBattle.learn(heroIndex, 38);
					}
				} else if (level >= 40 && skills.length == 3) {
					skillBattle.learn(heroIndex, 39);
				}
				break;
			case 208:
				if (level >= 1 && level < 8 && skills.length < 1) {
					skillBattle.learn(heroIndex, 40);
					skills = SkillBattleController.getSkills(heroIndex);
					skills[0].setAnnounced(true);
					PlayerStats.resetLearnedCount(0);
				}

				if (level >= 8 && level < 15) {
					if (skills.length == 1) {
						skillBattle.learn(heroIndex, 41);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == 2) {
						skillBattle.learn(heroIndex, 42);
					}
				} else if (level >= 40 && skills.length == 3) {
					skillBattle.learn(heroIndex, 43);
				}
				break;
			case 224:
				if (level >= 1 && level < 8) {
					if (skills.length < 1) {
						skillBattle.learn(heroIndex, 44);
						skills = SkillBattleController.getSkills(heroIndex);
						skills[0].setAnnounced(true);
						PlayerStats.resetLearnedCount(0);
					}
				} else if (level >= 8 && level < 15) {
					if (skills.length == 1) {
						skillBattle.learn(heroIndex, 45);
					}
				} else if (level >= 15 && level < 40) {
					if (skills.length == 2) {
						skillBattle.learn(heroIndex, 46);
					}
				} else if (level >= 40 && skills.length == 3) {
					skillBattle.learn(heroIndex, 47);
				}
		}

	}
}

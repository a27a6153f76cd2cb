/*
 * Runs a scripted purchase screen: a script adds labelled buttons to a note menu, menu picks
 * choose a purchase kind and start script keys, and the screen draws a numbered state machine of
 * status messages before applying rewards. enter builds the note menu and starts the "init" key.
 * Script commands arrive in onCommand and set the state, text, flags and a pending request.
 * handleSendResult compares that request's result with the stored key and resumes the paused
 * script. paint and renderInBattle dispatch on the state and often move it on once the shared
 * Painter.waitTimer is done. The static purchaseKind and GameSession.selectedIndex are shared with
 * other screens and read on most paths.
 */
package app.game;

import battle.Actor;
import battle.BattleController;
import battle.FightScene;
import battle.Painter;
import battle.PlayerStats;
import scripting.Script;
import scripting.ScriptListener;
import session.GameSession;
import ui.Screen;
import ui.NavigableItem;
import ui.OutlineRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ShopScreen
implements ScriptListener, Screen {
    /**
     * Value that paint and renderInBattle switch on; paint handles 0 to 7 and 9, and the script
     * can set any value through "setNoteState".
     */
    public int state;
    /**
     * Holds the buttons added by the "addNoteButton" command; created in enter, set to null by
     * reset, and every renderNoteList call checks it for null.
     */
    GameSession noteMenu;
    private StoryGame owner;
    /**
     * Script that is resumed with setRunning(true) once a result or message has been shown;
     * onCommand replaces it for "sendSMS" and "send", and navigate replaces it on every call.
     */
    Script bridge;
    private String screenName;
    private String sendNumber;
    private String sendContent;
    /**
     * Returned to scripts by "getNoteModle"; nothing in this class assigns it.
     */
    public static int noteModel;
    private GameSession menu;
    public static long lastTick;
    /**
     * Number of slot frames renderNoteList draws; after each "addNoteButton" it is set to the note
     * menu's size.
     */
    public static int itemCount;
    public boolean sendNoteCount;
    private boolean inited;
    /**
     * Row of the highlight in the six-slot picker, wrapping within 0 to 2; cursorCol wraps within
     * 0 to 1.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Text drawn by renderNoteText, set by the "setNoteString" command; a "/n" pair inside it
     * forces a line break.
     */
    private String noteText;
    /**
     * Message shown by renderRevive, taken from the "filed" command.
     */
    private String failText;
    /**
     * Set by the "isAlive" command; in renderInBattle state 3 it chooses between the revive path
     * and onDefeat.
     */
    private boolean alive;
    /**
     * Chooses what applyResults does: 1 levels heroes up and hands out an item, 2 refills HP and
     * MP.
     */
    private int mode;
    /**
     * Request created by "sendSMS" only when none is pending, and cleared by handleSendResult on a
     * match or once the request is finished.
     */
    private StrRes pendingRequest;
    /**
     * Content of the latest "sendSMS" command, compared with the request's result to decide
     * success.
     */
    private String pendingKey;
    private boolean sendSucceeded;
    /**
     * Labels picked in the six-button menu, at most two; selectedNames is an array copy rebuilt
     * after every change so paint can index it.
     */
    private Vector selectedItems;
    private String[] selectedNames;
    // kind of purchase chosen in the note menu
    public static int purchaseKind;
    private int textWidth;
    private int lineHeight;
    private int screenHeight;
    /**
     * Note-menu row that was picked, restored into GameSession.selectedIndex when control returns
     * to the list.
     */
    private int noteRow;

    /**
     * Only stores the game and screen name; enter creates the note menu, and buildItems must run
     * before updateInput or the purchaseKind 7 painting touch menu and selectedItems.
     */
    public ShopScreen(StoryGame game, String screenName) {
        this.screenName = screenName;
        this.owner = game;
    }

    /**
     * Drops both menus so the next enter or buildItems starts fresh; applyResults also calls this,
     * so a revive or defeat leaves noteMenu null.
     */
    public final void reset() {
        this.noteMenu = null;
        this.menu = null;
        Painter.clearCache();
    }

    /**
     * Resets the shared list cursor and the purchase state, then creates the note menu before
     * starting the script, because the script may call "addNoteButton", which adds straight to
     * noteMenu.
     */
    public final void enter() {
        GameSession.selectedIndex = 0;
        GameSession.scrollOffset = 0;
        this.sendSucceeded = false;
        purchaseKind = 0;
        this.noteMenu = new GameSession();
        // Mode 60 sends note-menu picks to the case-60 branch of onMenuEvent.
        this.noteMenu.mode = 60;
        this.noteMenu.setHost(this);
        this.navigate("init", false);
    }

    /**
     * Builds the picker of six labelled buttons in two columns (x 55 and 150) of three rows (y 35,
     * 60, 85), each resting inside one of the six slot frames paint draws for purchaseKind 7.
     */
    public final void buildItems() {
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.selectedNames = null;
        this.selectedItems = new Vector();
        this.menu = new GameSession();
        GameSession gameSession = this.menu;
        // The outline renderer below takes its highlight and shadow images from this style, so it
        // falls back to the default icons when none is set.
        if (gameSession.style == null) {
            gameSession.style = Painter.defaultIcons;
        }
        OutlineRenderer outlineRenderer = new OutlineRenderer();
        outlineRenderer.setHighlightImage(gameSession.style);
        outlineRenderer.setShadowImage(gameSession.style);
        NavigableItem navigableItem = new NavigableItem();
        navigableItem.setFrameSize(47, 11);
        navigableItem.setOutline(outlineRenderer);
        navigableItem.setOwner(gameSession);
        navigableItem.label = "\u4fa0\u5ba2";
        navigableItem.setShadowFrame(6);
        navigableItem.highlightFrame = 0;
        navigableItem.index = 193;
        navigableItem.setPosition(55, 35);
        gameSession.addItem(navigableItem);
        NavigableItem navigableItem2 = new NavigableItem();
        navigableItem2.setFrameSize(47, 11);
        navigableItem2.setOutline(outlineRenderer);
        navigableItem2.setOwner(gameSession);
        navigableItem2.label = "\u7075\u58eb";
        navigableItem2.setShadowFrame(9);
        navigableItem2.highlightFrame = 3;
        navigableItem2.index = 196;
        navigableItem2.setPosition(150, 35);
        gameSession.addItem(navigableItem2);
        NavigableItem navigableItem3 = new NavigableItem();
        navigableItem3.setFrameSize(47, 11);
        navigableItem3.setOutline(outlineRenderer);
        navigableItem3.setOwner(gameSession);
        navigableItem3.label = "\u5deb\u5e08";
        navigableItem3.setShadowFrame(8);
        navigableItem3.highlightFrame = 2;
        navigableItem3.index = 194;
        navigableItem3.setPosition(55, 60);
        gameSession.addItem(navigableItem3);
        NavigableItem navigableItem4 = new NavigableItem();
        navigableItem4.setFrameSize(47, 11);
        navigableItem4.setOutline(outlineRenderer);
        navigableItem4.setOwner(gameSession);
        navigableItem4.label = "\u6b66\u58eb";
        navigableItem4.setShadowFrame(7);
        navigableItem4.highlightFrame = 1;
        navigableItem4.index = 200;
        navigableItem4.setPosition(150, 60);
        gameSession.addItem(navigableItem4);
        NavigableItem navigableItem5 = new NavigableItem();
        navigableItem5.setFrameSize(47, 11);
        navigableItem5.setOutline(outlineRenderer);
        navigableItem5.setOwner(gameSession);
        navigableItem5.label = "\u5f13\u624b";
        navigableItem5.setShadowFrame(10);
        navigableItem5.highlightFrame = 4;
        navigableItem5.index = 208;
        navigableItem5.setPosition(55, 85);
        gameSession.addItem(navigableItem5);
        NavigableItem navigableItem6 = new NavigableItem();
        navigableItem6.setFrameSize(47, 11);
        navigableItem6.setOutline(outlineRenderer);
        navigableItem6.setOwner(gameSession);
        navigableItem6.label = "\u76d7\u5723";
        navigableItem6.setShadowFrame(11);
        navigableItem6.highlightFrame = 5;
        navigableItem6.index = 224;
        navigableItem6.setPosition(150, 85);
        gameSession.addItem(navigableItem6);
        // link the six buttons for cursor navigation
        navigableItem.setNeighbors(navigableItem5, navigableItem3, navigableItem2, navigableItem2);
        navigableItem2.setNeighbors(navigableItem6, navigableItem4, navigableItem, navigableItem);
        navigableItem3.setNeighbors(navigableItem, navigableItem5, navigableItem4, navigableItem4);
        navigableItem4.setNeighbors(navigableItem2, navigableItem6, navigableItem3, navigableItem3);
        navigableItem5.setNeighbors(navigableItem3, navigableItem, navigableItem6, navigableItem6);
        navigableItem6.setNeighbors(navigableItem4, navigableItem2, navigableItem5, navigableItem5);
        // Runs after every button is added and linked, so layout sees the whole set.
        gameSession.layout();
        // Mode 62 sends picks to the case-62 branch of onMenuEvent.
        this.menu.mode = 62;
        this.menu.setHost(this);
    }

    /**
     * The boolean argument is not used; the script is always started with false.
     */
    public final void navigate(String scriptKey, boolean b) {
        // A fresh script is loaded on every call, replacing any bridge stored by onCommand.
        this.bridge = null;
        if (this.bridge == null) {
            this.bridge = StoryGame.loadScript(this.screenName, this);
        }
        this.bridge.start(scriptKey, false);
    }

    /**
     * Does nothing until the pending request holds a result; both branches resume the paused
     * script so it can read the outcome through "isSendTrue".
     */
    public final void handleSendResult() {
        if (this.pendingRequest != null && this.pendingRequest.result != null) {
            // Success means the result equals the content sent, e.g. a result equal to pendingKey
            // sets sendSucceeded and clears the request right away.
            if (this.pendingRequest.result.equals(this.pendingKey)) {
                this.sendSucceeded = true;
                this.bridge.setRunning(true);
                this.pendingRequest = null;
                this.pendingKey = null;
            } else {
                this.sendSucceeded = false;
                this.bridge.setRunning(true);
                // On a mismatch the request is kept until it reports finished, so later calls
                // check it again and resume the script again each time.
                if (this.pendingRequest.finished) {
                    this.pendingRequest = null;
                    this.pendingKey = null;
                }
            }
        }
    }

    /**
     * Acts only while picking the two-set purchase (kind 7); one pair of key codes moves the row
     * back and another moves it forward, wrapping so row 2 forward gives 0 and row 0 back gives 2.
     */
    public final void updateInput() {
        if (purchaseKind == 7) {
            this.menu.update();
            if (!KGame.Input.isPressed(8192) && !KGame.Input.isPressed(8)) {
                if (KGame.Input.isPressed(16384) || KGame.Input.isPressed(512)) {
                    ++this.cursorRow;
                    if (this.cursorRow > 2) {
                        this.cursorRow = 0;
                    }
                }
            } else {
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = 2;
                }
            }
            // Columns wrap the same way within 0 to 1; moving forward from column 1 wraps to 0 and
            // returns at once, skipping the remove-key check below for that frame.
            if (KGame.Input.isPressed(32768) || KGame.Input.isPressed(32)) {
                --this.cursorCol;
                if (this.cursorCol < 0) {
                    this.cursorCol = 1;
                }
            }
            if (KGame.Input.isPressed(65536) || KGame.Input.isPressed(128)) {
                ++this.cursorCol;
                if (this.cursorCol > 1) {
                    this.cursorCol = 0;
                    return;
                }
            } else {
                // This key is only checked when neither forward-column key is pressed; it removes
                // the most recent pick and rebuilds the name array, or, with no picks left,
                // returns to the note list at the stored row.
                if (KGame.Input.isPressed(524288)) {
                    if (this.selectedItems.size() != 0) {
                        // removeElement drops the first equal element; the value passed equals the
                        // last one, so with at most two labels the remaining list is the same
                        // either way.
                        this.selectedItems.removeElement(this.selectedItems.elementAt(this.selectedItems.size() - 1));
                        this.selectedNames = new String[this.selectedItems.size()];
                        this.selectedItems.copyInto(this.selectedNames);
                        return;
                    }
                    GameSession.selectedIndex = this.noteRow;
                    this.state = 0;
                }
            }
        }
    }

    /**
     * State 0 draws the background over the screen height minus 71; states 6, 7 and 8 skip
     * clearing and keep what is already on screen, and state 8 has no case, so nothing more is
     * drawn for it.
     */
    public final void paint(KGame.Canvas canvas) {
        if (this.state == 0) {
            Painter.drawBackground(canvas, StoryGame.screenWidth, StoryGame.screenHeight - 71);
        } else if (this.state != 6 && this.state != 8 && this.state != 7) {
            Painter.clearScreen(canvas);
            Painter.drawBorder(canvas, 0, 0, StoryGame.screenWidth, StoryGame.screenHeight);
        }
        switch (this.state) {
            case 0: {
                Painter.showMessage(canvas, "\u53d1\u9001\u77ed\u4fe1\u8d2d\u4e70\u8d85\u503c\u4eab\u53d7");
                this.renderNoteList(canvas);
                return;
            }
            case 1: {
                this.renderNoteText(canvas);
                return;
            }
            case 9: {
                this.renderRevive(canvas);
                return;
            }
            case 2: {
                // Kind 7 shows the picker; any other kind shows only a waiting message while in
                // state 2.
                if (purchaseKind == 7) {
                    if (this.selectedNames == null || this.selectedNames.length < 2) {
                        Painter.showMessage(canvas, "\u60a8\u53ef\u4ee5\u9009\u62e9\u4e24\u5957\u9ec4\u91d1\u88c5\u5907");
                    } else if (this.selectedNames.length == 2) {
                        Painter.showMessage(canvas, "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e70\u8fd9\u4e24\u4ef6\u88c5\u5907");
                    }
                    int columnX = 0;
                    int row = 0;
                    // Fills three rows before moving 95 pixels right, so slots 0 to 2 sit at x 25
                    // and y 30, 55, 80, and slots 3 to 5 at x 120.
                    for (int slot = 0; slot < 6; ++slot) {
                        Painter.drawSlot(canvas, 25 + columnX, 30 + row * 25);
                        Painter.drawBorder(canvas, 24 + columnX, 29 + row * 25, 89, 22);
                        ++row;
                        if (row > 2) {
                            row = 0;
                            columnX += 95;
                        }
                    }
                    // Uses the same grid as the slots, e.g. column 1, row 2 puts the highlight at
                    // (120, 80).
                    Painter.drawHighlight(canvas, 1, 25 + this.cursorCol * 95, 30 + this.cursorRow * 25);
                    Painter.drawText(canvas, "\u5957\u88c5\u4e00:", 130, 15, 150);
                    Painter.drawText(canvas, "\u5957\u88c5\u4e8c:", 130, 15, 175);
                    if (this.selectedNames != null) {
                        // Picked names are drawn 25 pixels apart, matching the two fixed labels at
                        // y 150 and 175.
                        for (int k = 0; k < this.selectedNames.length; ++k) {
                            Painter.drawText(canvas, this.selectedNames[k], 130, 85, 150 + k * 25);
                        }
                    }
                    this.menu.paint(canvas);
                } else {
                    Painter.showMessage(canvas, "\u53d1\u9001\u4e2d......");
                }
                return;
            }
            case 3: {
                // While the timer runs, a success message is shown; kind 2 also ensures the fight
                // scene exists and checks level-ups, and closeShop's inited guard keeps the scene
                // from being built again on later frames.
                if (purchaseKind != 7) {
                    Painter.waitTimer.reset();
                    Painter.waitTimer.setDelay(4);
                    if (!Painter.waitTimer.isDone()) {
                        if (purchaseKind == 2) {
                            this.closeShop();
                            StoryGame.fightScene.battle.checkLevelUp();
                        }
                        Painter.showMessage(canvas, "\u53d1\u9001\u6210\u529f");
                    } else {
                        // After the wait, the script resumes, the list cursor resets and the state
                        // moves to 6 for the result message.
                        GameSession.selectedIndex = 0;
                        this.bridge.setRunning(true);
                        KGame.Input.setState(8);
                        this.state = 6;
                    }
                } else {
                    Painter.showMessage(canvas, "\u53d1\u9001\u4e2d......");
                }
                return;
            }
            case 4: {
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    Painter.showMessage(canvas, "\u53d1\u9001\u6210\u529f");
                } else {
                    // The depot is used below, so the bank screen is ensured first.
                    StoryGame.ensureBankScreen();
                    // Each picked label is matched against the six button labels from buildItems
                    // and stores six item ids into the depot; a label matching none stores
                    // nothing, so two picks make at most twelve store calls.
                    for (int i = 0; i < this.selectedNames.length; ++i) {
                        if (this.selectedNames[i].equals("\u4fa0\u5ba2")) {
                            StoryGame.depot.store(2, 134);
                            StoryGame.depot.store(2, 140);
                            StoryGame.depot.store(2, 146);
                            StoryGame.depot.store(2, 152);
                            StoryGame.depot.store(2, 158);
                            StoryGame.depot.store(2, 164);
                            continue;
                        }
                        if (this.selectedNames[i].equals("\u7075\u58eb")) {
                            StoryGame.depot.store(2, 136);
                            StoryGame.depot.store(2, 142);
                            StoryGame.depot.store(2, 148);
                            StoryGame.depot.store(2, 154);
                            StoryGame.depot.store(2, 160);
                            StoryGame.depot.store(2, 166);
                            continue;
                        }
                        if (this.selectedNames[i].equals("\u5deb\u5e08")) {
                            StoryGame.depot.store(2, 137);
                            StoryGame.depot.store(2, 143);
                            StoryGame.depot.store(2, 149);
                            StoryGame.depot.store(2, 155);
                            StoryGame.depot.store(2, 161);
                            StoryGame.depot.store(2, 167);
                            continue;
                        }
                        if (this.selectedNames[i].equals("\u6b66\u58eb")) {
                            StoryGame.depot.store(2, 135);
                            StoryGame.depot.store(2, 141);
                            StoryGame.depot.store(2, 147);
                            StoryGame.depot.store(2, 153);
                            StoryGame.depot.store(2, 159);
                            StoryGame.depot.store(2, 165);
                            continue;
                        }
                        if (this.selectedNames[i].equals("\u5f13\u624b")) {
                            StoryGame.depot.store(2, 138);
                            StoryGame.depot.store(2, 144);
                            StoryGame.depot.store(2, 150);
                            StoryGame.depot.store(2, 156);
                            StoryGame.depot.store(2, 162);
                            StoryGame.depot.store(2, 168);
                            continue;
                        }
                        if (!this.selectedNames[i].equals("\u76d7\u5723")) continue;
                        StoryGame.depot.store(2, 139);
                        StoryGame.depot.store(2, 145);
                        StoryGame.depot.store(2, 151);
                        StoryGame.depot.store(2, 157);
                        StoryGame.depot.store(2, 163);
                        StoryGame.depot.store(2, 169);
                    }
                    // Resumes StoryGame.currentScript, not bridge, before moving on to state
                    // 6.
                    StoryGame.currentScript.setRunning(true);
                    GameSession.selectedIndex = 0;
                    KGame.Input.setState(8);
                    this.state = 6;
                }
                return;
            }
            // Shown when the picked double offer is already active: the note list stays visible
            // under a message for kind 3 or 4, then the screen returns to state 0.
            case 5: {
                Painter.drawBackground(canvas, StoryGame.screenWidth, StoryGame.screenHeight - 71);
                this.renderNoteList(canvas);
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    switch (purchaseKind) {
                        case 3: {
                            Painter.showMessage(canvas, "\u60a8\u5df2\u5f00\u901a\u53cc\u500d\u91d1\u94b1");
                            return;
                        }
                        case 4: {
                            Painter.showMessage(canvas, "\u60a8\u5df2\u5f00\u901a\u53cc\u500d\u7ecf\u9a8c");
                            return;
                        }
                    }
                    return;
                }
                this.state = 0;
                return;
            }
            // Draws a panel and a message chosen by purchaseKind; kinds 12 and 13 also ensure the
            // fight scene exists, check level-ups and clear StoryGame.needRecover on every frame
            // of the wait.
            case 6: {
                Painter.drawPanel(canvas, 0, 249);
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(6);
                if (!Painter.waitTimer.isDone()) {
                    switch (purchaseKind) {
                        case 1: {
                            Painter.showMessage(canvas, "\u83b7\u5f97\u91d1\u94b110000");
                            return;
                        }
                        case 2: {
                            StoryGame.fightScene.battle.checkLevelUp();
                            Painter.showMessage(canvas, "\u6bcf\u4eba\u83b7\u5f97\u7ecf\u9a8c10000");
                            return;
                        }
                        case 3: {
                            Painter.showMessage(canvas, "\u6210\u529f\u5f00\u901a\u53cc\u500d\u91d1\u94b1");
                            return;
                        }
                        case 4: {
                            Painter.showMessage(canvas, "\u6210\u529f\u5f00\u901a\u53cc\u500d\u7ecf\u9a8c");
                            return;
                        }
                        case 5: {
                            Painter.showMessage(canvas, "\u6210\u529f\u8d2d\u4e70\u4e03\u5f69\u4e91");
                            return;
                        }
                        case 7: {
                            Painter.showMessage(canvas, "\u6210\u529f\u8d2d\u4e70\u9ec4\u91d1\u5957\u88c5\uff0c\u5e76\u653e\u5728\u60a8\u7684\u5f53\u94fa\u91cc");
                            return;
                        }
                        case 8: {
                            Painter.showMessage(canvas, "\u83b7\u5f97\u7ea2\u5b9d\u77f3100\u4e2a");
                            return;
                        }
                        case 9: {
                            Painter.showMessage(canvas, "\u83b7\u5f97\u9a71\u9b42\u4e3860\u4e2a");
                            return;
                        }
                        case 10: {
                            Painter.showMessage(canvas, "\u6218\u6597\u5931\u8d25\uff0c\u635f\u5931\u4e00\u534a\u91d1\u94b1");
                            return;
                        }
                        case 13: {
                            this.closeShop();
                            StoryGame.fightScene.battle.checkLevelUp();
                            StoryGame.needRecover = false;
                            Painter.showMessage(canvas, "\u5f00\u901a40\u7ea7\u4ee5\u4e0a\u5347\u7ea7\u529f\u80fd");
                            return;
                        }
                        case 12: {
                            this.closeShop();
                            StoryGame.fightScene.battle.checkLevelUp();
                            StoryGame.needRecover = false;
                            Painter.showMessage(canvas, "\u5f00\u901a20-40\u7ea7\u5347\u7ea7\u529f\u80fd");
                            return;
                        }
                    }
                    return;
                }
                // Cleared so the next purchase that needs the fight scene runs closeShop's setup
                // again.
                this.inited = false;
                // Kinds 2, 12 and 13 reset the learned count and reapply all skills, the latter
                // only when a battle is present.
                if (purchaseKind == 2 || purchaseKind == 12 || purchaseKind == 13) {
                    PlayerStats.resetLearnedCount(0);
                    if (StoryGame.fightScene.battle != null) {
                        StoryGame.fightScene.battle.applyAllSkills();
                    }
                }
                StoryGame.paused = false;
                StoryGame.levelOfferOpen = false;
                // Kind 10, set by onDefeat, runs the "died" key; kind 9 only switches input state
                // and leaves this state at 6; any other kind moves to state 8 and runs the "end"
                // key.
                if (purchaseKind == 10) {
                    this.navigate("died", false);
                    return;
                }
                if (purchaseKind != 9) {
                    this.state = 8;
                    this.navigate("end", false);
                    return;
                }
                KGame.Input.setState(4);
                return;
            }
            case 7: {
                // The fight scene is exited before StoryGame.fightScene is set to null, and the
                // menus are reset before control returns to the map.
                this.bridge.setRunning(true);
                StoryGame.fightScene.exitBattle();
                StoryGame.mapScene.state = 2;
                GameMenu.close();
                StoryGame.loadScene("three");
                this.reset();
                StoryGame.fightScene = null;
                KGame.Input.setState(2);
                StoryGame.returnToMap();
                return;
            }
        }
    }

    /**
     * Shows the failure text while the wait runs, then unpauses and picks where to go: kind 9
     * switches input state, an open level offer is closed with kind reset to 0, kind 6 goes to the
     * note text, and anything else returns to the list.
     */
    private void renderRevive(KGame.Canvas canvas) {
        Painter.waitTimer.reset();
        Painter.waitTimer.setDelay(4);
        if (!Painter.waitTimer.isDone()) {
            canvas.resetClip();
            if (this.failText != null) {
                Painter.showMessage(canvas, this.failText);
            }
        } else {
            StoryGame.paused = false;
            if (purchaseKind != 9) {
                if (StoryGame.levelOfferOpen) {
                    StoryGame.levelOfferOpen = false;
                    purchaseKind = 0;
                    KGame.Input.setState(2);
                    return;
                }
                if (purchaseKind != 6) {
                    GameSession.selectedIndex = this.noteRow;
                    this.state = 0;
                    return;
                }
                this.state = 1;
                return;
            }
            KGame.Input.setState(4);
        }
    }

    private void renderNoteList(KGame.Canvas canvas) {
        if (this.noteMenu != null) {
            // Slot count comes from the static itemCount, not from the list size, so slots and
            // buttons can differ in number.
            int top = 50;
            int left = 80;
            // Clamps the shared index into 0 to size minus 1; with an empty list the first check
            // sets it to -1 and the second brings it back to 0, and the highlight below is
            // skipped.
            if (GameSession.selectedIndex >= this.noteMenu.items.size() - 1) {
                GameSession.selectedIndex = this.noteMenu.items.size() - 1;
            }
            if (GameSession.selectedIndex <= 0) {
                GameSession.selectedIndex = 0;
            }
            // Slots start at (80, 50), 25 pixels apart, while addNoteButton places buttons at (90,
            // 52) with the same spacing, so each button sits 10 pixels right of and 2 below its
            // frame.
            for (int i = 0; i < itemCount; ++i) {
                Painter.drawSlot(canvas, left, top + i * 25);
                Painter.drawBorder(canvas, left - 1, top - 1 + i * 25, 89, 22);
            }
            if (this.noteMenu.items.size() > 0) {
                this.noteMenu.setSelected((NavigableItem) this.noteMenu.items.elementAt(GameSession.selectedIndex));
                Painter.drawHighlight(canvas, 1, left, top + GameSession.selectedIndex * 25);
            }
            this.noteMenu.paint(canvas);
        }
    }

    /**
     * Creates, initialises and fills the fight scene with the heroes at most once until state 6
     * clears inited.
     */
    private void closeShop() {
        if (!this.inited) {
            StoryGame.createFightScene();
            StoryGame.fightScene.init();
            StoryGame.fightScene.setHeroes(StoryGame.heroes);
            this.inited = true;
        }
    }

    /**
     * Mode 2 refills every hero's HP and MP, then state 6 with kind 10 shows the defeat message
     * and later runs the "died" key; gold is halved with integer division, e.g. 1001 becomes 500.
     */
    public final void onDefeat() {
        this.mode = 2;
        this.applyResults();
        this.state = 6;
        KGame.Input.setState(8);
        purchaseKind = 10;
        Actor.setTotalGold(Actor.getTotalGold() / 2);
    }

    /**
     * Battle-time version of paint: it draws the background over the screen height minus 66 and
     * handles only states 1, 2, 3 and 9.
     */
    public final void renderInBattle(KGame.Canvas canvas) {
        Painter.drawBackground(canvas, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight() - 66);
        switch (this.state) {
            case 1: {
                this.renderNoteText(canvas);
                return;
            }
            case 9: {
                this.renderRevive(canvas);
                return;
            }
            case 2: {
                Painter.showMessage(canvas, "\u53d1\u9001\u4e2d......");
                return;
            }
            case 3: {
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    // alive, set by the script, chooses between the revive message and the failure
                    // message during the wait.
                    if (this.alive) {
                        Painter.drawText(canvas, "\u6210\u529f\u590d\u6d3b", 130, 30, 30);
                        Painter.drawText(canvas, "\u6bcf\u4e2a\u4eba\u7269\u5347\u4e00\u7ea7,\u5e76\u4e14\u6bcf\u4eba\u83b7\u5f971\u4e2a\u96ea\u83b2\u971c", 136, 30, 50);
                    } else {
                        Painter.drawText(canvas, "\u590d\u6d3b\u5931\u8d25", 130, 30, 30);
                    }
                } else if (this.alive) {
                    // On revive, mode 1 levels heroes up and hands out item 26; the command menu
                    // is rebuilt and set back to its first state before the script resumes.
                    this.mode = 1;
                    this.applyResults();
                    StoryGame.fightScene.commandMenu.initMenus();
                    StoryGame.fightScene.commandMenu.setState(0);
                    FightScene.state = 2;
                    KGame.Input.setState(4);
                    this.bridge.setRunning(true);
                } else {
                    this.onDefeat();
                }
                // Runs on every frame of state 3, both during the wait and after it.
                StoryGame.paused = false;
                return;
            }
        }
    }

    /**
     * Dispatches by exact command name; unknown names are ignored, and each branch reads only the
     * arguments it needs, in order.
     */
    public final void onCommand(Script script, String s) {
        if (s.equals("sendSMS")) {
            this.bridge = script;
            // The script is paused here and resumed by handleSendResult once the request has a
            // result.
            this.bridge.setRunning(false);
            this.sendNumber = script.readString();
            this.sendContent = script.readString();
            this.pendingKey = this.sendContent;
            // A new request is made only when none is pending, while pendingKey always takes the
            // newest content, so a pending request is later compared with this newer content.
            if (this.pendingRequest == null) {
                this.pendingRequest = new StrRes(this.sendNumber, this.sendContent);
            }
            return;
        }
        if (s.equals("getNoteModle")) {
            script.setIntResult(noteModel);
            return;
        }
        if (s.equals("addNoteButton")) {
            String label = script.readString();
            // Each new button goes below those already present: with two buttons it lands at (90,
            // 102), since y is 52 + 2 × 25.
            this.noteMenu.originX = 90;
            this.noteMenu.originY = 52;
            this.noteMenu.rowSpacing = 25;
            GameSession gameSession = this.noteMenu;
            int size = gameSession.items.size();
            NavigableItem button = new NavigableItem();
            button.setOwner(gameSession);
            button.label = label;
            button.setPosition(gameSession.originX, gameSession.originY + size * gameSession.rowSpacing);
            gameSession.addItem(button);
            gameSession.layout();
            gameSession.prepareItems();
            itemCount = gameSession.items.size();
            return;
        }
        if (s.equals("getNoteContent")) {
            script.setIntResult(purchaseKind);
            return;
        }
        if (s.equals("setNoteString")) {
            // The two integer arguments are read and ignored, then the string is read.
            script.readInt();
            script.readInt();
            this.noteText = script.readString();
            return;
        }
        if (s.equals("setNoteState")) {
            this.state = script.readInt();
            return;
        }
        if (s.equals("isSendTrue")) {
            script.setBoolResult(this.sendSucceeded);
            return;
        }
        if (s.equals("experice")) {
            int amount = script.readInt();
            for (int i = 0; i < StoryGame.heroes.size(); ++i) {
                ((Actor)StoryGame.heroes.elementAt(i)).addExp(amount);
            }
            return;
        }
        if (s.equals("isDoubleMoney")) {
            // The boolean popped here is also what onMenuEvent checks to decide whether this
            // double offer is already active.
            BattleController.doubleAttack = script.popBoolean();
            return;
        }
        if (s.equals("isDoubleExperice")) {
            BattleController.doubleDefense = script.popBoolean();
            return;
        }
        if (s.equals("isCanFly")) {
            MapScene.canFly = script.popBoolean();
            return;
        }
        if (s.equals("isAlive")) {
            this.alive = script.popBoolean();
            return;
        }
        if (s.equals("levelT")) {
            Actor.setSoundOn(script.popBoolean());
            return;
        }
        if (s.equals("levelF")) {
            Actor.setMusicOn(script.popBoolean());
            return;
        }
        if (s.equals("setSendNoteCount")) {
            this.sendNoteCount = script.popBoolean();
            return;
        }
        if (s.equals("getSendNoteCount")) {
            script.setBoolResult(this.sendNoteCount);
            return;
        }
        if (s.equals("filed")) {
            // Moves to the failure state, clears success and replaces the shared wait timer with a
            // new one.
            this.state = 9;
            this.sendSucceeded = false;
            this.failText = script.readString();
            Painter.waitTimer = new Painter.Timer();
            return;
        }
        if (s.equals("send")) {
            this.bridge = script;
            this.bridge.setRunning(false);
            // Success stays true only if the popped flag and the current flag are both true, so it
            // can clear sendSucceeded but never set it.
            this.sendSucceeded = script.popBoolean() && this.sendSucceeded;
        }
    }

    /**
     * Loops over the heroes but indexes fightScene.actors with the same index, so the actor list
     * needs at least as many entries as there are heroes.
     */
    private void applyResults() {
        for (int i = 0; i < StoryGame.heroes.size(); ++i) {
            if (this.mode == 1) {
                StoryGame.fightScene.battle.applyLevelUp(i, 0, 0);
                // When the prop bag is full the item goes to the depot, otherwise into this hero's
                // slot.
                if (StoryGame.isPropFull()) {
                    StoryGame.ensureBankScreen();
                    StoryGame.depot.store(1, 26);
                } else {
                    StoryGame.propBag.addToSlot(i, 26);
                }
            } else if (this.mode == 2) {
                ((Actor)StoryGame.fightScene.actors.elementAt(i)).setHpCur(((Actor)StoryGame.fightScene.actors.elementAt(i)).getHpMax());
                ((Actor)StoryGame.fightScene.actors.elementAt(i)).setMp(((Actor)StoryGame.fightScene.actors.elementAt(i)).getMpMax());
                Painter.memberIndex = 0;
            }
            ((Actor)StoryGame.fightScene.actors.elementAt(i)).setState(1);
            ((Actor)StoryGame.fightScene.actors.elementAt(i)).setDefenceBuffed(false);
            StoryGame.fightScene.battle.resetPlayerFlags(i);
            ((Actor)StoryGame.heroes.elementAt(i)).resetDefenceBuffHits(0);
            ((Actor)StoryGame.heroes.elementAt(i)).resetMagicDefenceBuffHits(0);
        }
        // The enemy turn and turn index restart at 0 after the per-hero loop.
        StoryGame.fightScene.enemyTurn.reset();
        BattleController.turnIndex = 0;
        StoryGame.fightScene.enemyTurn.currentIndex = 0;
        // Drops both menus and runs Painter.clearCache after every call.
        this.reset();
    }

    /**
     * Event 62 comes from the six-button picker built in buildItems, and 60 from the note menu
     * built in enter.
     */
    public final void onMenuEvent(int event, String label) {
        switch (event) {
            case 62: {
                // Up to two labels are kept, duplicates included; a pick while two are already
                // held starts the "send" key instead of adding a label.
                if (this.selectedItems.size() < 2) {
                    this.selectedItems.addElement(label);
                    this.selectedNames = new String[this.selectedItems.size()];
                    this.selectedItems.copyInto(this.selectedNames);
                    return;
                }
                this.navigate("send", false);
                return;
            }
            case 60: {
                // Every note-menu pick pauses the game and stores the row, even when the label
                // matches none of the cases below.
                StoryGame.paused = true;
                this.noteRow = GameSession.selectedIndex;
                if (label.equals("\u8d2d\u4e70\u91d1\u94b1")) {
                    purchaseKind = 1;
                    this.navigate("main", false);
                    return;
                }
                if (label.equals("\u8d2d\u4e70\u7ecf\u9a8c")) {
                    purchaseKind = 2;
                    this.navigate("main", false);
                    return;
                }
                if (label.equals("\u53cc\u500d\u91d1\u94b1")) {
                    // When the double offer is already active the screen goes to state 5 instead
                    // of starting the script; for these two labels the kind is set after navigate,
                    // not before it.
                    if (!BattleController.doubleAttack) {
                        this.navigate("main", false);
                    } else {
                        this.state = 5;
                    }
                    purchaseKind = 3;
                    return;
                }
                if (label.equals("\u53cc\u500d\u7ecf\u9a8c")) {
                    if (!BattleController.doubleDefense) {
                        this.navigate("main", false);
                    } else {
                        this.state = 5;
                    }
                    purchaseKind = 4;
                    return;
                }
                if (label.equals("\u4e03\u5f69\u4e91")) {
                    purchaseKind = 5;
                    this.navigate("main", false);
                    return;
                }
                if (label.equals("\u9ec4\u91d1\u5957\u88c5")) {
                    purchaseKind = 7;
                    this.navigate("main", false);
                    return;
                }
                if (label.equals("\u7ea2\u5b9d\u77f3")) {
                    purchaseKind = 8;
                    this.navigate("main", false);
                    return;
                }
            }
        }
    }

    /**
     * Wraps noteText onto lines starting at x 10, y 20, with a small plain system font and a line
     * height one pixel taller than the font.
     */
    private void renderNoteText(KGame.Canvas canvas) {
        if (this.noteText != null) {
            Font font = Font.getFont(0, 0, 8);
            this.textWidth = KGame.Input.getScreenWidth() - 20;
            this.lineHeight = font.getHeight() + 1;
            int length = this.noteText.length();
            int lineWidth = 0;
            int start = 0;
            int lineY = 0;
            this.screenHeight = KGame.Input.getScreenHeight();
            canvas.setClip(0, 20, KGame.Input.getScreenWidth(), this.screenHeight);
            // -1 sets all colour bits, which draws in white.
            canvas.setColor(-1);
            for (int index = 0; index < length; ++index) {
                // "/n" in the note text forces a line break
                if (index < length - 2 && this.noteText.substring(index, index + 2).equals("/n")) {
                    canvas.drawSubstring(this.noteText, start, index - start, 10, lineY + 20, 0);
                    index += 2;
                    start = index;
                    lineY += this.lineHeight;
                    lineWidth = 0;
                }
                lineWidth += font.stringWidth(this.noteText.substring(index, index + 1));
                // Once the width reaches the limit, the line is drawn without the current
                // character, which then starts the next line with its own width.
                if (lineWidth >= this.textWidth) {
                    canvas.drawSubstring(this.noteText, start, index - start, 10, lineY + 20, 0);
                    start = index;
                    lineY += this.lineHeight;
                    lineWidth = font.stringWidth(this.noteText.substring(index, index + 1));
                }
                // The last character ends the final line, which is drawn including that character.
                if (index == length - 1) {
                    canvas.drawSubstring(this.noteText, start, index - start + 1, 10, lineY + 20, 0);
                }
            }
        }
    }
}

/*
 * Runs a job-change screen as a five-state machine, where update reads input and render draws and
 * also carries out the change. The main menu offers a normal or an advanced change. onMenuEvent,
 * called back by each GameSession menu whose host is this screen, swaps in a job list, records the
 * picked job's label and opens a yes/no dialog. In the result state, render checks the party
 * member against the rules and shows a message until the shared wait timer finishes. It then
 * reloads the actor from a data file, resets its skills and equipment, restores its saved fields
 * and replays its level-ups. Much of the state lives in static fields of GameSession and
 * StoryGame, and setRoles and setCandidates must be called before the lists that read them are
 * reached.
 */
package app.game;

import KGame.Canvas;
import battle.Actor;
import battle.Equipment;
import battle.EquipBank;
import battle.Painter;
import battle.SkillBattleController;
import java.util.Vector;
import ui.MenuItem;
import ui.NavigableItem;
import ui.OutlineRenderer;
import ui.Screen;
import session.GameSession;

/**
 * Acts as host for every GameSession menu it builds, so menu selections come back through
 * onMenuEvent.
 */
public final class JobChangeScreen implements Screen {

    // ── 状态常量 ─────────────────────────────────────────
    private static final int STATE_MAIN_MENU   = 0;   // 普通/高级转职选择
    private static final int STATE_ROLE_LIST   = 1;   // 职业列表
    private static final int STATE_TARGET_LIST = 2;   // 选择要转职的人物
    private static final int STATE_CONFIRM_IN  = 3;   // 确认是否转职
    /**
     * Entered from the confirm dialog. Here render both shows the outcome and, once the timer is
     * done, applies the change and returns to STATE_ROLE_LIST.
     */
    private static final int STATE_CONFIRM_OUT = 4;   // 显示转职结果

    // ── 菜单编号 ─────────────────────────────────────────
    private static final int MENU_JOB_CHANGE_OPTIONS   = 40;
    /**
     * Each code is stored as a GameSession's mode and comes back as the event argument of
     * onMenuEvent, which switches on it to tell which menu fired.
     */
    private static final int MENU_ROLE_SELECTION       = 41;
    private static final int MENU_CLASS_SELECTION      = 43;
    private static final int MENU_CONFIRM_ACTION       = 42;

    // ── 转职类型 ─────────────────────────────────────────
    private static final int MODE_NORMAL   = 1;
    /**
     * Set in onMenuEvent, it chooses which list is drawn behind the panel and which rules render
     * applies.
     */
    private static final int MODE_ADVANCED = 2;

    // ── 确认面板位置 ─────────────────────────────────────
    private static int panelX = 95;
    /**
     * Anchor of the confirm dialog. Its items are placed at (110, 105), and the cursor is drawn at
     * y = 102 + cursorIndex * 20, which is 102 for the first option and 122 for the second.
     */
    private static int panelY = 100;

    // ── 字段 ─────────────────────────────────────────────
    private int state = STATE_MAIN_MENU;
    private int mode;             // MODE_* 当前转职类型
    /**
     * Indexes roles and is clamped in update to 0..roles.size()-1. Index 0 gets special rules: a
     * normal change refuses it, and an advanced change accepts it only for job id 193.
     */
    private int selectedIndex;    // 人物列表中当前选中索引

    /** 队伍角色列表 */
    private Vector roles;

    /** 可转的高级职业名列表 */
    private Vector candidates;

    /** 待执行的转职（100 普通转职，200 高级转职） */
    private int pendingAction;

    /** 临时选择的目标职业名 */
    private String targetJobName;

    /** 确认对话框选择结果 */
    private String choice;

    /** 当前菜单（转职类型或职业列表） */
    private GameSession menu;

    /** 确认对话框菜单 */
    private GameSession confirmMenu;

    private SkillBattleController skillBattle;

    // ── 构造 ─────────────────────────────────────────────
    public JobChangeScreen() {
        // Builds the main menu at once, so update and render in STATE_MAIN_MENU always have a menu
        // to use.
        setup();
    }

    public final void setRoles(Vector roles) {
        this.roles = roles;
    }

    public final void setSkillBattle(SkillBattleController skillBattle) {
        this.skillBattle = skillBattle;
    }

    // ── setup ────────────────────────────────────────────
    private void setup() {
        // selectedIndex is static and shared by every GameSession, so it is zeroed before each new
        // menu. Otherwise the cursor could start past the last item.
        GameSession.selectedIndex = 0;
        menu = new GameSession();
        // Falls back to Painter.menuStyle when the new session has no style, and the outline below
        // takes both its images from that style.
        if (menu.style == null) menu.style = Painter.menuStyle;
        // A single outline renderer is shared by both items.
        OutlineRenderer outline = new OutlineRenderer();
        outline.setHighlightImage(menu.style);
        outline.setShadowImage(menu.style);

        NavigableItem nmi = new NavigableItem();
        nmi.setOwner(menu);
        // Items sit at y 85 and 110, 25 apart. This matches the slot rows drawJobOptions draws at
        // 80 + i * 25, which are 80 and 105.
        nmi.setFrameSize(49, 13);
        nmi.setOutline(outline);
        nmi.label = "普通转职";
        // Each item gets its own shadow and highlight frame numbers from the shared style.
        nmi.setShadowFrame(2);
        nmi.highlightFrame = 0;
        nmi.setPosition(95, 85);
        menu.addItem(nmi);

        NavigableItem hmi = new NavigableItem();
        hmi.setOwner(menu);
        hmi.setFrameSize(49, 13);
        hmi.setOutline(outline);
        hmi.label = "高级转职";
        hmi.setShadowFrame(3);
        hmi.highlightFrame = 1;
        hmi.setPosition(95, 110);
        menu.addItem(hmi);

        // The two items point only at each other, and the remaining slots are null, so movement
        // stops at either end with no wrap.
        nmi.setNeighbors(null, hmi, null, null);
        hmi.setNeighbors(nmi, null, null, null);

        // Layout runs after both items are added. Mode 40 and setHost make a pick arrive in
        // onMenuEvent as MENU_JOB_CHANGE_OPTIONS.
        menu.layout();
        menu.mode = MENU_JOB_CHANGE_OPTIONS;
        menu.setHost(this);
    }

    /** 设置高级转职候选职业列表 */
    public final void setCandidates(Vector candidates) {
        // The elements are read as String names in onMenuEvent. An empty vector makes the advanced
        // branch show a notice instead of a list.
        this.candidates = candidates;
    }

    // ── update ───────────────────────────────────────────
    public final void update() {
        // Handles input only; drawing and some state changes happen in render.
        switch (state) {
            case STATE_MAIN_MENU:
                menu.update();
                if (KGame.Input.isPressed(524288)) { // 返回
                    KGame.Input.setState(2);
                    // Back from the main menu resumes the current script. The input delay keeps the
                    // same press from being read again.
                    StoryGame.currentScript.setRunning(true);
                }
                break;

            // With an empty candidate list, menu is still the main menu, because onMenuEvent did
            // not replace it. It is not updated, so no selection can fire while render shows the
            // notice.
            case STATE_ROLE_LIST:
                switch (mode) {
                    case MODE_NORMAL:
                        menu.update();
                        break;
                    case MODE_ADVANCED:
                        if (candidates.size() != 0) menu.update();
                        break;
                }
                // Back must rebuild the main menu through setup, since menu now holds the job
                // list.
                if (KGame.Input.isPressed(524288)) {
                    state = STATE_MAIN_MENU;
                    setup();
                }
                break;

            case STATE_TARGET_LIST:
                // Moving up clamps at 0, so pressing up on the first member leaves it selected.
                if (KGame.Input.isPressed(8200)) {        // 上移
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                } else if (KGame.Input.isPressed(16896)) { // 下移
                    selectedIndex++;
                    // Moving down clamps at the last member: with four roles the index stops at 3.
                    if (selectedIndex > roles.size() - 1) {
                        selectedIndex = roles.size() - 1;
                    }
                } else if (KGame.Input.isPressed(131136)) { // 确认
                    // The static cursor and position are set before the dialog is built. Mode 42
                    // makes its answer reach onMenuEvent as MENU_CONFIRM_ACTION.
                    state = STATE_CONFIRM_IN;
                    GameSession.cursorIndex = 0;
                    GameSession.posX = panelX + 15;
                    GameSession.posY = panelY + 5;
                    confirmMenu = new GameSession();
                    confirmMenu.initConfirm();
                    confirmMenu.mode = MENU_CONFIRM_ACTION;
                    confirmMenu.setHost(this);
                } else if (KGame.Input.isPressed(524288)) { // 返回
                    // Back keeps the current job menu and only resets the member cursor.
                    state = STATE_ROLE_LIST;
                    selectedIndex = 0;
                }
                break;

            case STATE_CONFIRM_IN:
                // Only the dialog receives input while it is open, and its answer is delivered
                // through onMenuEvent.
                confirmMenu.update();
                break;

            case STATE_CONFIRM_OUT:
                // choice is always set before this state is entered. Confirm leaves the work to
                // render, and cancel returns to member selection.
                if (choice.equals("确定")) {
                    // 转职结果由 render 处理
                } else if (choice.equals("取消")) {
                    state = STATE_TARGET_LIST;
                }
                break;
        }
    }

    // ── render ───────────────────────────────────────────
    public final void render(Canvas canvas) {
        // The background is redrawn first on every frame, and each state draws its own layer over
        // it.
        Painter.drawBackground(canvas, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight() - 66);
        switch (state) {
            case STATE_MAIN_MENU:
                drawJobOptions(canvas);
                Painter.showMessage(canvas, "道长：请选择转职类型");
                break;

            case STATE_ROLE_LIST:
                switch (mode) {
                    case MODE_NORMAL:
                        Painter.showMessage(canvas, "道长：选择你想转职的职业");
                        drawRoleList(canvas);
                        break;
                    case MODE_ADVANCED:
                        // The main options stay on screen with the notice, and setup rebuilds the
                        // menu when the timer ends.
                        if (candidates.size() == 0) {
                            // 无转职候选 — 显示提示后返回主菜单
                            Painter.waitTimer.reset();
                            Painter.waitTimer.setDelay(4);
                            if (!Painter.waitTimer.isDone()) {
                                drawJobOptions(canvas);
                                Painter.showMessage(canvas, "道长：你现在没有任何挑战而得到职业");
                            } else {
                                state = STATE_MAIN_MENU;
                                setup();
                            }
                            return;
                        }
                        Painter.showMessage(canvas, "道长：你想转成什么职业");
                        drawCandidates(canvas);
                        break;
                }
                return;

            case STATE_TARGET_LIST:
                Painter.showMessage(canvas, "道长：选择想要转职的人物");
                drawPanel(canvas);
                break;

            case STATE_CONFIRM_IN:
                Painter.showMessage(canvas, "道长：确定要转职么？");
                drawPanel(canvas);
                canvas.setColor(-12423227);
                // A 55 by 40 block at the panel anchor sits behind the two dialog options, with
                // the cursor and border drawn over it.
                canvas.fillRect(panelX, panelY, 55, 40);
                Painter.drawCursor(canvas, panelX, panelY + 2 + GameSession.cursorIndex * 20);
                Painter.drawBorder(canvas, panelX, panelY, 55, 40);
                confirmMenu.paint(canvas);
                break;

            // The list and the party panel stay visible under the result message.
            case STATE_CONFIRM_OUT:
                drawPanel(canvas);
                // Painter.waitTimer is a shared static timer that is ticked and given a duration of 4
                // every frame. This result message therefore stays up until that timer reports
                // finished.
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    if (choice.equals("确定")) {
                        switch (mode) {
                            case MODE_NORMAL:
                                // Normal change: member 0 is refused, and so is a member whose
                                // kind already equals the chosen id. Only the remaining case sets
                                // pendingAction to 100. A refused case leaves pendingAction at 0,
                                // so when the timer ends nothing is loaded and only the reset
                                // below runs.
                                if (selectedIndex == 0) {
                                    Painter.showMessage(canvas, "道长：普通转职时主角是不能转职,换成其他角色吧");
                                } else if (((Actor) roles.elementAt(selectedIndex)).getKind() != GameSession.itemId) {
                                    String name = ((Actor) roles.elementAt(selectedIndex)).getTitle();
                                    Painter.showMessage(canvas, "道长：" + name + "已成功转换为" + targetJobName);
                                    pendingAction = 100;
                                } else {
                                    Painter.showMessage(canvas, "道长：普通转职时相同职业是不能转的");
                                    return;
                                }
                                break;
                            case MODE_ADVANCED:
                                // Advanced change: member 0 is accepted only when the id is 193
                                // and it is not yet promoted. Any other member must already have
                                // the chosen kind and must not be promoted.
                                String name = ((Actor) roles.elementAt(selectedIndex)).getTitle();
                                if (selectedIndex == 0) {
                                    if (GameSession.itemId != 193) {
                                        Painter.showMessage(canvas, "道长：龙飞只能转换成武侠");
                                    } else if (!((Actor) roles.elementAt(selectedIndex)).isPromoted()) {
                                        Painter.showMessage(canvas, "道长：" + name + "成功转换成" + targetJobName);
                                        pendingAction = 200;
                                    } else {
                                        Painter.showMessage(canvas, "道长：龙飞已经转换成武侠");
                                    }
                                    return;
                                }
                                // Comparing the current kind with the chosen id keeps an advanced
                                // change within the member's own job line.
                                int roleType = ((Actor) roles.elementAt(selectedIndex)).getKind();
                                if (roleType != GameSession.itemId) {
                                    Painter.showMessage(canvas, "道长：普通职业向高级职业转职时，不可以跨职业进行转职");
                                } else if (!((Actor) roles.elementAt(selectedIndex)).isPromoted()) {
                                    Painter.showMessage(canvas, "道长：" + name + "成功转换成" + targetJobName);
                                    pendingAction = 200;
                                } else {
                                    Painter.showMessage(canvas, "道长：" + name + "已经成功转换成了" + targetJobName + "，再换其他的职业吧");
                                }
                                return;
                        }
                    } else if (choice.equals("取消")) {
                        state = STATE_TARGET_LIST;
                    }
                    return;
                }

                // 提示显示完毕后执行转职
                if (pendingAction == 100) {
                    // 普通转职
                    int nameRow = ((Actor) roles.elementAt(selectedIndex)).getNameRow();
                    // Name row, title, HP and level are read before load, because load replaces
                    // the actor's data from the file. They are written back afterwards, and the
                    // level is rebuilt by reloadRoster. A normal change reads /allRole.db and
                    // clears the promoted flag.
                    String name = ((Actor) roles.elementAt(selectedIndex)).getTitle();
                    int hp = ((Actor) roles.elementAt(selectedIndex)).getHpCur();
                    int level = ((Actor) roles.elementAt(selectedIndex)).getLevel();
                    ((Actor) roles.elementAt(selectedIndex))
                            .load("/allRole.db", GameSession.itemId);
                    ((Actor) roles.elementAt(selectedIndex)).setPromoted(false);
                    // Skills and equipment slots are cleared before learnSkills, so the member
                    // starts from only the new job's skills with nothing equipped.
                    SkillBattleController.resetSkillList(selectedIndex);
                    resetRoleState(selectedIndex);
                    StoryGame.learnSkills(selectedIndex, GameSession.itemId);
                    ((Actor) roles.elementAt(selectedIndex)).setExp(0);
                    ((Actor) roles.elementAt(selectedIndex)).setNameRow(nameRow);
                    ((Actor) roles.elementAt(selectedIndex)).setTitle(name);
                    ((Actor) roles.elementAt(selectedIndex)).setHpCur(hp);
                    // Experience restarts at 0, and reloadRoster replays the saved level.
                    reloadRoster(level, selectedIndex);
                } else if (pendingAction == 200) {
                    // 高级转职
                    int nameRow = ((Actor) roles.elementAt(selectedIndex)).getNameRow();
                    // An advanced change reads /allRoleZH.db, learns the promoted skill set and
                    // sets promoted to true. That flag is what the render checks use to refuse a
                    // second advanced change.
                    String name = ((Actor) roles.elementAt(selectedIndex)).getTitle();
                    int hp = ((Actor) roles.elementAt(selectedIndex)).getHpCur();
                    int level = ((Actor) roles.elementAt(selectedIndex)).getLevel();
                    ((Actor) roles.elementAt(selectedIndex))
                            .load("/allRoleZH.db", GameSession.itemId);
                    SkillBattleController.resetSkillList(selectedIndex);
                    resetRoleState(selectedIndex);
                    StoryGame.learnPromotedSkills(selectedIndex, GameSession.itemId);
                    ((Actor) roles.elementAt(selectedIndex)).setExp(0);
                    ((Actor) roles.elementAt(selectedIndex)).setNameRow(nameRow);
                    ((Actor) roles.elementAt(selectedIndex)).setTitle(name);
                    ((Actor) roles.elementAt(selectedIndex)).setHpCur(hp);
                    ((Actor) roles.elementAt(selectedIndex)).setPromoted(true);
                    reloadRoster(level, selectedIndex);
                }

                // 复位状态
                selectedIndex = 0;
                // Clearing pendingAction stops the change from being applied again on the next
                // frame. The state goes back to the job list, which keeps the current menu.
                GameSession.itemId = 0;
                pendingAction = 0;
                state = STATE_ROLE_LIST;
                break;
        }
    }

    // ── drawJobOptions ──────────────────────────────────
    private void drawJobOptions(Canvas canvas) {
        // Two slots at y 80 and 105, each with a border one pixel up and left sized 89 by 22. The
        // highlight follows the static selectedIndex in steps of 25.
        for (int i = 0; i < 2; i++) {
            Painter.drawSlot(canvas, 75, 80 + i * 25);
            Painter.drawBorder(canvas, 74, 79 + i * 25, 89, 22);
        }
        Painter.drawHighlight(canvas, 1, 75, 80 + GameSession.selectedIndex * 25);
        menu.paint(canvas);
    }

    // ── drawRoleList ────────────────────────────────────
    private void drawRoleList(Canvas canvas) {
        // Six fixed rows at y 20 through 145, matching the six normal job items placed at y 25
        // through 150.
        for (int i = 0; i < 6; i++) {
            Painter.drawSlot(canvas, 75, 20 + i * 25);
            Painter.drawBorder(canvas, 74, 19 + i * 25, 89, 22);
        }
        Painter.drawHighlight(canvas, 1, 75, 20 + GameSession.selectedIndex * 25);
        menu.paint(canvas);
    }

    // ── drawCandidates ──────────────────────────────────
    private void drawCandidates(Canvas canvas) {
        // One row per candidate, while the menu itself is paged at six rows.
        for (int i = 0; i < candidates.size(); i++) {
            Painter.drawSlot(canvas, 75, 20 + i * 25);
            Painter.drawBorder(canvas, 74, 19 + i * 25, 89, 22);
        }
        Painter.drawHighlight(canvas, 1, 75, 20 + GameSession.selectedIndex * 25);
        menu.paint(canvas);
    }

    // ── drawPanel — 角色信息侧面板 ──────────────────────
    private void drawPanel(Canvas canvas) {
        // The job list is drawn first, then the party panel over it.
        switch (mode) {
            case MODE_NORMAL:
                drawRoleList(canvas);
                break;
            case MODE_ADVANCED:
                drawCandidates(canvas);
                break;
        }
        // The clip is reset before the panel so that no earlier clip cuts it.
        canvas.resetClip();
        canvas.setColor(-12423227);
        canvas.fillRect(90, 70, 65, 100);
        Painter.drawBorder(canvas, 90, 70, 65, 100);
        // Members are placed in the panel at x 110 and y 80 + i * 20. With four roles that gives y
        // 80, 100, 120 and 140.
        for (int i = 0; i < roles.size(); i++) {
            ((Actor) roles.elementAt(i)).setPosition(110, 80 + i * 20);
            ((Actor) roles.elementAt(i)).drawActor(canvas);
        }
        // The cursor is drawn 12 pixels left of the selected member, and only when the index is in
        // range.
        if (selectedIndex < roles.size()) {
            Painter.drawCursor(canvas,
                    ((Actor) roles.elementAt(selectedIndex)).getPosX() - 12,
                    ((Actor) roles.elementAt(selectedIndex)).getPosY());
        }
    }

    // ── 辅助：转职后重置装备状态 ────────────────────────
    private static void resetRoleState(int member) {
        // Every equipment entry of that member gets slot 0.
        Equipment[] items = EquipBank.getItems(member);
        for (int j = 0; j < items.length; j++) {
            items[j].setEquippedSlot(0);
        }
    }

    // ── 辅助：转职后刷新队伍数据 ────────────────────────
    private static void reloadRoster(int level, int member) {
        // The fight scene is rebuilt and the heroes are set again before any level-up is applied.
        // A saved level of 5 replays 4 level-ups.
        StoryGame.createFightScene();
        StoryGame.fightScene.init();
        StoryGame.fightScene.setHeroes(StoryGame.heroes);
        // The loop runs level - 1 times, so level 1 gives no extra level-ups.
        for (int k = 0; k < level - 1; k++) {
            StoryGame.fightScene.battle.applyLevelUp(member, 0, 0);
        }
        // Each completed change takes 300 from the gold total.
        Actor.addGoldSum(-300);
    }

    // ── Screen ─────────────────────────────────────────────
    public final void onMenuEvent(int event, String label) {
        // Receives selections from the main menu, the job lists and the confirm dialog, telling
        // them apart by the mode each was built with.
        switch (event) {
            case MENU_JOB_CHANGE_OPTIONS:
                // Builds the normal job list of six fixed items at x 105, y 25 to 150 in steps of
                // 25.
                if (label.equals("普通转职")) {
                    // 普通职业列表菜单
                    GameSession.selectedIndex = 0;
                    menu = new GameSession();
                    if (menu.style == null) menu.style = Painter.defaultIcons;
                    OutlineRenderer outline = new OutlineRenderer();
                    outline.setHighlightImage(menu.style);
                    outline.setShadowImage(menu.style);
                    GameSession gameSession = menu;

                    NavigableItem mi1 = new NavigableItem();
                    mi1.setFrameSize(47, 11);
                    mi1.setOutline(outline);
                    mi1.setOwner(gameSession);
                    mi1.label = "侠客";
                    mi1.setOutline(outline);
                    mi1.setShadowFrame(6);
                    mi1.highlightFrame = 0;
                    // These index values match those given to the advanced names in the other
                    // branch. For example, both 侠客 and 武侠 use 193, so each basic job shares an id
                    // with its advanced form.
                    mi1.index = 193;
                    mi1.setPosition(105, 25);
                    gameSession.addItem(mi1);

                    NavigableItem mi3 = new NavigableItem();
                    mi3.setFrameSize(47, 11);
                    mi3.setOwner(gameSession);
                    mi3.label = "灵士";
                    mi3.setOutline(outline);
                    mi3.setShadowFrame(9);
                    mi3.highlightFrame = 3;
                    mi3.index = 196;
                    mi3.setPosition(105, 50);
                    gameSession.addItem(mi3);

                    NavigableItem mi2 = new NavigableItem();
                    mi2.setFrameSize(47, 11);
                    mi2.setOwner(gameSession);
                    mi2.label = "巫师";
                    mi2.setOutline(outline);
                    mi2.setShadowFrame(8);
                    mi2.highlightFrame = 2;
                    mi2.index = 194;
                    mi2.setPosition(105, 75);
                    gameSession.addItem(mi2);

                    NavigableItem mi4 = new NavigableItem();
                    mi4.setFrameSize(47, 11);
                    mi4.setOwner(gameSession);
                    mi4.label = "武士";
                    mi4.setOutline(outline);
                    mi4.setShadowFrame(7);
                    mi4.highlightFrame = 1;
                    mi4.index = 200;
                    mi4.setPosition(105, 100);
                    gameSession.addItem(mi4);

                    NavigableItem mi5 = new NavigableItem();
                    mi5.setFrameSize(47, 11);
                    mi5.setOwner(gameSession);
                    mi5.label = "弓手";
                    mi5.setOutline(outline);
                    mi5.setShadowFrame(10);
                    mi5.highlightFrame = 4;
                    mi5.index = 208;
                    mi5.setPosition(105, 125);
                    gameSession.addItem(mi5);

                    NavigableItem mi6 = new NavigableItem();
                    mi6.setFrameSize(47, 11);
                    mi6.setOwner(gameSession);
                    mi6.label = "盗圣";
                    mi6.setOutline(outline);
                    mi6.setShadowFrame(11);
                    mi6.highlightFrame = 5;
                    mi6.index = 224;
                    mi6.setPosition(105, 150);
                    gameSession.addItem(mi6);

                    // Links the items top to bottom in display order, with null at both ends.
                    mi1.setNeighbors(null, mi3, null, null);
                    mi3.setNeighbors(mi1, mi2, null, null);
                    mi2.setNeighbors(mi3, mi4, null, null);
                    mi4.setNeighbors(mi2, mi5, null, null);
                    mi5.setNeighbors(mi4, mi6, null, null);
                    mi6.setNeighbors(mi5, null, null, null);

                    gameSession.layout();
                    gameSession.mode = MENU_ROLE_SELECTION;
                    gameSession.setHost(this);
                    mode = MODE_NORMAL;
                } else if (label.equals("高级转职")) {
                    // mode is set even when there are no candidates. This lets update and render
                    // reach the notice branch while menu stays the main menu.
                    mode = MODE_ADVANCED;
                    if (candidates.size() != 0) {
                        GameSession.selectedIndex = 0;
                        menu = new GameSession();
                        GameSession gameSession = menu;
                        // copyInto needs every candidate element to be a String, otherwise it
                        // throws ArrayStoreException.
                        String[] names = new String[candidates.size()];
                        candidates.copyInto(names);
                        // 高级职业列表菜单
                        if (gameSession.style == null) gameSession.style = Painter.defaultIcons;
                        OutlineRenderer outline = new OutlineRenderer();
                        outline.setHighlightImage(gameSession.style);
                        outline.setShadowImage(gameSession.style);
                        gameSession.itemCount = names.length;
                        // Only six rows show at once, and prepareItems prepares scrolling for longer
                        // candidate lists.
                        gameSession.pageSize = 6;
                        gameSession.originX = 105;
                        gameSession.originY = 25;
                        gameSession.rowSpacing = 25;
                        // Each name is matched against the known advanced jobs to pick its id and
                        // frames. A name that matches none still gets a labelled item, with no id
                        // or frames set here.
                        for (int i = 0; i < names.length; ++i) {
                            MenuItem mi = new NavigableItem();
                            mi.setFrameSize(47, 11);
                            mi.setOutline(outline);
                            mi.setOwner(gameSession);
                            if (names[i].equals("魔巫")) {
                                mi.index = 194;
                                mi.setShadowFrame(20);
                                mi.highlightFrame = 14;
                            }
                            if (names[i].equals("女真")) {
                                mi.index = 196;
                                mi.setShadowFrame(21);
                                mi.highlightFrame = 15;
                            }
                            if (names[i].equals("武侠")) {
                                mi.index = 193;
                                mi.setShadowFrame(18);
                                mi.highlightFrame = 12;
                            }
                            if (names[i].equals("剑豪")) {
                                mi.index = 200;
                                mi.setShadowFrame(19);
                                mi.highlightFrame = 13;
                            }
                            if (names[i].equals("猎人")) {
                                mi.index = 208;
                                mi.setShadowFrame(22);
                                mi.highlightFrame = 16;
                            }
                            if (names[i].equals("盗神")) {
                                mi.index = 224;
                                mi.setShadowFrame(23);
                                mi.highlightFrame = 17;
                            }
                            mi.label = names[i];
                            gameSession.addItem(mi);
                        }
                        // prepareItems runs after all items are added and before layout.
                        gameSession.prepareItems();
                        gameSession.layout();

                        gameSession.mode = MENU_CLASS_SELECTION;
                        gameSession.setHost(this);
                    }
                }
                // Both branches land in STATE_ROLE_LIST. In the empty advanced case that state
                // only shows the notice.
                state = STATE_ROLE_LIST;
                return;

            case MENU_ROLE_SELECTION:
                // The menu passes its label, so targetJobName is the displayed job name
                // used in the result message.
                targetJobName = label;
                state = STATE_TARGET_LIST;
                return;

            case MENU_CLASS_SELECTION:
                // Same handling as the normal list: the label becomes the job name shown in the
                // result message.
                targetJobName = label;
                state = STATE_TARGET_LIST;
                return;

            case MENU_CONFIRM_ACTION:
                // Storing the label and switching to STATE_CONFIRM_OUT lets the next update and
                // render act on the answer.
                choice = label;
                state = STATE_CONFIRM_OUT;
                break;
        }
    }
}

/*
 * Runs the party screen as a small state machine in which update reads input and moves between
 * states, paint draws the current state, and onMenuEvent receives choices from the GameSession
 * menus. Menu modes 15, 18 and 19 match the event numbers that onMenuEvent handles. Recruiting
 * either starts a challenge fight through the StoryGame owner or, for a role already beaten,
 * rebuilds the actor from its hireGoods record in hireMember. Dismissing writes the member's stats
 * and goods to records and puts them back into the static recruits list. The shared static
 * GameSession.selectedIndex and cursorIndex pick highlighted rows, and the tip state 6 is left
 * from paint once the wait timer is done.
 */
package app.game;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;
import battle.Painter;
import battle.PlayerStats;
import battle.RecordBank;
import battle.SkillBattleController;
import session.GameSession;
import ui.NavigableItem;
import ui.OutlineRenderer;
import ui.Screen;

import java.io.IOException;
import java.util.Vector;

/**
 * 组队界面：招募新的队友或分离队伍中的队友。
 *
 * <p>界面状态：主菜单（{@code state=0}）、招募列表（{@code state=1}）、
 * 选择要分离的队友（{@code state=2}）、确认框（{@code state=5}）与提示信息（{@code state=6}）。
 */
public final class PartyScreen implements Screen
{
    /** 当前界面状态。 */
    private int state;

    /** 分离队友时选中的队伍成员索引。 */
    private int cursor;

    /**
     * Menu that is drawn and updated in states 0 and 1. It holds the three-item main menu from
     * buildMainMenu, or the recruit-name list from buildRosterMenu while recruiting, and
     * clearMenus sets it to null.
     */
    private GameSession menu;

    /**
     * 可招募角色列表，元素为 {@link Choice}。
     */
    public static Vector recruits;

    /** 可招募角色：名称与角色编号。 */
    private static String[][] heroTable;

    /** 每个角色是否已被战胜过（1 表示可直接入队）。 */
    public int[] hired;

    /**
     * 招募挑战时用来切换场景。
     */
    private StoryGame owner;

    /**
     * 当前队伍成员列表（{@link Actor}），第 0 个为主角。
     */
    private Vector party;

    /**
     * Level labels ("LV:" plus Choice.count) drawn beside each recruit row, built by
     * buildLevelMenu in the same row order as menu.
     */
    private GameSession rosterMenu;

    /**
     * Holds the role number that findRole returns for the recruit whose challenge fight is
     * starting, or 0 if the name is not in recruits.
     */
    public int hireRole;

    /**
     * 招募列表中选中的角色名。
     */
    public String selectedName;

    /**
     * 确认框中选中的选项文本。
     */
    private String choice;

    /** 主菜单中选中的操作。 */
    private String action;

    /**
     * Per-row icon items built by buildDetailMenu, whose frames are chosen by the recruit's role
     * number and whose label is that number as text.
     */
    private GameSession detailMenu;

    /**
     * Box for state 5 built by buildConfirmMenu, whose picks reach onMenuEvent as event 18 with
     * the label "确定" or "取消".
     */
    private GameSession confirmMenu;

    /**
     * Picks the message drawn in state 6 and what follows it. Values 1 and 2 return to states 1
     * and 2, 3 ends on a rebuilt main menu with cursor 0, and 5 rebuilds the recruit menus and
     * returns to state 1.
     */
    private int nextState;

    /**
     * Top-left corner of the 55 by 40 confirmation panel drawn in state 5. buildConfirmMenu places
     * its items at an offset of 15 and 5 from this point.
     */
    private static int panelX;

    private static int panelY;

    static
    {
        // The row order fixes the index into hired and the enemy fought in onMenuEvent. The
        // second column is parsed into Choice.value and returned by findRole.
        heroTable = new String[][] {{"梦涵", String.valueOf(194)}, {"可欣", String.valueOf(196)}, {"猛林", String.valueOf(200)}, {"紫艳", String.valueOf(208)}, {"宁远", String.valueOf(224)}};
        // With the panel at (94, 90), the confirm items start at (109, 95), and the state-5 cursor
        // is drawn at y 92 for row 0 and y 112 for row 1.
        panelY = 90;
        panelX = 94;
    }

    public PartyScreen()
    {
        // recruits must hold a new Vector before initRoster appends to it. hired is sized from
        // heroTable so each row index has a slot, and each slot starts at 0, meaning not yet
        // beaten. buildMainMenu also puts the screen into state 0.
        this.recruits = new Vector();
        initRoster();
        buildMainMenu();
        this.hired = new int[heroTable.length];
    }

    public final void setOwner(StoryGame game)
    {
        this.owner = game;
    }

    /**
     * Builds one Choice per heroTable row, in row order, with the name as label and the parsed
     * number as value. count is not set here, unlike in the Choice that dismissMember adds.
     */
    private static void initRoster()
    {
        for (int i = 0; i < heroTable.length; ++i)
        {
            Choice choice = new Choice();
            choice.label = heroTable[i][0];
            choice.value = Integer.parseInt(heroTable[i][1]);
            recruits.addElement(choice);
        }
    }

    /**
     * 返回可招募角色的快照，Vector→数组的封装。
     */
    public static Choice[] getRoster()
    {
        // A new array is built and filled on each call. Callers such as buildRosterMenu, which
        // call it once per row, therefore get a fresh copy each time, and later changes to
        // recruits do not show in an array already returned.
        Choice[] roster = new Choice[recruits.size()];

        recruits.copyInto(roster);
        return roster;
    }

    public final void setParty(Vector party)
    {
        // This reference is what drawParty, dismissMember and the four-member check in onMenuEvent
        // use, and the same vector is handed to Painter.
        this.party = party;
        Painter.setPartyList(party);
    }

    public final void paint(KGame.Canvas canvas)
    {
        Painter.drawBackground(canvas, StoryGame.screenWidth, StoryGame.screenHeight - 71);

        switch (this.state)
        {
            case 0:
                Painter.showMessage(canvas, null);
                // The hint follows the highlighted main-menu row: row 0 is recruiting, row 1 is
                // dismissing, and row 2 (取消) shows no hint.
                if (GameSession.selectedIndex == 0)
                    Painter.drawText(canvas, "您可以雇佣新的队友，增强你的战斗力", 200, 20, 262);
                else if (GameSession.selectedIndex == 1)
                    Painter.drawText(canvas, "您可以分离队伍中队友", 200, 20, 262);

                // There are three slots 25 pixels apart, one per main-menu item. Each item from
                // buildMainMenu sits one pixel below its slot's top, at y 81, 106 and 131 against
                // 80, 105 and 130.
                for (int i = 0; i < 3; ++i)
                {
                    Painter.drawSlot(canvas, 75, 80 + i * 25);
                    Painter.drawBorder(canvas, 74, 79 + i * 25, 89, 22);
                }

                // drawCursorRow clamps selectedIndex into range before menu.paint draws the items.
                drawCursorRow(canvas, 1, 75, 80, 25);
                this.menu.paint(canvas);
                break;

            case 1:
                this.drawRoster(canvas);
                // selectedIndex has just been clamped by drawRoster to the item range of menu,
                // which has one row per recruit. Case 193 below is not among the heroTable
                // numbers, so it can only be reached by a Choice that dismissMember added with
                // that kind.
                Choice recruit = this.getRoster()[GameSession.selectedIndex];

                switch (recruit.value)
                {
                    case 194:
                        Painter.showMessage(canvas, "法攻和法防很强，技能有机率使敌方定身");
                        break;

                    case 200:
                        Painter.showMessage(canvas, "物理攻击能力超强，且有一定概率可使敌方混乱");
                        break;

                    case 196:
                        Painter.showMessage(canvas, "法攻和法防很强，能使用回春术，技能有机率使敌方中诅咒");
                        break;

                    case 208:
                        Painter.showMessage(canvas, "回避能力很强，攻击能力一般，技能华丽，有机率使敌方混乱");
                        break;

                    case 224:
                        Painter.showMessage(canvas, "攻击一般，有开启宝箱和机构的能力，技能有机率使敌方中毒");
                        break;

                    case 193:
                        Painter.showMessage(canvas, "攻击及防御能力相对平衡");
                        break;
                }
                break;

            case 2:
                drawParty(canvas);
                Painter.showMessage(canvas, "请选择你想分离的队友");
                break;

            case 5:
                // The list behind the box is chosen by the action picked on the main menu, so the
                // box overlays either the recruit rows or the party panel.
                if (this.action.equals("招募队友"))
                    this.drawRoster(canvas);
                else if (this.action.equals("分离队友"))
                    this.drawParty(canvas);

                canvas.setColor(-12423227);
                canvas.fillRect(panelX, panelY, 55, 40);
                // The cursor moves 20 pixels per confirm row, starting 2 pixels below the panel's
                // top.
                Painter.drawCursor(canvas, panelX, panelY + 2 + GameSession.cursorIndex * 20);
                Painter.drawBorder(canvas, panelX, panelY, 55, 40);

                this.confirmMenu.paint(canvas);

                if (this.action.equals("招募队友"))
                    Painter.showMessage(canvas, "要雇佣这里的人必须要挑战他,只有战胜才能和你成为队友");
                else if (this.action.equals("分离队友"))
                    Painter.showMessage(canvas, "确定要分离你的队友么？");
                break;

            case 6:
                // The state change for the tip happens here in paint, not in update. While the
                // timer runs, the message for nextState is drawn. Once it is done, the screen
                // moves on and returns without drawing.
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);

                if (!Painter.waitTimer.isDone())
                {
                    switch (this.nextState)
                    {
                        case 1:
                            drawRoster(canvas);
                            Painter.showMessage(canvas, "门管：您队列中的人太多了，不减少的话我们是不会接受挑战的");
                            break;

                        case 2:
                            drawParty(canvas);
                            Painter.showMessage(canvas, "系统:主角不能被分离");
                            break;

                        case 3:
                            Painter.showMessage(canvas, "门管:该队友的所有装备和道具都随人物放在本馆里");
                            drawParty(canvas);
                            break;

                        case 5:
                            drawRoster(canvas);
                            Painter.showMessage(canvas, "门管:之前已经战胜过他，直接就成为你的队友");
                            break;
                    }
                }
                else
                {
                    switch (this.nextState)
                    {
                        case 1:
                            this.state = 1;
                            break;

                        case 2:
                            this.state = 2;
                            break;

                        case 3:
                            // buildMainMenu runs after this assignment and sets state back to 0,
                            // so this path ends on the main menu with the party cursor at 0.
                            this.state = 2;
                            buildMainMenu();
                            this.cursor = 0;
                            break;

                        case 5:
                            // The three recruit menus are rebuilt because hireMember removed the
                            // hired name from recruits. The remaining rows move up to close the
                            // gap, and selectedIndex restarts at 0.
                            buildRosterMenu();
                            buildLevelMenu();
                            buildDetailMenu();
                            this.state = 1;
                            break;
                    }

                    return;
                }
                break;
        }
    }

    private void drawRoster(KGame.Canvas canvas)
    {
        // Five fixed rows 30 pixels apart, each with slots at x 35 and 122 inside one 176-wide
        // border. The recruit menus paint their items over these rows: names at x 45, icons at x
        // 95 and levels at x 150.
        for (int i = 0; i < 5; ++i)
        {
            Painter.drawSlot(canvas, 35, 40 + i * 30);
            Painter.drawSlot(canvas, 122, 40 + i * 30);
            Painter.drawBorder(canvas, 34, 39 + i * 30, 176, 22);
        }

        drawCursorRow(canvas, 2, 35, 40, 30);
        this.menu.paint(canvas);
        // rosterMenu and detailMenu are assigned only in buildLevelMenu and buildDetailMenu, so
        // they must have been built before this draws.
        this.rosterMenu.paint(canvas);
        this.detailMenu.paint(canvas);
    }

    /**
     * 绘制当前选中行的光标箭头，并把选中索引限制在菜单项范围内。
     */
    private void drawCursorRow(KGame.Canvas canvas, int style, int x, int top, int pitch)
    {
        // Clamps first to the last item and then to 0. With three items an index of 5 becomes 2
        // and is drawn at top + 2 * pitch. With no items the first step gives -1, the second
        // raises it to 0, and no highlight is drawn.
        if (GameSession.selectedIndex >= this.menu.items.size() - 1)
            GameSession.selectedIndex = this.menu.items.size() - 1;
        if (GameSession.selectedIndex <= 0)
            GameSession.selectedIndex = 0;

        if (this.menu.items.size() > 0)
            Painter.drawHighlight(canvas, style, x, top + GameSession.selectedIndex * pitch);
    }

    private void drawParty(KGame.Canvas canvas)
    {
        canvas.setColor(-12423227);
        // A 65 by 100 panel at (90, 70) holds the party column.
        canvas.fillRect(90, 70, 65, 100);
        Painter.drawBorder(canvas, 90, 70, 65, 100);

        // Members are placed again on each paint at x 110, 20 pixels apart from y 80, so the
        // fourth member (index 3) sits at y 140 inside the panel.
        for (int i = 0; i < this.party.size(); ++i)
        {
            ((Actor) this.party.elementAt(i)).setPosition(110, 80 + i * 20);
            ((Actor) this.party.elementAt(i)).drawActor(canvas);
        }

        // The arrow is drawn 12 pixels left of the chosen member, and only while cursor is below
        // the party size.
        if (this.cursor < this.party.size())
            Painter.drawCursor(canvas, ((Actor) this.party.elementAt(this.cursor)).getPosX() - 12, ((Actor) this.party.elementAt(this.cursor)).getPosY());
    }

    public final void update()
    {
        switch (this.state)
        {
            case 0:
                this.menu.update();

                // Pressing 524288 on the main menu drops every menu, sets input state 2 and
                // resumes the current script, the same steps as choosing 取消.
                if (KGame.Input.isPressed(524288))
                {
                    this.clearMenus();
                    KGame.Input.setState(2);
                    StoryGame.currentScript.setRunning(true);
                }
                break;

            case 1:
                this.menu.update();
                this.rosterMenu.update();
                this.detailMenu.update();

                // The same input in the recruit list returns to a rebuilt main menu with its first
                // row selected.
                if (KGame.Input.isPressed(524288))
                {
                    this.state = 0;
                    GameSession.selectedIndex = 0;
                    this.buildMainMenu();
                }
                break;

            case 2:
                // The cursor wraps on the size of StoryGame.heroes. With three heroes, moving back
                // from 0 gives 2 and moving forward from 2 gives 0.
                if (KGame.Input.isPressed(8200))
                {
                    --this.cursor;
                    if (this.cursor < 0)
                        this.cursor = StoryGame.heroes.size() - 1;
                }
                else if (KGame.Input.isPressed(16896))
                {
                    ++this.cursor;
                    if (this.cursor > StoryGame.heroes.size() - 1)
                        this.cursor = 0;
                }
                else if (KGame.Input.isPressed(131136))
                {
                    // The leader at index 0 cannot reach the confirm box. State 6 with nextState 2
                    // shows the tip and then returns to this list.
                    if (this.cursor != 0)
                    {
                        this.state = 5;
                        buildConfirmMenu();
                    }
                    else
                    {
                        this.state = 6;
                        this.nextState = 2;
                    }
                }
                else if (KGame.Input.isPressed(524288))
                {
                    // Going back here does not rebuild the main menu, so menu and selectedIndex
                    // keep their values.
                    this.state = 0;
                }
                break;

            case 5:
                this.confirmMenu.update();

                // Backing out of the box returns to the list that opened it, chosen by action.
                if (KGame.Input.isPressed(524288))
                {
                    if (this.action.equals("招募队友"))
                        this.state = 1;
                    else if (this.action.equals("分离队友"))
                        this.state =2;
                }
                break;
        }
    }

    /**
     * 让已战胜过的角色直接入队，并从记录中恢复其技能与物品。
     */
    private void hireMember(String name)
    {
        StoryGame.bindGameData();
        // The role number must equal the kind the actor had when it left, because the record name
        // below is built from it and dismissMember built its record name from getKind.
        int role = findRole(name);
        Actor actor = GameData.createActor(role);

        // The actor is appended, so its index is heroes.size() - 1, and every skill, prop and
        // equipment table below is filled at that index. With two members already in the party,
        // index becomes 2.
        StoryGame.heroes.addElement(actor);

        GameData gd = StoryGame.gameData;
        int index = StoryGame.heroes.size() - 1;

        KGame.RecordStore store = new KGame.RecordStore();
        boolean opened = store.open("hireGoods" + role, 1);

        // If the record cannot be opened, the actor still joins the party and is still marked
        // hired; only the restore of skills, props and equipment is passed over.
        if (!opened)
        {
            KGame.Log.print("读取失败");
        }
        else
        {
            try
            {
                SkillBattleController.resetSkillList(index);
                // Reads follow the order in which dismissMember writes: skill ids, skill stats,
                // prop ids, equipment id and slot pairs, then item stats. Each block starts with
                // its length, and a change to one side must be matched on the other.
                int count = store.readInt();

                int[] arr = new int[count];
                for (int i = 0; i < arr.length; ++i)
                {
                    arr[i] = store.readInt();
                    gd.skills.learn(index, arr[i]);
                }

                count = store.readInt();

                // The stats array is fetched after the skills are learned, and count entries are
                // written into it, so it must hold at least count entries.
                PlayerStats[] stats = SkillBattleController.getSkills(index);
                for (int i = 0; i < count; ++i)
                {
                    stats[i].setMpCost(store.readInt());
                    stats[i].setPower(store.readInt());
                    stats[i].setMagicPower(store.readInt());
                    stats[i].setLevel(store.readInt());
                    stats[i].setThresholdBase(store.readInt());
                    stats[i].setThreshold(store.readInt());
                    stats[i].setUses(store.readInt());
                    stats[i].setAnnounced(store.readBoolean());
                }

                RecordBank.clearSlot(index);

                count = store.readInt();
                arr = new int[count];
                for (int i = 0; i < arr.length; ++i)
                {
                    arr[i] = store.readInt();
                    gd.props.addToSlot(index, arr[i]);
                }

                EquipBank.clearSlot(index);

                count = store.readInt();

                int[] ids = new int[count];
                arr = new int[count];

                // Each equipment entry is a pair: the item id added to this index and the value
                // set at equipped position i.
                for (int i = 0; i < ids.length; ++i)
                {
                    ids[i] = store.readInt();
                    arr[i] = store.readInt();
                    gd.equips.addItem(index, ids[i]);
                    EquipBank.setEquippedSlotAt(index, i, arr[i]);
                }

                count = store.readInt();
                Equipment[] items = EquipBank.getItems(index);

                for (int i = 0; i < count; ++i)
                {
                    items[i].setName(store.readString());
                    items[i].setMagicAttack(store.readInt());
                    items[i].setDefence(store.readInt());
                    items[i].setMagicDefence(store.readInt());
                    items[i].setLevel(store.readInt());
                    items[i].setEvasion(store.readInt());
                    items[i].setMagicEvasion(store.readInt());
                    items[i].setMaxDurability(store.readInt());
                    items[i].setDurability(store.readInt());
                }

                store.close();
            }
            catch (IOException e)
            {
                // The record is closed on a failed read as well.
                try { store.close(); } catch (IOException ex) {}
            }
        }

        // markHired also removes the name from recruits, so the row stays gone until state 6 with
        // nextState 5 rebuilds the menus.
        markHired(name);
        this.state = 6;
        this.nextState = 5;
    }

    /**
     * 按名称查找可招募角色的编号，找不到时返回 0。
     */
    private static int findRole(String name)
    {
        // The loop does not stop at a match, so when two Choices share a label the value of the
        // later one is returned. If no label matches, the result stays 0.
        int role = 0;

        for (int i = 0; i < recruits.size(); ++i)
        {
            Choice choice = (Choice) recruits.elementAt(i);
            if (choice.label.equals(name))
                role = ((Choice) recruits.elementAt(i)).value;
        }

        return role;
    }

    private void dismissMember(int member)
    {
        // 把离队角色的属性和物品写入记录，再放回可招募列表
        StoryGame.bindGameData();

        // Here member is a party index, not an actor kind. Index 0 is the leader and is never
        // written out; it only sets nextState to 2.
        if (member != 0)
        {
            GameData gd = StoryGame.gameData;
            int id = ((Actor) this.party.elementAt(member)).getKind();

            // Two records are written per member, both named from the kind. The stats record is
            // named with the kind number as text, and the goods record with "hireGoods" plus the
            // kind, which hireMember reads back. Each name is deleted before the record is opened.
            KGame.RecordStore store = new KGame.RecordStore();

            String name = String.valueOf(id);
            KGame.RecordStore.delete(name);
            store.open(String.valueOf(id), 6);

            try
            {
                // The stats come from gd.actors at the same index as the party member. The
                // two lists are assumed to line up by position.
                store.write(((Actor) gd.actors.elementAt(member)).getLevel());
                store.write(((Actor) gd.actors.elementAt(member)).getState());
                store.write(((Actor) gd.actors.elementAt(member)).getKind());
                store.write(((Actor) gd.actors.elementAt(member)).getHpCur());
                store.write(((Actor) gd.actors.elementAt(member)).getMp());
                store.write(((Actor) gd.actors.elementAt(member)).getSpeedBase());
                store.write(((Actor) gd.actors.elementAt(member)).getDefence());
                store.write(((Actor) gd.actors.elementAt(member)).getAttack());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicDefence());
                store.write(((Actor) gd.actors.elementAt(member)).getExp());
                store.writeString(((Actor) gd.actors.elementAt(member)).getTitle());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicBase());
                store.write(((Actor) gd.actors.elementAt(member)).getNameRow());
                store.write(((Actor) gd.actors.elementAt(member)).getMagic());
                store.write(((Actor) gd.actors.elementAt(member)).getHpMax());
                store.write(((Actor) gd.actors.elementAt(member)).getMpMax());
                store.write(((Actor) gd.actors.elementAt(member)).getMode());
                store.write(((Actor) gd.actors.elementAt(member)).getCritical());
                store.write(((Actor) gd.actors.elementAt(member)).getDefenceMax());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicDefenceMax());
                store.write(((Actor) gd.actors.elementAt(member)).isPromoted());
                store.write(((Actor) gd.actors.elementAt(member)).getHpBase());
                store.write(((Actor) gd.actors.elementAt(member)).getMpBase());
                store.write(((Actor) gd.actors.elementAt(member)).getSpeed());
                store.write(((Actor) gd.actors.elementAt(member)).getAttackBase());
                store.write(((Actor) gd.actors.elementAt(member)).getDefenceBase());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicDefenceBase());
                store.write(((Actor) gd.actors.elementAt(member)).getModeValue());
                store.write(((Actor) gd.actors.elementAt(member)).getEvasion());
                store.write(((Actor) gd.actors.elementAt(member)).getEvasionBase());
                store.write(((Actor) gd.actors.elementAt(member)).getExtraD());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicEvasion());
                store.write(((Actor) gd.actors.elementAt(member)).getMagicEvasionBase());
                store.write(((Actor) gd.actors.elementAt(member)).isHiddenFlag());
                store.close();
            }
            catch (IOException ex) {}

            store = new KGame.RecordStore();

            name = "hireGoods" + String.valueOf(id);
            KGame.RecordStore.delete(name);
            store.open("hireGoods" + String.valueOf(id), 6);

            try
            {
                // Each block begins with its length so that hireMember can size its arrays before
                // reading the entries.
                int[] ids = SkillBattleController.getSkillIds(member);
                store.write(ids.length);

                for (int i = 0; i < ids.length; ++i)
                    store.write(ids[i]);

                PlayerStats[] stats = SkillBattleController.getSkills(member);
                store.write(stats.length);

                for (int i = 0; i < stats.length; ++i)
                {
                    store.write(stats[i].getMpCost());
                    store.write(stats[i].getPower());
                    store.write(stats[i].getMagicPower());
                    store.write(stats[i].getLevel());
                    store.write(stats[i].getThresholdBase());
                    store.write(stats[i].getThreshold());
                    store.write(stats[i].getUses());
                    store.write(stats[i].isAnnounced());
                }

                ids = RecordBank.getIds(member);
                store.write(ids.length);

                for (int i = 0; i < ids.length; ++i)
                    store.write(ids[i]);

                ids = EquipBank.getIds(member);
                // ids and counts are written as pairs, so counts must have at least as many
                // entries as ids.
                int[] counts = EquipBank.getEquippedSlots(member);

                store.write(ids.length);

                for (int i = 0; i < ids.length; ++i)
                {
                    store.write(ids[i]);
                    store.write(counts[i]);
                }

                Equipment[] items = EquipBank.getItems(member);
                store.write(items.length);

                for (int i = 0; i < items.length; ++i)
                {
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

                store.close();
            }
            catch (IOException ex1) {}

            // Removing member 1 or 2 moves the later per-index skill, equipment and record slots
            // down by one to follow the party. With four members and member 1 leaving, slot 2
            // moves to 1 first and then 3 to 2, which keeps slot 2 from being overwritten before
            // it is copied. The last member needs no shift.
            switch (this.party.size())
            {
                case 3:
                    if (member == 1)
                        SkillBattleController.shiftSkills2To1();
                    break;

                case 4:
                    if (member == 1)
                    {
                        SkillBattleController.shiftSkills2To1();
                        SkillBattleController.shiftSkills3To2();
                    }

                    if (member == 2)
                        SkillBattleController.shiftSkills3To2();
                    break;
            }

            switch (this.party.size())
            {
                case 3:
                    if (member == 1)
                        EquipBank.shiftSlot1();
                    break;

                case 4:
                    if (member == 1)
                    {
                        EquipBank.shiftSlot1();
                        EquipBank.shiftSlot2();
                    }

                    if (member == 2)
                        EquipBank.shiftSlot2();
                    break;
            }

            switch (this.party.size())
            {
                case 3:
                    if (member == 1)
                        RecordBank.moveTertiaryToSecondary();
                    break;

                case 4:
                    if (member == 1)
                    {
                        RecordBank.moveTertiaryToSecondary();
                        RecordBank.moveQuaternaryToTertiary();
                    }

                    if (member == 2)
                        RecordBank.moveQuaternaryToTertiary();
                    break;
            }

            // 放回可招募列表
            // The member goes back into the recruit list with title, kind and level. Because hired
            // stays set, choosing them again takes the hireMember path without a fight.
            Choice choice = new Choice();
            // The Choice is read from the party before the removal below, which would move later
            // members down by one index.
            choice.label = ((Actor) this.party.elementAt(member)).getTitle();
            choice.value = ((Actor) this.party.elementAt(member)).getKind();
            choice.count = ((Actor) this.party.elementAt(member)).getLevel();

            this.recruits.addElement(choice);
            this.party.removeElement(this.party.elementAt(member));
        }
        else
            this.nextState = 2;
    }

    /**
     * Event 19 carries the chosen recruit name, 15 a main-menu label and 18 a confirm label. The
     * states set here are what the next update and paint act on.
     */
    public final void onMenuEvent(int event, String param)
    {
        switch (event)
        {
            case 19:
                this.selectedName = param;
                buildConfirmMenu();
                this.state = 5;
                break;

            case 15:
                this.action = param;

                if (this.action.equals("招募队友"))
                {
                    this.state = 1;
                    buildRosterMenu();
                    buildLevelMenu();
                    buildDetailMenu();
                }
                else if (this.action.equals("分离队友"))
                    this.state = 2;
                else if (this.action.equals("取消"))
                {
                    clearMenus();
                    KGame.Input.setState(2);
                    StoryGame.currentScript.setRunning(true);
                }
                break;

            case 18:
                this.choice = param;

                if (this.choice.equals("确定"))
                {
                    if (this.action.equals("招募队友"))
                    {
                        // Four members is the cap checked here, so a full party gets the tip
                        // instead of a challenge or a direct hire.
                        if (this.party.size() == 4)
                        {
                            this.state = 6;
                            this.nextState = 1;   // "门管：您队列中的人太多了，不减少的话我们是不会接受挑战的"
                        }
                        else
                        {
                            // Each hired index follows the heroTable row order. Each name starts
                            // a fight against its own enemy, 51 to 55, in the same order.
                            if (this.selectedName.equals("梦涵"))
                            {
                                if (this.hired[0] != 0)
                                    this.hireMember(this.selectedName);
                                else
                                {
                                    // The actor kind is stored in hireRole before the fight starts,
                                    // because the menus are cleared once it does.
                                    this.hireRole = findRole(this.selectedName);
                                    StoryGame.fightEnd = 1;
                                    this.startChallenge(51);
                                }
                            }
                            else if (this.selectedName.equals("可欣"))
                            {
                                if (this.hired[1] != 0)
                                    this.hireMember(this.selectedName);
                                else
                                {
                                    this.hireRole = findRole(this.selectedName);
                                    StoryGame.fightEnd = 1;
                                    this.startChallenge(52);
                                }
                            }
                            else if (this.selectedName.equals("猛林"))
                            {
                                if (this.hired[2] != 0)
                                    this.hireMember(this.selectedName);
                                else
                                {
                                    this.hireRole = findRole(this.selectedName);
                                    StoryGame.fightEnd = 1;
                                    this.startChallenge(53);
                                }
                            }
                            else if (this.selectedName.equals("紫艳"))
                            {
                                if (this.hired[3] != 0)
                                    this.hireMember(this.selectedName);
                                else
                                {
                                    this.hireRole = findRole(this.selectedName);
                                    StoryGame.fightEnd = 1;
                                    this.startChallenge(54);
                                }
                            }
                            else if (this.selectedName.equals("宁远"))
                            {
                                if (this.hired[4] != 0)
                                    this.hireMember(this.selectedName);
                                else
                                {
                                    this.hireRole = findRole(this.selectedName);
                                    StoryGame.fightEnd = 1;
                                    this.startChallenge(55);
                                }
                            }
                        }
                    }    // action == "招募队友"
                    else if (this.action.equals("分离队友"))
                    {
                        // The leader check is repeated here. nextState 3 is set after
                        // dismissMember returns, and for any index other than 0 dismissMember
                        // leaves nextState unchanged.
                        if (this.cursor != 0)
                        {
                            this.dismissMember(this.cursor);
                            this.nextState = 3;
                        }
                        else
                            this.nextState = 2;

                        this.state = 6;
                    }
                }
                else if (this.choice.equals("取消"))
                {
                    // Cancelling the box returns to the list chosen by action, the same as the
                    // back input in update.
                    if (this.action.equals("招募队友"))
                        this.state = 1;
                    else if (this.action.equals("分离队友"))
                        this.state = 2;
                }
                break;
        }
    }

    private void clearMenus()
    {
        // Every menu reference is null afterwards, so states whose paint or update use these menus
        // need buildMainMenu or the recruit builders to run first.
        this.menu = null;
        this.rosterMenu = null;
        this.detailMenu = null;
        this.confirmMenu = null;
        Painter.clearCache();
    }

    private void startChallenge(int enemyId)
    {
        // Needs setOwner to have been called first. The owner fields are set before showTransition
        // so the fight setup reads them.
        this.owner.fightType = 2;
        // Exactly one boss is set, with id enemyId; choosing 梦涵, for example, sets bossFirstId to
        // 51.
        this.owner.fightBackground = "/picture/room.png";
        this.owner.bossSecondId = 1;
        this.owner.bossThirdId = 1;
        this.owner.bossCount = 1;
        this.owner.bossFirstId = enemyId;
        this.owner.showTransition(4, 2);
        this.clearMenus();
    }

    public final void markHired(String name)
    {
        // Every heroTable row with this name gets its hired flag set, and the name is then dropped
        // from recruits. A name outside heroTable only goes through the removal.
        for (int i = 0; i < heroTable.length; ++i)
        {
            if (heroTable[i][0].equals(name))
                this.hired[i] = 1;
        }

        removeFromRoster(name);
    }

    public final void buildMainMenu()
    {
        // The menu is rebuilt from scratch with the first row selected. Callers such as paint's
        // nextState 3 branch rely on this method setting state to 0 as well.
        GameSession.selectedIndex = 0;
        this.menu = new GameSession();

        NavigableItem itemA = new NavigableItem();
        itemA.setOwner(this.menu);
        itemA.label = "招募队友";
        itemA.setPosition(85, 81);
        this.menu.addItem(itemA);

        NavigableItem itemB = new NavigableItem();
        itemB.setOwner(this.menu);
        itemB.label = "分离队友";
        itemB.setPosition(85, 106);
        this.menu.addItem(itemB);

        NavigableItem itemC = new NavigableItem();
        itemC.setOwner(this.menu);
        itemC.label = "取消";
        itemC.setPosition(100, 131);
        this.menu.addItem(itemC);

        // Only up and down links are given, the first two arguments of setNeighbors. The ends do
        // not wrap: 招募队友 has nothing above it and 取消 nothing below.
        itemA.setNeighbors(null, itemB, null, null);
        itemB.setNeighbors(itemA, itemC, null, null);
        itemC.setNeighbors(itemB, null, null, null);
        this.menu.layout();

        // Mode 15 is the event number onMenuEvent handles for these three labels.
        this.menu.mode = 15;
        this.menu.setHost(this);
        this.state = 0;
    }

    private void buildRosterMenu()
    {
        // The recruit list replaces the main menu in menu, with one item per recruit placed 30
        // pixels apart from y 44.
        GameSession.selectedIndex = 0;
        this.menu = new GameSession();

        int count = this.recruits.size();
        GameSession mgr = this.menu;

        // If the new session has no style, Actor.picture is used, and the same image serves as
        // both highlight and shadow for every item.
        if (mgr.style == null)
            mgr.style = Actor.picture;

        OutlineRenderer renderer = new OutlineRenderer();
        renderer.setHighlightImage(mgr.style);
        renderer.setShadowImage(mgr.style);

        for (int i = 0; i < count; ++i)
        {
            NavigableItem item = new NavigableItem();
            item.setFrameSize(25, 13);
            item.setOwner(mgr);

            // getRoster builds a fresh array on each pass, and row i of that copy is the same
            // Choice as recruits element i.
            Choice choice = getRoster()[i];
            String name = choice.label;

            item.label = name;
            item.setOutline(renderer);

            // Frames by name: 猛林 1, 梦涵 2, 可欣 3, 紫艳 4, 宁远 5. A label not among these keeps the
            // item's default frames.
            if (name.equals("梦涵"))
            {
                item.setShadowFrame(2);
                item.highlightFrame = 2;
            }
            else if (name.equals("可欣"))
            {
                item.setShadowFrame(3);
                item.highlightFrame = 3;
            }
            else if (name.equals("猛林"))
            {
                item.setShadowFrame(1);
                item.highlightFrame = 1;
            }
            else if (name.equals("紫艳"))
            {
                item.setShadowFrame(4);
                item.highlightFrame = 4;
            }
            else if (name.equals("宁远"))
            {
                item.setShadowFrame(5);
                item.highlightFrame = 5;
            }

            // The role number stored in item.index is what tells the rows apart, since names drive
            // only the frame choice.
            item.index = getRoster()[i].value;
            item.setPosition(45, 44 + i * 30);
            mgr.addItem(item);
        }

        mgr.prepareItems();
        mgr.layout();

        this.menu.mode = 19;
        this.menu.setHost(this);
    }

    private void buildLevelMenu()
    {
        this.rosterMenu = new GameSession();
        int count = this.recruits.size();
        GameSession mgr = this.rosterMenu;

        for (int i = 0; i < count; ++i)
        {
            NavigableItem item = new NavigableItem();
            item.setOwner(mgr);

            // A Choice with count 12 gives "LV:12". Labels sit at x 150, one pixel above each name
            // row (y 43 against 44).
            int level = getRoster()[i].count;
            String label = "LV:" + String.valueOf(level);

            item.label = label;
            item.setPosition(150, 43 + i * 30);
            mgr.addItem(item);
        }

        mgr.prepareItems();
        mgr.layout();

        this.rosterMenu.mode = 16;
        this.rosterMenu.setHost(this);
    }

    private void buildDetailMenu()
    {
        this.detailMenu = new GameSession();
        int count = this.recruits.size();
        GameSession mgr = this.detailMenu;

        // Painter.defaultIcons is used when the new session has no style, shared by highlight and
        // shadow through one renderer.
        if (mgr.style == null)
            mgr.style = Painter.defaultIcons;

        OutlineRenderer renderer = new OutlineRenderer();
        renderer.setHighlightImage(mgr.style);
        renderer.setShadowImage(mgr.style);

        for (int i = 0; i < count; ++i)
        {
            NavigableItem item = new NavigableItem();
            item.setFrameSize(49, 11);
            item.setOwner(mgr);
            item.setOutline(renderer);

            Choice choice = getRoster()[i];

            // Shadow frames 6 to 11 and highlight frames 0 to 5 follow the role numbers 193, 200,
            // 194, 196, 208 and 224 in that order. Any other number keeps the default frames.
            switch (choice.value)
            {
                case 193:
                    item.setShadowFrame(6);
                    item.highlightFrame = 0;
                    break;

                case 194:
                    item.setShadowFrame(8);
                    item.highlightFrame = 2;
                    break;

                case 196:
                    item.setShadowFrame(9);
                    item.highlightFrame = 3;
                    break;

                case 200:
                    item.setShadowFrame(7);
                    item.highlightFrame = 1;
                    break;

                case 208:
                    item.setShadowFrame(10);
                    item.highlightFrame = 4;
                    break;

                case 224:
                    item.setShadowFrame(11);
                    item.highlightFrame = 5;
                    break;
            }

            item.label = String.valueOf(choice.value);
            item.setPosition(95, 45 + i * 30);
            mgr.addItem(item);
        }

        mgr.prepareItems();
        mgr.layout();

        this.detailMenu.mode = 17;
        this.detailMenu.setHost(this);
    }

    private void buildConfirmMenu()
    {
        // cursorIndex is reset, and the shared posX and posY are set before initConfirm so that
        // the call sees the panel offset.
        GameSession.cursorIndex = 0;
        this.confirmMenu = new GameSession();

        GameSession.posX = panelX + 15;
        GameSession.posY = panelY + 5;
        this.confirmMenu.initConfirm();

        this.confirmMenu.mode = 18;
        this.confirmMenu.rows = 5;
        this.confirmMenu.setHost(this);
    }

    private void removeFromRoster(String name)
    {
        // Matching is by label, and removeElement then drops the first element of recruits equal
        // to the matched Choice.
        for (int i = 0; i < this.recruits.size(); ++i)
        {
            if (((Choice) this.recruits.elementAt(i)).label.equals(name))
                this.recruits.removeElement(this.recruits.elementAt(i));
        }
    }
}

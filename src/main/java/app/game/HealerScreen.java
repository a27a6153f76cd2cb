/*
 * Runs a healer dialog as a small state machine: a three-item treatment menu, a party member
 * picker, a yes/no cost panel, then an outcome message and a success message. Menu answers come
 * back through onMenuEvent, which sets the treatment from the item label and, after confirmation,
 * picks an action code from the chosen member's condition. update handles key input for the first
 * three states, while render draws every state and also advances the last two, charging gold and
 * changing the member once the shared wait timer is done. setParty must supply the party before
 * the picker is shown.
 */
package app.game;

import battle.Actor;
import battle.Painter;
import session.GameSession;
import ui.NavigableItem;
import ui.OutlineRenderer;
import ui.Screen;

import java.util.Vector;

/**
 * Healer dialog offering revival, poison cure and curse removal for the party.
 */
public final class HealerScreen implements Screen {

    /**
     * Chooses the speaker for every message: 1 gives the first set of lines, any other value the
     * second set.
     */
    public static int healerKind;

    /**
     * Vector of Actor; every element is cast to Actor when read.
     */
    private Vector party;
    /**
     * Answers from menu arrive in onMenuEvent as mode 30; confirmMenu, rebuilt each time the cost
     * question is asked, answers as mode 31.
     */
    private GameSession menu;
    private GameSession confirmMenu;

    /**
     * 0 treatment menu, 1 member picker, 2 cost confirmation, 3 outcome message, 4 success
     * message; update moves from 1 to 0 or 2, onMenuEvent moves from 0 to 1 and from 2 to 1 or 3,
     * and render moves on from 3 and 4.
     */
    private int state;
    private int treatmentType; // 1=revive, 2=cure poison, 3=break curse
    /**
     * Index into party of the member under the cursor; reset to 0 whenever the dialog returns to
     * state 0 from state 3 or 4.
     */
    private int selectedIndex;
    /**
     * Set by onMenuEvent and possibly rewritten to 6 in render state 3: odd codes (1 revive, 3
     * cure poison, 5 break curse) charge gold and change the member, even codes only show a
     * message and return to the menu.
     */
    private int chosenAction;

    /**
     * Top-left of the confirm panel. update() places the confirm choices 15 right and 5 down from
     * it.
     */
    private static int panelX = 94;
    private static int panelY = 95;

    /**
     * Cost of the current treatment, written while state 2 is drawn and compared with the party's
     * gold in state 3: 100 for revival, 50 otherwise.
     */
    private int price;

    public HealerScreen() {
        // Built here and again whenever the picker is left with the key that returns to the
        // treatment menu.
        buildMenu();
    }

    public final void setParty(Vector party) {
        // Painter is handed the same Vector, so both read one party list.
        this.party = party;
        Painter.setPartyList(this.party);
    }

    private void buildMenu() {
        // The static highlight index is reset so render's highlight box starts on the first item.
        GameSession.selectedIndex = 0;
        menu = new GameSession();

        GameSession s = menu;
        // Falls back to Painter.menuStyle when the new session has no style.
        if (s.style == null) s.style = Painter.menuStyle;

        OutlineRenderer outline = new OutlineRenderer();
        outline.setHighlightImage(s.style);
        outline.setShadowImage(s.style);

        NavigableItem item1 = new NavigableItem();
        item1.setFrameSize(25, 13);
        item1.setOwner(s);
        item1.setOutline(outline);
        item1.setShadowFrame(17);
        item1.highlightFrame = 7;
        // onMenuEvent matches these labels literally to pick treatmentType, so a label change
        // there must be made here too.
        item1.label = "复活";
        // Items sit 25 pixels apart vertically (84, 109, 134), matching the three slots render
        // draws at 80 + i * 25.
        item1.setPosition(105, 84);
        s.addItem(item1);

        NavigableItem item2 = new NavigableItem();
        item2.setFrameSize(25, 13);
        item2.setOwner(s);
        item2.setOutline(outline);
        item2.setShadowFrame(18);
        item2.highlightFrame = 8;
        item2.label = "解毒";
        item2.setPosition(105, 109);
        s.addItem(item2);

        NavigableItem item3 = new NavigableItem();
        item3.setFrameSize(25, 13);
        item3.setOwner(s);
        item3.setOutline(outline);
        item3.setShadowFrame(19);
        item3.highlightFrame = 9;
        item3.label = "解咒";
        item3.setPosition(105, 134);
        s.addItem(item3);

        // The first two links chain the items in order: item1 has no predecessor and item3 no
        // successor, so moving past either end goes nowhere.
        item1.setNeighbors(null, item2, null, null);
        item2.setNeighbors(item1, item3, null, null);
        item3.setNeighbors(item2, null, null, null);

        s.layout();
        // onMenuEvent treats modeCode 30 as the choice of a treatment.
        menu.mode = 30;
        menu.setHost(this);
    }

    public final void update() {
        switch (state) {
            case 0:
                menu.update();
                // This key closes the healer: clearing StoryGame.healerScreen, setting input state
                // 2 and marking the current script running hand control back to the story.
                if (KGame.Input.isPressed(524288)) {
                    StoryGame.healerScreen = null;
                    Painter.clearCache();
                    KGame.Input.setState(2);
                    StoryGame.currentScript.setRunning(true);
                }
                break;
            case 1:
                // Cursor moves are clamped to 0..party.size() - 1 instead of wrapping; with three
                // members, pressing down at index 2 leaves it at 2.
                if (KGame.Input.isPressed(8200)) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = 0;
                } else if (KGame.Input.isPressed(16896)) {
                    selectedIndex++;
                    if (selectedIndex > party.size() - 1)
                        selectedIndex = party.size() - 1;
                } else if (KGame.Input.isPressed(131136)) {
                    state = 2;
                    // The static cursor and position are reset before the confirm menu is built,
                    // and render draws the confirm cursor at panelY + 2 + cursorIndex * 20.
                    GameSession.cursorIndex = 0;
                    GameSession.posX = panelX + 15;
                    GameSession.posY = panelY + 5;
                    // A fresh confirm menu each time, so its choices and cursor start from
                    // scratch.
                    confirmMenu = new GameSession();
                    confirmMenu.initConfirm();
                    // onMenuEvent treats modeCode 31 as the answer to the cost question.
                    confirmMenu.mode = 31;
                    confirmMenu.setHost(this);
                } else if (KGame.Input.isPressed(524288)) {
                    // Returning to the treatment menu rebuilds it, which also puts the highlight
                    // back on the first item.
                    state = 0;
                    buildMenu();
                }
                break;
            case 2:
                // Only confirmMenu takes input here; its answer reaches onMenuEvent, which moves
                // the state on.
                confirmMenu.update();
                break;
        }
    }

    public final void render(KGame.Canvas g) {
        // The background covers the screen height minus 66 pixels.
        Painter.drawBackground(g, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight() - 66);

        switch (state) {
            case 0:
                if (healerKind == 1) {
                    Painter.showMessage(g, "方丈：施主想要老衲帮你做什么？");
                } else {
                    Painter.showMessage(g, "道长：侠士想要老道帮你做什么？");
                }
                // Three slots 25 pixels apart, with the highlight box placed on slot
                // GameSession.selectedIndex.
                for (int i = 0; i < 3; i++) {
                    Painter.drawSlot(g, 75, 80 + i * 25);
                    Painter.drawBorder(g, 74, 79 + i * 25, 89, 22);
                }
                Painter.drawHighlight(g, 1, 75, 80 + GameSession.selectedIndex * 25);
                menu.paint(g);
                break;

            case 1:
                if (healerKind == 1) {
                    Painter.showMessage(g, "方丈：不知是哪位施主需要帮助？");
                } else {
                    Painter.showMessage(g, "道长：不知是哪位侠士需要帮助？");
                }
                renderParty(g);
                break;

            case 2:
                renderParty(g);
                g.setColor(-12423227);
                // Confirm panel 55 by 40 at panelX, panelY; the cursor steps 20 pixels per choice.
                g.fillRect(panelX, panelY, 55, 40);
                Painter.drawCursor(g, panelX, panelY + 2 + GameSession.cursorIndex * 20);
                Painter.drawBorder(g, panelX, panelY, 55, 40);
                confirmMenu.paint(g);

                // price is set on each frame of state 2, so it matches treatmentType by the time
                // the answer leads to state 3.
                switch (treatmentType) {
                    case 1:
                        if (healerKind == 1) {
                            Painter.showMessage(g, "方丈：如果想复活的话需向本寺捐赠100银两可以吗？");
                        } else {
                            Painter.showMessage(g, "道长：如果想复活的话需给本观100银两可以吗？");
                        }
                        price = 100;
                        break;
                    case 2:
                        if (healerKind == 1) {
                            Painter.showMessage(g, "方丈：如果想去毒需向本寺捐赠50银两可以吗？");
                        } else {
                            Painter.showMessage(g, "道长：如果想去毒需给本观50银两可以吗？");
                        }
                        price = 50;
                        break;
                    case 3:
                        if (healerKind == 1) {
                            Painter.showMessage(g, "方丈：如果想去妖术需向本寺捐赠50银两可以吗？");
                        } else {
                            Painter.showMessage(g, "道长：如果想去妖术需给本观50银两可以吗？");
                        }
                        price = 50;
                        break;
                }
                break;

            case 3:
                renderParty(g);
                // The outcome message shows while the shared wait timer is not done; once it is,
                // the else branch applies the result on that frame.
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                g.resetClip();
                if (!Painter.waitTimer.isDone()) {
                    // Gold is checked before the outcome: with price 50 and 30 gold, chosenAction
                    // becomes 6, the shortage message shows, and the later branch returns to the
                    // menu without charging or changing anyone.
                    if (Actor.getTotalGold() < price) {
                        chosenAction = 6;
                        if (healerKind == 1) {
                            Painter.showMessage(g, "方丈：施主的金钱不够！");
                        } else {
                            Painter.showMessage(g, "道长：侠士的金钱不够！");
                        }
                        break;
                    }
                    switch (chosenAction) {
                        case 1:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：多谢施主捐赠，老衲这就让死者回生。");
                            } else {
                                Painter.showMessage(g, "道长：好的侠士，老道这就让死者回生。");
                            }
                            break;
                        case 2:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：抱歉施主，老衲不可以让活人再生的。");
                            } else {
                                Painter.showMessage(g, "道长：抱歉侠士，老道不可以让活人再生的。");
                            }
                            break;
                        case 3:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：多谢施主捐赠，老衲这就让伤者恢复如初。");
                            } else {
                                Painter.showMessage(g, "道长：好的侠士，老道这就让伤者恢复如初。");
                            }
                            break;
                        case 4:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：没什么异样,施主请保重身体。");
                            } else {
                                Painter.showMessage(g, "道长：没什么异样,侠士请多多注意。");
                            }
                            break;
                        case 5:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：多谢施主捐赠，老衲这就让伤者恢复如初。");
                            } else {
                                Painter.showMessage(g, "道长：好的侠士，老道这就让伤者恢复如初。");
                            }
                            break;
                        case 6:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：没什么异样,施主请珍重。");
                            } else {
                                Painter.showMessage(g, "道长：没什么异样,侠士请多多注意。");
                            }
                            break;
                    }
                } else {
                    // Each odd action moves to state 4, so this branch runs, and charges, only
                    // once per confirmation.
                    switch (chosenAction) {
                        // Revival refills HP and MP to their maximums, unhides the member, takes
                        // 100 gold and sets state 1, so renderParty stops marking them, since it
                        // marks state 3.
                        case 1:
                            ((Actor) party.elementAt(selectedIndex)).setHpCur(((Actor) party.elementAt(selectedIndex)).getHpMax());
                            ((Actor) party.elementAt(selectedIndex)).setMp(((Actor) party.elementAt(selectedIndex)).getMpMax());
                            ((Actor) party.elementAt(selectedIndex)).setHidden(false);
                            Actor.addGoldSum(-100);
                            ((Actor) party.elementAt(selectedIndex)).setState(1);
                            state = 4;
                            break;
                        // Nothing to treat, or not enough gold: back to the menu with nothing
                        // charged.
                        case 2:
                        case 4:
                        case 6:
                            state = 0;
                            selectedIndex = 0;
                            break;
                        // Clearing poison or curse takes 50 gold, the same as price for these
                        // treatments.
                        case 3:
                            ((Actor) party.elementAt(selectedIndex)).setPoison(0);
                            Actor.addGoldSum(-50);
                            state = 4;
                            break;
                        case 5:
                            ((Actor) party.elementAt(selectedIndex)).setCurse(0);
                            Actor.addGoldSum(-50);
                            state = 4;
                            break;
                    }
                }
                break;

            case 4:
                renderParty(g);
                Painter.waitTimer.reset();
                Painter.waitTimer.setDelay(4);
                if (!Painter.waitTimer.isDone()) {
                    // Only actions 1, 3 and 5 lead to state 4, so each has a success message
                    // naming the member by getTitle.
                    String name = ((Actor) party.elementAt(selectedIndex)).getTitle();
                    switch (chosenAction) {
                        case 1:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：" + name + "施主已成功复活");
                            } else {
                                Painter.showMessage(g, "道长：" + name + "侠士已成功复活");
                            }
                            break;
                        case 3:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：" + name + "施主的毒已成功解除");
                            } else {
                                Painter.showMessage(g, "道长：" + name + "侠士的毒已成功解除");
                            }
                            break;
                        case 5:
                            if (healerKind == 1) {
                                Painter.showMessage(g, "方丈：" + name + "施主的诅咒已成功解除");
                            } else {
                                Painter.showMessage(g, "道长：" + name + "侠士的诅咒已成功解除");
                            }
                            break;
                    }
                } else {
                    // After the success message the dialog restarts at the treatment menu with the
                    // cursor on the first member.
                    state = 0;
                    selectedIndex = 0;
                }
                break;
        }
    }

    private void renderParty(KGame.Canvas g) {
        g.setColor(-12423227);
        // Party panel 70 by 100 at (90, 70); member i is placed at (110, 80 + i * 20), so the
        // third member sits at y 120.
        g.fillRect(90, 70, 70, 100);
        Painter.drawBorder(g, 90, 70, 70, 100);
        // Positions are written on every draw, and the cursor below reads them back through
        // getPosX and getPosY.
        for (int i = 0; i < party.size(); i++) {
            ((Actor) party.elementAt(i)).setPosition(110, 80 + i * 20);
            ((Actor) party.elementAt(i)).drawActor(g);
            // Marks the members the current treatment applies to: state 3 for revival, nonzero
            // getPoison() for poison, nonzero getCurse() for curse.
            switch (treatmentType) {
                case 1:
                    if (((Actor) party.elementAt(i)).getState() == 3)
                        Painter.drawStatusIcon(g, 140, 80 + i * 20, 2);
                    break;
                case 2:
                    if (((Actor) party.elementAt(i)).getPoison() != 0)
                        Painter.drawStatusIcon(g, 140, 80 + i * 20, 0);
                    break;
                case 3:
                    if (((Actor) party.elementAt(i)).getCurse() != 0)
                        Painter.drawStatusIcon(g, 140, 80 + i * 20, 1);
                    break;
            }
        }
        // The guard keeps elementAt in range when selectedIndex is past the end of the list; the
        // cursor sits 8 pixels left of the member.
        if (selectedIndex < party.size()) {
            Painter.drawCursor(g,
                ((Actor) party.elementAt(selectedIndex)).getPosX() - 8,
                ((Actor) party.elementAt(selectedIndex)).getPosY());
        }
    }

    public final void onMenuEvent(int modeCode, String value) {
        switch (modeCode) {
            case 30:
                // An unrecognised label keeps the previous treatmentType but still opens the
                // picker.
                if (value.equals("复活")) {
                    treatmentType = 1;
                } else if (value.equals("解毒")) {
                    treatmentType = 2;
                } else if (value.equals("解咒")) {
                    treatmentType = 3;
                }
                state = 1;
                break;

            case 31:
                // Only the 确定 answer evaluates the member; any other answer goes back to the
                // picker.
                if (value.equals("确定")) {
                    switch (treatmentType) {
                        case 1:
                            // Revival applies only to a member that is not alive, curing only to a
                            // nonzero poison or curse value; the even result means there is
                            // nothing to treat.
                            chosenAction = !((Actor) party.elementAt(selectedIndex)).isAlive() ? 1 : 2;
                            break;
                        case 2:
                            chosenAction = ((Actor) party.elementAt(selectedIndex)).getPoison() != 0 ? 3 : 4;
                            break;
                        case 3:
                            chosenAction = ((Actor) party.elementAt(selectedIndex)).getCurse() != 0 ? 5 : 6;
                            break;
                    }
                    state = 3;
                } else {
                    state = 1;
                }
                break;
        }
    }
}

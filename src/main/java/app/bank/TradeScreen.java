/*
 * Runs a shop screen that buys, sells and repairs party members' equipment and props, picked by
 * category (1 buy, 2 sell, 3 repair, as the prompts show) and itemKind (1 equipment, 2 props).
 * handleInput either updates the current GameSession lists or moves the member cursor. Those lists
 * call back onMenuEvent with their mode number, and onMenuEvent advances state: 0 pick stock or
 * member, 1 pick member or item, 2 confirm, 3 buy result, 4 sell or repair result. render draws
 * each state and also applies purchases, sales and repairs once the Painter wait timer finishes.
 * Selection is shared through static GameSession fields and currentItemId, so every list rebuild
 * resets them.
 */
package app.bank;

import KGame.Canvas;
import KGame.Input;

import app.game.GameMenu;
import app.game.MapScene;
import app.game.StoryGame;

import battle.Actor;
import battle.EquipBank;
import battle.Painter;
import battle.RecordBank;

import ui.MenuItem;
import ui.NavigableItem;
import ui.Screen;

import session.GameSession;

import java.util.Vector;

public final class TradeScreen implements Screen {
   /**
    * Price column painted beside itemList. When buying it is the mode 21 list from loadPrices;
    * when selling, buildItemList rebuilds it as mode 25 from the member's own items.
    */
   private GameSession priceList;
   /**
    * Party members as Actor objects; selected indexes into this Vector.
    */
   private Vector party;
   private EquipBank equipBank;
   private RecordBank propBank;
   /**
    * Main list: shop stock when buying (mode 20), or the selected member's carried items when
    * selling (mode 22) or repairing (mode 24).
    */
   private GameSession itemList;
   /**
    * Item id whose stats render draws in states 0 and 1; enterMode sets it to the first entry of a
    * non-empty list.
    */
   public static int currentItemId;
   private GameSession confirmMenu;
   /**
    * Set through setCategory before enterMode runs.
    */
   private int category;
   /**
    * 1 reads /allEquip.db and EquipBank, 2 reads /allProp.db and RecordBank.
    */
   private int itemKind;
   private int[] stockIds;
   /**
    * Index of the party member being served, kept between 0 and party.size() - 1 by handleInput.
    */
   private int selected;
   /**
    * Gold amount of the current trade: set by event 21 for a purchase, recomputed in render state
    * 4 for a sale.
    */
   private int price;
   /**
    * These text fields are filled and read only inside drawItemStats, once per drawn frame.
    */
   private String jobCode;
   private String levelText;
   private String equipType;
   private String physAttack;
   private String magicAttack;
   private String physDefense;
   private String magicDefense;
   private String propDescription;
   /**
    * Top-left corner of the 55 by 40 confirm box drawn in render state 2; buildConfirmMenu places
    * the menu text 15 and 4 pixels inside it.
    */
   private static int menuX = 94;
   private static int menuY = 90;
   /**
    * Stored while the repair confirm prompt is drawn in state 2 and charged later in state 4, so
    * the charge equals the cost shown at confirmation.
    */
   private int repairCost;
   /**
    * Purchase outcome recorded while the state 3 message shows: 1 equipment bought, 2 bag full, 3
    * prop bought. It is applied once the timer ends.
    */
   private int buyResult;
   /**
    * Outcome carried from the message phase to the commit phase of render state 4: 2 prop sold, 3
    * equipment sold, 4 a repair to apply (category 3) or a refused story prop (category 2), 0
    * nothing.
    */
   private int tradeState;
   private int state;
   /**
    * Holds 24 when the confirm step came from the repair list, which makes render state 2 show the
    * repair cost; cleared when leaving the repair list.
    */
   private int pendingAction;

   // Builds the price column for the items carried by the selected member.
   private void buildItemList() {
      this.priceList = new GameSession();
      this.priceList.setPropBag(this.propBank);
      this.priceList.setEquipBag(this.equipBank);
      GameSession list = this.priceList;
      int member = this.selected;
      int kind = this.itemKind;
      int[] ids = null;
      // Only kinds 1 and 2 assign ids, so itemKind must be one of them before this runs.
      switch(kind) {
      case 1:
         ids = EquipBank.getItemIds(member);
         break;
      case 2:
         ids = RecordBank.getIds(member);
      }

      // Layout matches drawItemList's five rows: 30 pixels apart, starting at y 42, two pixels
      // below the slot frames at y 40.
      list.itemCount = ids.length;
      list.pageSize = 5;
      list.originX = 155;
      list.originY = 42;
      list.rowSpacing = 30;
      if (ids.length != 0) {
         for(int index = 0; index < ids.length; ++index) {
            MenuItem item = new NavigableItem();
            String priceText = null;
            switch(kind) {
            case 1:
               // Column 18 of the equipment table and column 10 of the prop table hold the price
               // text. A row label becomes, for example, "120G", and item.index keeps the item id.
               priceText = Database.lookup("/allEquip.db", String.valueOf(ids[index]), 18);
               break;
            case 2:
               priceText = Database.lookup("/allProp.db", String.valueOf(ids[index]), 10);
            }

            item.setOwner(list);
            item.label = priceText + "G";
            item.index = ids[index];
            list.addItem(item);
         }
      }

      list.layout();
      list.prepareItems();
      // onMenuEvent has no case for mode 25, so choosing in this column triggers nothing.
      this.priceList.mode = 25;
      this.priceList.setHost(this);
      // GameSession.chosenPosition also serves as the selected slot index for sale and repair, so it is
      // reset along with the list.
      GameSession.chosenPosition = 0;
   }

   /**
    * Creates the confirm menu for state 2. Resetting GameSession.cursorIndex puts the cursor on
    * the first row, which render draws at menuY + 2. Mode 23 routes the choice to onMenuEvent case
    * 23.
    */
   private void buildConfirmMenu() {
      GameSession.cursorIndex = 0;
      this.confirmMenu = new GameSession();
      GameSession.posX = menuX + 15;
      GameSession.posY = menuY + 4;
      this.confirmMenu.initConfirm();
      this.confirmMenu.mode = 23;
      this.confirmMenu.setHost(this);
   }

   public final void setCategory(int category) {
      this.category = category;
   }

   public final void setItemKind(int itemKind) {
      this.itemKind = itemKind;
   }

   /**
    * Rebuilds itemList, and for buying also priceList, for the current category and itemKind, and
    * resets the shared selection fields so the cursor starts at the top. Selling and repairing
    * load the carried items of the member at selected, so selected must be chosen first. It runs
    * again after each sale or repair to reload the changed bag.
    */
   public final void enterMode() {
      switch(this.category) {
      case 1:
         switch(this.itemKind) {
         case 1:
            // equipment stock depends on the current chapter
            switch(MapScene.chapter()) {
            case 0:
               this.stockIds = new int[]{1, 6, 31, 46, 61, 76};
               break;
            case 1:
               this.stockIds = new int[]{1, 6, 11, 16, 21, 26, 31, 36, 41, 46, 51, 56, 61, 66, 71, 76, 81, 86, 91, 103, 108};
               break;
            case 2:
               this.stockIds = new int[]{2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52, 57, 62, 67, 72, 77, 82, 87, 92, 104, 109};
               break;
            case 3:
               this.stockIds = new int[]{7, 17, 3, 8, 32, 33, 52, 58, 72, 73, 77, 83};
               break;
            case 4:
               this.stockIds = new int[]{3, 8, 13, 18, 23, 28, 33, 38, 43, 48, 53, 58, 63, 68, 73, 78, 83, 88, 100, 105, 110};
               break;
            case 5:
               this.stockIds = new int[]{13, 28, 9, 24, 43, 39, 48, 49, 68, 74, 83, 84};
               break;
            case 6:
               this.stockIds = new int[]{4, 9, 14, 19, 24, 29, 34, 39, 44, 49, 54, 59, 64, 69, 74, 79, 84, 89, 101, 106, 111};
               break;
            case 7:
               this.stockIds = new int[]{5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 102, 107, 112, 80};
            }
            break;
         // Prop stock is the same in every chapter.
         case 2:
            this.stockIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 10};
         }

         GameSession.selectedIndex = 0;
         this.itemList = new GameSession();
         this.itemList.loadItems(this.itemKind, this.stockIds);
         // The modes here (20, 21, 22, 24, plus 23 and 25 elsewhere) are the same numbers
         // onMenuEvent switches on.
         this.itemList.mode = 20;
         // currentItemId changes only when the list has entries; an empty stock keeps the previous
         // id.
         if (this.itemList.items.size() > 0) {
            currentItemId = ((NavigableItem)this.itemList.items.elementAt(0)).index;
         }

         this.itemList.setHost(this);
         // The buy-side price column is loaded from the same stockIds as mode 21; its events set
         // price in onMenuEvent.
         this.priceList = new GameSession();
         this.priceList.loadPrices(this.itemKind, this.stockIds);
         this.priceList.mode = 21;
         this.priceList.setHost(this);
         GameSession.chosenPosition = 0;
         break;
      // Selling needs both bags to list the member's items. Its price column is built afterwards
      // by buildItemList.
      case 2:
         GameSession.selectedIndex = 0;
         this.itemList = new GameSession();
         this.itemList.setPropBag(this.propBank);
         this.itemList.setEquipBag(this.equipBank);
         this.itemList.loadMemberItems(this.selected, this.itemKind);
         this.itemList.mode = 22;
         if (this.itemList.items.size() > 0) {
            currentItemId = ((NavigableItem)this.itemList.items.elementAt(0)).index;
         }

         this.itemList.setHost(this);
         GameSession.chosenPosition = 0;
         break;
      // Repair gets only the equipment bag and builds no price column, which is why drawBagView
      // skips priceList for category 3. currentItemId is left unchanged here.
      case 3:
         GameSession.selectedIndex = 0;
         this.itemList = new GameSession();
         this.itemList.setEquipBag(this.equipBank);
         this.itemList.loadMemberItems(this.selected, this.itemKind);
         this.itemList.mode = 24;
         this.itemList.setHost(this);
         GameSession.chosenPosition = 0;
      }

   }

   /**
    * Handles one frame of input by state and category. List navigation goes through each list's
    * update, which may fire onMenuEvent; member choice is handled here with a decrement key and an
    * increment key. The key tested with 524288 steps back one state, and from state 0 it ends the
    * screen by setting Input state 2 and resuming the story script.
    */
   public final void handleInput() {
      switch(this.state) {
      case 0:
         switch(this.category) {
         case 1:
            switch(this.itemKind) {
            case 1:
            case 2:
               this.itemList.update();
               this.priceList.update();
               if (Input.isPressed(524288)) {
                  Input.setState(2);
                  StoryGame.currentScript.setRunning(true);
               }
            }
            break;
         case 2:
            if (Input.isPressed(8200)) {
               // The selected index is clamped to the member list, 0 through party.size() minus 1.
               --this.selected;
               if (this.selected < 0) {
                  this.selected = 0;
               }
            } else if (Input.isPressed(16896)) {
               ++this.selected;
               if (this.selected > this.party.size() - 1) {
                  this.selected = this.party.size() - 1;
               }
            } else if (Input.isPressed(131136)) {
               // Order matters: enterMode builds itemList for the chosen member, then
               // buildItemList builds the matching price column from the same member and kind.
               this.enterMode();
               this.buildItemList();
               this.state = 1;
            } else if (Input.isPressed(524288)) {
               Input.setState(2);
               StoryGame.currentScript.setRunning(true);
            }
            break;
         case 3:
            if (Input.isPressed(8200)) {
               --this.selected;
               if (this.selected < 0) {
                  this.selected = 0;
               }
            } else if (Input.isPressed(16896)) {
               ++this.selected;
               if (this.selected > this.party.size() - 1) {
                  this.selected = this.party.size() - 1;
               }
            } else if (Input.isPressed(131136)) {
               // Repair moves to state 1 without a price column.
               this.enterMode();
               this.state = 1;
            } else if (Input.isPressed(524288)) {
               Input.setState(2);
               StoryGame.currentScript.setRunning(true);
            }
         }
         break;
      case 1:
         switch(this.category) {
         case 1:
            switch(this.itemKind) {
            case 1:
            case 2:
               // After a stock item is picked, state 1 chooses which member receives it.
               // Confirming moves to state 3, where render shows and commits the purchase.
               if (Input.isPressed(8200)) {
                  --this.selected;
                  if (this.selected < 0) {
                     this.selected = 0;
                  }
               } else if (Input.isPressed(16896)) {
                  ++this.selected;
                  if (this.selected > this.party.size() - 1) {
                     this.selected = this.party.size() - 1;
                  }
               } else if (Input.isPressed(131136)) {
                  this.state = 3;
               } else if (Input.isPressed(524288)) {
                  this.state = 0;
               }
            }
            break;
         case 2:
            // Both lists update each frame; choosing an item fires event 22, which opens the
            // confirm step.
            this.itemList.update();
            this.priceList.update();
            if (Input.isPressed(524288)) {
               this.state = 0;
            }
            break;
         case 3:
            this.itemList.update();
            if (Input.isPressed(524288)) {
               this.state = 0;
               this.pendingAction = 0;
            }
         }
         break;
      // Confirm step: confirmMenu.update reports the choice through event 23. Backing out returns
      // to the item list, and for repair enterMode also rebuilds the list and resets its cursor.
      case 2:
         switch(this.category) {
         case 1:
            return;
         case 2:
            this.confirmMenu.update();
            if (Input.isPressed(524288)) {
               this.state = 1;
            }

            return;
         case 3:
            this.confirmMenu.update();
            if (Input.isPressed(524288)) {
               this.state = 1;
               this.enterMode();
            }
         }
      }

   }

   /**
    * Draws the background and the gold counter, then the view for the current state. For states 3
    * and 4 it also runs the outcome. While the wait timer runs, frames only show a message and
    * record the result; the frame that finds the timer done applies gold and bag changes and
    * leaves the state.
    */
   public final void render(Canvas canvas) {
      Painter.drawBackground(canvas, StoryGame.screenWidth, StoryGame.screenHeight - 71);
      Painter.panel.draw(canvas, 125, 215, 85, 20);
      Painter.drawCoin(canvas, 185, 195);
      Painter.drawString(canvas, Painter.font, String.valueOf(Actor.getTotalGold()), 130, 220, 7, 10);
      switch(this.state) {
      case 0:
         switch(this.category) {
         case 1:
            switch(this.itemKind) {
            case 1:
            case 2:
               // Buy, state 0: stats of currentItemId above the stock and price lists.
               this.drawItemStats(canvas, this.itemKind, currentItemId);
               this.drawItemInfo(canvas);
            }
            break;
         case 2:
            Painter.showMessage(canvas, "你要卖哪位侠士身上的物品？");
            this.drawSellView(canvas);
            break;
         case 3:
            Painter.showMessage(canvas, "你维修哪位侠士身上的物品？");
            this.drawRepairView(canvas);
         }
         break;
      case 1:
         switch(this.category) {
         case 1:
            switch(this.itemKind) {
            case 1:
            case 2:
               // Buy, state 1: the stock list stays drawn behind the member picker.
               this.drawItemInfo(canvas);
               Painter.showMessage(canvas, "购买物品的物品想要给谁？");
               this.drawSellView(canvas);
            }
            break;
         case 2:
            // When the member has nothing, the message is shown until the wait timer is done, then
            // the screen falls back to member selection.
            if (this.itemList.items.size() > 0) {
               this.drawItemStats(canvas, this.itemKind, currentItemId);
               this.drawBagView(canvas);
            } else {
               this.drawRepairView(canvas);
               Painter.waitTimer.reset();
               Painter.waitTimer.setDelay(4);
               if (!Painter.waitTimer.isDone()) {
                  Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.selected)).getTitle() + "身上没有物品要卖");
               } else {
                  this.state = 0;
               }
            }
            break;
         case 3:
            if (this.itemList.items.size() > 0) {
               Painter.showMessage(canvas, "选择要维修的装备");
               this.drawEquipPanel(canvas);
            } else {
               this.drawRepairView(canvas);
               Painter.waitTimer.reset();
               Painter.waitTimer.setDelay(4);
               if (!Painter.waitTimer.isDone()) {
                  Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.selected)).getTitle() + "身上没有装备可维修");
               } else {
                  this.state = 0;
               }
            }
         }
         break;
      case 2:
         // A repair confirm recomputes the cost every frame from the chosen slot and stores it in
         // repairCost for state 4 to charge. A cost of 0 shows a nothing-damaged message instead
         // of a price.
         if (this.pendingAction == 24) {
            this.repairCost = calcRepairCost(this.selected, GameSession.itemId, GameSession.chosenPosition);
            if (this.repairCost != 0) {
               Painter.showMessage(canvas, "需要确定么？");
               Painter.showMessage(canvas, "需要金钱" + this.repairCost);
            } else {
               Painter.showMessage(canvas, "好像没什么损坏");
            }
         } else {
            Painter.showMessage(canvas, "需要确定么？");
         }

         this.drawBagView(canvas);
         canvas.setColor(-12423227);
         canvas.fillRect(menuX, menuY, 55, 40);
         // GameSession.cursorIndex is the confirm menu's row, and each row is 20 pixels tall.
         Painter.drawCursor(canvas, menuX, menuY + 2 + GameSession.cursorIndex * 20);
         Painter.drawBorder(canvas, menuX, menuY, 55, 40);
         this.confirmMenu.paint(canvas);
         break;
      case 3:
         this.drawItemInfo(canvas);
         this.drawSellView(canvas);
         Painter.waitTimer.reset();
         Painter.waitTimer.setDelay(4);
         // render both shows the result and commits it. While the wait timer runs, only the
         // outcome message is drawn and buyResult is recorded. Once it is done, the recorded
         // result is applied and the screen returns to state 0.
         if (!Painter.waitTimer.isDone()) {
            // Too little gold breaks out before buyResult is set; the commit branch below checks
            // gold again, so nothing is charged.
            if (Actor.getTotalGold() < this.price) {
               Painter.showMessage(canvas, "对不起你的金钱不够");
               break;
            }

            if (this.category == 1) {
               switch(this.itemKind) {
               case 1:
                  // A full bag records 2, which the commit switch ignores, so nothing is added or
                  // charged.
                  if (EquipBank.isSlotNotFull(this.selected)) {
                     String equipName = Database.lookup("/allEquip.db", String.valueOf(GameSession.itemId), 1);
                     Painter.showMessage(canvas, "已成功购买装备" + equipName);
                     this.buyResult = 1;
                  } else {
                     Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.selected)).getTitle() + "装备栏已满");
                     this.buyResult = 2;
                  }
                  break;
               case 2:
                  if (RecordBank.hasSpace(this.selected)) {
                     String propName = Database.lookup("/allProp.db", String.valueOf(GameSession.itemId), 1);
                     Painter.showMessage(canvas, "已成功购买道具" + propName);
                     this.buyResult = 3;
                  } else {
                     Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.selected)).getTitle() + "道具栏已满");
                     this.buyResult = 2;
                  }
               }
            }
         } else {
            // Only results 1 and 3 add the item and subtract price, and only if the gold still
            // covers it.
            if (Actor.getTotalGold() >= this.price) {
               switch(this.buyResult) {
               case 1:
                  this.equipBank.addItem(this.selected, GameSession.itemId);
                  Actor.addGoldSum(-this.price);
                  break;
               case 3:
                  this.propBank.addToSlot(this.selected, GameSession.itemId);
                  Actor.addGoldSum(-this.price);
               }
            }

            this.state = 0;
         }
         break;
      case 4:
         switch(this.category) {
         case 1:
            return;
         case 2:
            this.drawBagView(canvas);
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(4);
            if (!Painter.waitTimer.isDone()) {
               switch(this.itemKind) {
               case 1:
                  // story equipment (id 170 and up) cannot be sold
                  if (GameSession.itemId < 170) {
                     this.tradeState = 3;
                     String equipName = Database.lookup("/allEquip.db", String.valueOf(GameSession.itemId), 1);
                     Painter.showMessage(canvas, "已成功卖掉" + equipName);
                  } else {
                     this.tradeState = 0;
                     Painter.showMessage(canvas, "剧情装备不可以卖的！");
                  }
                  break;
               case 2:
                  // story props (id above 28) cannot be sold
                  if (GameSession.itemId <= 28) {
                     this.tradeState = 2;
                     String propName = Database.lookup("/allProp.db", String.valueOf(GameSession.itemId), 1);
                     Painter.showMessage(canvas, "已成功卖掉" + propName);
                  } else {
                     this.tradeState = 4;
                     Painter.showMessage(canvas, "剧情道具不可以卖的！");
                  }
               }
            } else {
               // Only tradeState 2 (prop) and 3 (equipment) give gold. Story items leave 0 or 4
               // here, so closing the message changes nothing. The slot to remove comes from
               // GameSession.chosenPosition.
               switch(this.tradeState) {
               case 2:
                  // A prop sells for its full table price from column 10, the same text shown in
                  // its price row.
                  this.price = Integer.parseInt(Database.lookup("/allProp.db", String.valueOf(GameSession.itemId), 10));
                  RecordBank.removeFromSlot(this.selected, GameSession.chosenPosition);
                  Actor.addGoldSum(this.price);
                  break;
               case 3:
                  int member = this.selected;
                  int equipId = GameSession.itemId;
                  int slot = GameSession.chosenPosition;
                  String basePriceText = Database.lookup("/allEquip.db", String.valueOf(equipId), 18);
                  int basePrice = Integer.parseInt(basePriceText);
                  int durability = EquipBank.getItems(member)[slot].getDurability();
                  int maxDurability = EquipBank.getItems(member)[slot].getMaxDurability();
                  // sale price drops with wear
                  int salePrice;
                  // Example with base 100 and max durability 30, bands at 30 / 3 * 2 = 20 and 30 /
                  // 3 = 10: durability 30 sells for 100, 25 for 90, 15 for 60, 5 for 30, and 0 for
                  // 1. Integer division sets the bands, so with max 10 they fall at 6 and 3.
                  if (durability == maxDurability) {
                     salePrice = basePrice;
                  } else if (durability > maxDurability / 3 * 2 && durability < maxDurability) {
                     salePrice = basePrice * 9 / 10;
                  } else if (durability > maxDurability / 3 && durability <= maxDurability / 3 * 2) {
                     salePrice = basePrice * 6 / 10;
                  } else if (durability > 0 && durability <= maxDurability / 3) {
                     salePrice = basePrice * 3 / 10;
                  } else {
                     salePrice = 1;
                  }

                  this.price = salePrice;
                  EquipBank.removeAt(this.selected, GameSession.chosenPosition);
                  Actor.addGoldSum(this.price);
               }
               // The cursors are reset, and enterMode plus buildItemList reload the member's
               // smaller bag, so the screen returns to the item list in state 1.
               this.tradeState = 0;

               GameSession.cursorIndex = 0;
               GameSession.selectedIndex = 0;
               this.state = 1;
               this.enterMode();
               this.buildItemList();
            }
            break;
         case 3:
            this.drawEquipPanel(canvas);
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(2);
            // Repair uses a shorter delay. The cost is recomputed for the gold check, and only a
            // positive cost sets tradeState 4. An undamaged item or too little gold shows a
            // message and changes nothing at commit.
            if (!Painter.waitTimer.isDone()) {
               if (Actor.getTotalGold() >= calcRepairCost(this.selected, GameSession.itemId, GameSession.chosenPosition)) {
                  int cost = calcRepairCost(this.selected, GameSession.itemId, GameSession.chosenPosition);
                  if (cost > 0) {
                     this.tradeState = 4;
                     Painter.showMessage(canvas, "已成功维修");
                  } else {
                     Painter.showMessage(canvas, "装备并没有损坏");
                  }
               } else {
                  Painter.showMessage(canvas, "对不起你的金钱不够此次维修");
               }
            } else {
               switch(this.tradeState) {
               case 4:
                  int member = this.selected;
                  int slot = GameSession.chosenPosition;
                  // Repair restores the slot to full durability and charges repairCost, the value
                  // stored when the confirm prompt was drawn.
                  EquipBank.getItems(member)[slot].setDurability(EquipBank.getItems(member)[slot].getMaxDurability());
                  Actor.addGoldSum(-this.repairCost);
               }
               this.tradeState = 0;

               GameSession.cursorIndex = 0;
               GameSession.selectedIndex = 0;
               this.pendingAction = 0;
               this.state = 1;
               this.enterMode();
            }
         }
      }

   }

   /**
    * Buying view: the five-row frame, the stock names and the buy price column.
    */
   private void drawItemInfo(Canvas canvas) {
      this.drawItemList(canvas, 2, 35, 40);
      this.itemList.paint(canvas);
      this.priceList.paint(canvas);
   }

   /**
    * Reads one item's rows from the tables on every call and draws them. For equipment, column 3
    * is a job code mapped to one or two job names, column 12 the level and column 13 the equipment
    * type. Type 0 adds attack columns 4 and 5, type 1 adds defense columns 7 and 8, and other
    * types add no second line. A job code not listed leaves jobName null. For props, column 8 is
    * shown when present.
    */
   private void drawItemStats(Canvas canvas, int kind, int id) {
      switch(kind) {
      case 1:
         this.jobCode = Database.lookup("/allEquip.db", String.valueOf(id), 3);
         this.levelText = Database.lookup("/allEquip.db", String.valueOf(id), 12);
         this.equipType = Database.lookup("/allEquip.db", String.valueOf(id), 13);
         String jobName = null;
         switch(Integer.parseInt(this.jobCode)) {
         case 193:
            jobName = "侠客";
            break;
         case 194:
            jobName = "巫师";
            break;
         case 196:
            jobName = "灵士";
            break;
         case 198:
            jobName = "巫师、灵士";
            break;
         case 200:
            jobName = "武士";
            break;
         case 201:
            jobName = "侠客、武士";
            break;
         case 208:
            jobName = "弓手";
            break;
         case 224:
            jobName = "盗圣";
            break;
         case 240:
            jobName = "弓手、盗圣";
         }

         Painter.showMessage(canvas, null);
         Painter.drawText(canvas, "级别:", 130, 30, 255);
         Painter.drawText(canvas, this.levelText, 130, 67, 255);
         Painter.drawText(canvas, "职业:", 130, 100, 255);
         Painter.drawText(canvas, jobName, 130, 137, 255);
         switch(Integer.parseInt(this.equipType)) {
         case 0:
            this.physAttack = Database.lookup("/allEquip.db", String.valueOf(id), 4);
            this.magicAttack = Database.lookup("/allEquip.db", String.valueOf(id), 5);
            // The second line sits one font height below the first line at y 255.
            Painter.drawText(canvas, "物攻:", 130, 30, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, this.physAttack, 130, 67, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, "法攻:", 130, 100, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, this.magicAttack, 135, 142, 255 + StoryGame.fontHeight);
            break;
         case 1:
            this.physDefense = Database.lookup("/allEquip.db", String.valueOf(id), 7);
            this.magicDefense = Database.lookup("/allEquip.db", String.valueOf(id), 8);
            Painter.drawText(canvas, "物防:", 130, 30, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, this.physDefense, 130, 67, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, "法防:", 130, 100, 255 + StoryGame.fontHeight);
            Painter.drawText(canvas, this.magicDefense, 135, 142, 255 + StoryGame.fontHeight);
         }
         break;
      case 2:
         this.propDescription = Database.lookup("/allProp.db", String.valueOf(id), 8);
         if (this.propDescription != null) {
            Painter.showMessage(canvas, this.propDescription);
         }
      }

   }

   private void drawItemList(Canvas canvas, int kind, int x, int y) {
      // GameSession.selectedIndex is the cursor's visible row. It is clamped to 0 through 4 with five
      // or more items, otherwise to 0 through size minus 1. An empty list ends at 0.
      if (this.itemList.items.size() > 4) {
         if (GameSession.selectedIndex >= 4) {
            GameSession.selectedIndex = 4;
         }
      } else if (GameSession.selectedIndex >= this.itemList.items.size() - 1) {
         GameSession.selectedIndex = this.itemList.items.size() - 1;
      }

      if (GameSession.selectedIndex <= 0) {
         GameSession.selectedIndex = 0;
      }

      // Five rows are always drawn, 30 pixels apart from y 40, with slots at x 35 and x 122,
      // whatever the list size.
      for(int row = 0; row < 5; ++row) {
         Painter.drawSlot(canvas, 35, 40 + row * 30);
         Painter.drawSlot(canvas, 122, 40 + row * 30);
         Painter.drawBorder(canvas, 34, 39 + row * 30, 176, 22);
      }

      // No highlight is drawn for an empty list. With 3 items and selectedIndex 5, the clamp above
      // gives 2, so the highlight sits at y 40 + 2 * 30 = 100.
      if (this.itemList.items.size() != 0) {
         Painter.drawHighlight(canvas, 2, 35, 40 + GameSession.selectedIndex * 30);
      }

      // The down arrow shows when the last visible row is highlighted and the list cursor has
      // entries after it, for example cursor 5 in an 8-item list. The up arrow shows when the top
      // row is highlighted but the cursor is past item 0.
      if (GameSession.selectedIndex >= 4 && this.itemList.cursor >= 4 && this.itemList.cursor < this.itemList.items.size() - 1) {
         Painter.drawArrow(canvas, 200, 168, 0);
      }

      if (GameSession.selectedIndex == 0 && this.itemList.cursor > 0) {
         Painter.drawArrow(canvas, 200, 48, 1);
      }

   }

   /**
    * drawParty must run before drawCursor, because it sets the member positions that the cursor
    * reads.
    */
   private void drawSellView(Canvas canvas) {
      this.drawParty(canvas);
      this.drawCursor(canvas);
   }

   /**
    * Places each member at x 110 and y 80 + index * 20 on a filled, bordered panel, then draws
    * them. These positions are what drawCursor points at.
    */
   private void drawParty(Canvas canvas) {
      canvas.setColor(-12423227);
      canvas.fillRect(90, 70, 65, 100);
      Painter.drawBorder(canvas, 90, 70, 65, 100);

      for(int index = 0; index < this.party.size(); ++index) {
         Actor member = (Actor)this.party.elementAt(index);
         int x = 110;
         int y = 80 + index * 20;
         member.setPosition(x, y);
         ((Actor)this.party.elementAt(index)).drawActor(canvas);
      }

   }

   /**
    * Points 12 pixels left of the selected member's position as set by drawParty in the same
    * frame.
    */
   private void drawCursor(Canvas canvas) {
      Painter.drawCursor(canvas, ((Actor)this.party.elementAt(this.selected)).getPosX() - 12, ((Actor)this.party.elementAt(this.selected)).getPosY());
   }

   /**
    * Draws the frame and itemList. For equipment lists with entries, GameMenu.markEquipped adds
    * its overlay for the selected member. The price column is skipped for repair, which builds
    * none of its own.
    */
   private void drawBagView(Canvas canvas) {
      this.drawItemList(canvas, 2, 35, 40);
      this.itemList.paint(canvas);
      if (this.itemKind == 1 && this.itemList.entries.length != 0) {
         GameMenu.markEquipped(canvas, this.itemList, this.selected, this.itemList.entries.length, 0);
      }

      if (this.category != 3) {
         this.priceList.paint(canvas);
      }

   }

   /**
    * Same member picker as drawSellView; it is also drawn behind the empty-bag messages.
    */
   private void drawRepairView(Canvas canvas) {
      this.drawParty(canvas);
      this.drawCursor(canvas);
   }

   /**
    * itemList is painted again after drawBagView, so the list ends up drawn over anything
    * drawBagView added.
    */
   private void drawEquipPanel(Canvas canvas) {
      this.drawBagView(canvas);
      this.itemList.paint(canvas);
   }

   /**
    * Painter receives the same party list for its own drawing.
    */
   public final void setParty(Vector party) {
      this.party = party;
      Painter.setPartyList(party);
   }

   public final void setEquipBag(EquipBank equipBank) {
      this.equipBank = equipBank;
   }

   public final void setPropBag(RecordBank propBank) {
      this.propBank = propBank;
   }

   // Repair cost grows as durability drops.
   private static int calcRepairCost(int member, int equipId, int slot) {
      // Reads the item's price column and the slot's current durability; slot must be a valid
      // index in the member's equipment array.
      String basePriceText = Database.lookup("/allEquip.db", String.valueOf(equipId), 18);
      int basePrice = Integer.parseInt(basePriceText);
      int durability = EquipBank.getItems(member)[slot].getDurability();
      int maxDurability = EquipBank.getItems(member)[slot].getMaxDurability();
      int cost;
      // Example with base 100 and max 30, bands at 20 and 10: durability 30 costs 0, 25 costs 10,
      // 15 costs 30, 5 costs 60, and 0 costs 80. The bands are the same as the sale price bands in
      // render state 4.
      if (durability == maxDurability) {
         cost = 0;
      } else if (durability > maxDurability / 3 * 2 && durability < maxDurability) {
         cost = basePrice / 10;
      } else if (durability > maxDurability / 3 && durability <= maxDurability / 3 * 2) {
         cost = basePrice * 3 / 10;
      } else if (durability > 0 && durability <= maxDurability / 3) {
         cost = basePrice * 6 / 10;
      } else {
         cost = basePrice * 8 / 10;
      }

      return cost;
   }

   /**
    * Callback from the GameSession lists, keyed by the mode each list was given. 20 moves from
    * stock to member choice, 21 sets price, 22 and 24 open the confirm menu for selling and
    * repairing, and 23 reads the confirm choice.
    */
   public final void onMenuEvent(int event, String value) {
      switch(event) {
      case 20:
         this.state = 1;
         break;
      case 21:
         // Drops the last character before parsing, so a value of "120G" gives 120.
         this.price = Integer.parseInt(value.substring(0, value.length() - 1));
         break;
      case 22:
         this.state = 2;
         this.buildConfirmMenu();
         break;
      case 23:
         // State 3 is set first as the default. The confirm choice (确定) moves on to state 4 for
         // the sale or repair, and cancel (取消) returns to the list with its cursor reset.
         this.state = 3;
         if (value.equals("确定")) {
            this.state = 4;
         } else if (value.equals("取消")) {
            GameSession.cursorIndex = 0;
            this.state = 1;
         }
         break;
      case 24:
         // Remembered so that render state 2 shows the repair cost and not the plain prompt.
         this.pendingAction = event;
         this.state = 2;
         this.buildConfirmMenu();
      }

   }
}

/*
 * Drives the battle command menu for the acting character: a five-item command wheel, a skill
 * list, an item list, a character picker and a small shop. The int field state selects the branch
 * that both draw and update run. onMenuEvent receives choices from the GameSession lists this
 * object hosts, told apart by the mode number each list was given, and it changes state
 * accordingly. Cursor and layout data are split between this object and GameSession's static
 * fields, so the skill and item branches set those statics before filling a new list. draw also
 * records the member index that the skill choice later loads.
 */
package battle;

import app.bank.Database;
import app.game.MapScene;
import app.game.ShopScreen;
import app.game.StoryGame;
import session.GameSession;
import java.util.Vector;
import ui.MenuItem;
import ui.NavigableItem;
import ui.Screen;

public final class MainMenu implements Screen{
	
	/**
	 * Fight scene whose actors, battle controller and action field are read and written here; it
	 * must be set through setOwner before any state other than 0 is updated or onMenuEvent runs.
	 */
	private FightScene owner;
	private KGame.Image fightBackImage;
	/**
	 * Branch selector: 0 command wheel, 2 skill list, 4 item list, 7 character picker, 8 shop;
	 * onMenuEvent also sets 1 and 6, for which neither draw nor update has a branch.
	 */
	public int state; 
	/**
	 * Member index from the latest draw call; the 技 choice loads this member's skills.
	 */
	private int groupIndex;
	/**
	 * Active list; each command choice replaces it, and initMenus rebuilds it as the wheel.
	 */
	GameSession menuList;
	private KGame.Image upImage;
	private KGame.Image downImage;
	private KGame.Image leftImage;
	private KGame.Image rightImage;
	private KGame.Sprite jiuSprite;
	/**
	 * Shop price column, painted beside menuList by drawFrame and set to null when the shop is
	 * left.
	 */
	private GameSession subMenuList;
	/**
	 * Confirm popup in the shop, built with mode 54.
	 */
	private GameSession detailList;
	private int listX=100;
	/**
	 * Record id of the highlighted item, used as the /allProp.db key for its description; 0 hides
	 * the description.
	 */
	public static int selectedItemId;
	/**
	 * cursorRow and cursorCol place the picker cursor in a two-row grid; cursorMode mirrors the
	 * column and fixes which indices it may hold (0–1 or 2–3).
	 */
	private int cursorRow;
	private int cursorCol;
	private int cursorMode;
	/**
	 * Origin of the two-column name grid; it must be set before drawItems or drawPropList.
	 */
	private int listLeft;
	private int listTop;
	/**
	 * Shop step: 0 browsing, 1 confirm popup, 2 choice made, 3 applying the purchase or showing
	 * the failure.
	 */
	private int subState;
	/**
	 * When true, applyProp only records the target type in useTarget instead of switching state.
	 */
	public boolean useConfirmed;
	/**
	 * Column 6 of the bought item: 0 goes through battle.useItem after a character pick, 1 goes
	 * through battle.applyItem.
	 */
	private int useTarget;
	private static int detailX= 94;
	private static int detailY = 90;
	/**
	 * 3 marks a purchase refused for lack of gold, so shop step 3 shows a message instead of
	 * applying the item.
	 */
	private int pendingKey;
	/**
	 * Shop step 3 is drawn every frame, so this flag keeps the price from being subtracted more
	 * than once.
	 */
	private boolean priceDeducted;
	public String selectedName;
	public int selectedProp;
	private String inputText;
	/**
	 * Price parsed from the label chosen in the mode-53 list.
	 */
	private int requiredCount;
	/**
	 * Index into owner.actors of the picked character, from 0 to 3.
	 */
	public int selectedIndex;
	private int[] shopItemIds;
	/**
	 * Where the picker's back input returns: 1 to state 2, 2 to state 4.
	 */
	public int targetState;

	/**
	 * Loads the images and builds the wheel, so state 0 can be drawn at once; owner stays null
	 * until setOwner.
	 */
	public MainMenu(){           
		this.fightBackImage = KGame.Resources.loadImage("/picture/fightBack.png");
		this.upImage = KGame.Resources.loadImage("/picture/up.png");
		this.downImage = KGame.Resources.loadImage("/picture/down.png");
		this.leftImage = KGame.Resources.loadImage("/picture/left.png");
		this.rightImage = KGame.Resources.loadImage("/picture/right.png");
		this.jiuSprite = app.game.SpriteData.load("/picture/jiu.sprite", "/picture/jiu.png");
		this.initMenus();
}

	
	public final void setOwner(final FightScene scene) {  
		this.owner = scene;
	}
	
	public final void setState(final int n) {
		this.state = n;
	}

	public final void draw(final KGame.Canvas canvas,final int member) {  
		this.groupIndex = member;
		switch (this.state) {                        
		case 0: { 
			// The wheel items' highlightFrame values (1, 3, 5, 7, 10) arrive here through
			// GameSession.currentFrame. Frame 10, the 魂 item, shows sprite frame 1 and the
			// quantity when sharedAmmoMax is nonzero; any other frame shows sprite frame 2.
			if (GameSession.currentFrame == 10) {
				if (Actor.sharedAmmoMax != 0) {
				this.jiuSprite.setFrame(1);
				this.jiuSprite.nextFrame();
				this.jiuSprite.draw(canvas,120,294);
				canvas.setColor(0xFFFFFFFF);
				canvas.drawString("数量：" +Actor.sharedAmmoMax, 5,StoryGame.screenHeight - 65,0);
				} 
			}else {
				this.jiuSprite.setFrame(2);
				this.jiuSprite.nextFrame();
				this.jiuSprite.draw(canvas,120, 294);
			}
			canvas.drawImage(this.fightBackImage, 90, 255, 20);
			// Frames 1, 3, 5 and 7 draw the up, left, down and right highlight images over the
			// back image; frame 10 with no quantity draws sprite frame 0.
			if (GameSession.currentFrame == 1) {
				canvas.drawImage(this.upImage, 108, 255, 20);
			}else if(GameSession.currentFrame == 3) {
				canvas.drawImage(this.leftImage, 90, 272, 20);
			}else if(GameSession.currentFrame == 5) {
				canvas.drawImage(this.downImage, 108, 294, 20);
			}else if(GameSession.currentFrame == 7) {
				canvas.drawImage(this.rightImage, 130, 273, 20);
			}else if (GameSession.currentFrame == 10 && Actor.sharedAmmoMax == 0) {
				this.jiuSprite.setFrame(0);
				this.jiuSprite.nextFrame();
				this.jiuSprite.draw(canvas, 120, 294);
			}
			return;
		}           
		case 2: { 
			canvas.setColor(0xFFFFFFFF);
			this.menuList.paint(canvas);
			canvas.setColor(255, 255, 255);
				final PlayerStats[] skills;
				// A skill whose getSkillId() is 48 is drawn as the escape skill with a text cost instead
				// of stats.
				if ((skills = SkillBattleController.getSkills(member))[GameSession.cursorIndex].getSkillId() != 48) {
					final int uses = skills[GameSession.cursorIndex].getUses();
					final int level = skills[GameSession.cursorIndex].getLevel();
					final int mpCost = skills[GameSession.cursorIndex].getMpCost();
					canvas.drawString("等级:" + level, this.listX,260,0);
					int val = uses;
					// From level 5 on, proficiency is shown as 0.
					if (skills[GameSession.cursorIndex].getLevel() >= 5) {
						val = 0;
					}
					canvas.drawString("熟练度:" + val, this.listX,260 + StoryGame.fontHeight,0);
					canvas.drawString("消耗MP:" + mpCost, this.listX,260 + (StoryGame.fontHeight << 1),0);
				}else {
					canvas.drawString("逃跑技能", this.listX,260,0);
					Painter.drawText(canvas, "消耗MP:人物当前级别MP10%", 140, this.listX,260 + StoryGame.fontHeight);
				}
			return;
		}         
		case 4: { 
			// With no items, a message is shown until Painter.waitTimer reports done, and then the
			// wheel is rebuilt.
			if (this.menuList.items.size() > 0) {
				this.menuList.paint(canvas);
				if (selectedItemId != 0) {
					Painter.drawText(canvas,Database.lookup("/allProp.db", String.valueOf(selectedItemId), 8),150, this.listX,260);
				}
			}else {
				Painter.waitTimer.reset();
				Painter.waitTimer.setDelay(4);
				if (!Painter.waitTimer.isDone()) {
				Painter.showMessage(canvas, ((Actor)this.owner.actors.elementAt(Painter.memberIndex)).getTitle() + "身上暂时没有任何物品！");
				}else {
				this.initMenus();
				this.state = 0;
				}
			}
			return;
		}                  
		case 7: {
			// The picker lists hero names at (70,260), with the cursor grid anchored at (59,262).
			this.listLeft = 70;
			this.listTop = 260;
			this.drawAt(canvas, 59, 262);
			this.drawPropList(canvas);
			return;
		}
		case 8:{
			Painter.drawBackground(canvas, KGame.Input.getScreenWidth(), KGame.Input.getScreenHeight() - 66);
			switch (this.subState) {
				case 0:{
					// Step 0 shows the description of GameSession.currentItemId over the shop
					// grid.
					Painter.showMessage(canvas,Database.lookup("/allProp.db", String.valueOf(GameSession.currentItemId), 8));
					this.drawFrame(canvas);
				}
				break;
				case 1:{
					this.drawFrame(canvas);
					canvas.setColor(0xFF426FC5);
					canvas.fillRect(detailX, detailY, 55, 40);
					// Each popup option is 20 px high, so cursorIndex 1 puts the cursor at detailY
					// + 22.
					Painter.drawCursor(canvas, detailX, detailY + 2 + GameSession.cursorIndex * 20);
					Painter.drawBorder(canvas, detailX, detailY, 55, 40);
					this.detailList.paint(canvas);
				}
				break;
				case 2:{
					this.drawFrame(canvas);
					// Only a label ending in 确定 proceeds; gold is compared with the parsed price
					// on each frame.
					if (this.inputText.endsWith("确定")) {
						if (Actor.getTotalGold() >= this.requiredCount) {
							this.useConfirmed = true;
							// With useConfirmed set, applyProp only stores the item's target type
							// in useTarget.
							this.applyProp(GameSession.itemId);
							// Target type 0 overlays a 120x60 box listing the actors so that a
							// character can be chosen.
							if (this.useTarget == 0) {
							Painter.showMessage(canvas, "选择物品使用的人物");
							this.listLeft = 85;
							this.listTop = 110;
							canvas.setColor(0xFF426FC5);
							canvas.fillRect(65, 100, 120, 60);
							Painter.drawBorder(canvas, 65, 100, 120, 60);
							this.drawAt(canvas, 70, 112);
							this.drawItems(canvas);
	
							}else{
							this.subState = 3;
							}
						}else {
							// Not enough gold: step 3 then shows the failure message.
							this.pendingKey = 3;
							this.subState = 3;
						}
					}
				}
				break;
				case 3:{
					this.drawFrame(canvas);
					// The chosen item is applied every frame in this step; only the gold
					// subtraction is guarded.
					if (this.pendingKey != 3) {
					switch (this.useTarget) {
					case 0:{
						this.owner.battle.useItem(canvas, GameSession.itemId);
					}
					break;
					case 1:{
						this.owner.battle.applyItem(canvas, GameSession.itemId);
					}
					}

					if (!this.priceDeducted) {
					Actor.addGoldSum(-this.requiredCount);
					this.priceDeducted = true;
					}
					}else {
					// The failure shows message 60 until the timer is done; then the shop returns
					// to step 0 with the popup cursor reset.
					Painter.waitTimer.reset();
					Painter.waitTimer.setDelay(4);
					if (!Painter.waitTimer.isDone()) {
						Painter.messageId = 60;
						Painter.showMessage(canvas, null,0);
						return;
					}else{
					this.subState = 0;
					this.pendingKey = 0;
					GameSession.cursorIndex = 0;
					}
					}
				}
				break;
			}
		}
		break; 
	  }
	}


/**
 * Builds the command wheel and resets GameSession.currentFrame to its first item.
 */
public final void initMenus() {
	this.menuList = new GameSession();
	final GameSession list = this.menuList;
	final NavigableItem menuItem;
	(menuItem = new NavigableItem()).setOwner(list);
	menuItem.label = "攻";
	menuItem.highlightFrame = 1;
	list.addItem(menuItem);
	final NavigableItem menuItem2;
	(menuItem2 = new NavigableItem()).setOwner(list);
	menuItem2.label = "技";
	menuItem2.highlightFrame = 3;
	list.addItem(menuItem2);
	final NavigableItem menuItem3;
	(menuItem3 = new NavigableItem()).setFrameSize(13, 13);
	menuItem3.setOwner(list);
	menuItem3.label = "商";
	menuItem3.highlightFrame = 5;
	list.addItem(menuItem3);
	final NavigableItem menuItem4;
	(menuItem4 = new NavigableItem()).setOwner(list);
	menuItem4.label = "物";
	menuItem4.highlightFrame = 7;
	list.addItem(menuItem4);
	final NavigableItem menuItem5;
	(menuItem5 = new NavigableItem()).setOwner(list);
	menuItem5.label = "魂";
	menuItem5.highlightFrame = 10;
	list.addItem(menuItem5);
	// Neighbors are linked only after all five items exist, because each call refers to items
	// created later.
	menuItem5.setNeighbors(menuItem, menuItem3, menuItem2, menuItem4);
	menuItem.setNeighbors(menuItem3, menuItem5, menuItem2, menuItem4);
	menuItem2.setNeighbors(menuItem, menuItem3, menuItem4, menuItem5);
	menuItem3.setNeighbors(menuItem5, menuItem, menuItem2, menuItem4);
	menuItem4.setNeighbors(menuItem, menuItem3, menuItem5, menuItem2);
	list.layout();
	// Starts on 攻, whose frame 1 selects the up highlight in draw.
	GameSession.currentFrame = ((NavigableItem)this.menuList.items.elementAt(0)).highlightFrame;
	// Mode 49 sends wheel choices to the first branch of onMenuEvent.
	this.menuList.mode = 49;
	this.menuList.setHost(this);
	}   


  /**
   * Cells are 60 px wide and 20 px high; column 1, row 1 draws the cursor at (x+60, y+20).
   */
  private void drawAt(final KGame.Canvas canvas, final int x, final int y) {
    Painter.drawCursor(canvas, x + this.cursorCol * 60, y + this.cursorRow * 20);
  }
  
  /**
   * Lays out actors two per column: indices 0 and 1 go at x offset 0 and rows 0 and 20, and
   * indices 2 and 3 at offset 60.
   */
  private void drawItems(final KGame.Canvas canvas) {
    int n = 0;
    final int listLeft = this.listLeft;
    final int listTop = this.listTop;
    int n2 = 0;
    for (int i = 0; i < this.owner.actors.size(); ++i) {
      ((Actor)this.owner.actors.elementAt(i)).setPosition(listLeft + n2, listTop + n * 20);
      ((Actor)this.owner.actors.elementAt(i)).drawActor(canvas);
      if (++n > 1) {
        n = 0;
        n2 += 60;
      }
    }
  }
  
  /**
   * Same grid as drawItems, but it draws titles from StoryGame.heroes while counting owner.actors,
   * so heroes must hold at least that many entries.
   */
  private void drawPropList(final KGame.Canvas canvas) {
    int n = 0;
    final int listLeft = this.listLeft;
    final int listTop = this.listTop;
    int n2 = 0;
    for (int i = 0; i < this.owner.actors.size(); ++i) {
      Painter.drawText(canvas, ((Actor)StoryGame.heroes.elementAt(i)).getTitle(), 200, listLeft + n2, listTop + n * 20);
      if (++n > 1) {
        n = 0;
        n2 += 60;
      }
    }
  }
  
  /**
   * Draws five shop rows 30 px apart, starting at y 40, and highlights the row at
   * GameSession.selectedIndex.
   */
  private void drawFrame(final KGame.Canvas canvas) {
    for (int i = 0; i < 5; ++i) {
      Painter.drawSlot(canvas, 35, 40 + i * 30);
      Painter.drawSlot(canvas, 122, 40 + i * 30);
      Painter.drawBorder(canvas, 34, 39 + i * 30, 176, 22);
    }
    Painter.drawHighlight(canvas, 2, 35, 40 + GameSession.selectedIndex * 30);
    this.menuList.paint(canvas);
    this.subMenuList.paint(canvas);
    Painter.panel.draw(canvas, 125, 215, 85, 20);
    Painter.drawCoin(canvas, 185,  195);
    Painter.drawString(canvas, Painter.font, String.valueOf(Actor.getTotalGold()),130, 220, 7, 10);
    // A down arrow appears when the highlight is on the last row and the list cursor is not on the
    // last item; an up arrow appears when the highlight is on the top row and items are scrolled
    // above it.
    if (GameSession.selectedIndex >= 4 && this.menuList.cursor >= 4 && this.menuList.cursor < this.menuList.items.size() - 1) {
      Painter.drawArrow(canvas, 200, 168, 0);
    }
    if (GameSession.selectedIndex == 0 && this.menuList.cursor > 0) {
      Painter.drawArrow(canvas, 200, 48, 1);
    }
    canvas.resetClip();
  }
  
  /**
   * Places actors in a row at the top of the screen, 50 px apart: the third goes at x 120.
   */
  public final void layoutItems() {
    for (int i = 0; i < this.owner.actors.size(); ++i) {
      ((Actor)this.owner.actors.elementAt(i)).setPosition(20 + i * 50, 2);
    }
  }
  
  public final void update() {
    switch (this.state) {
      case 0: {
        this.menuList.update();
        break;
      }
      
      case 2: {
        this.menuList.update();
        // skill list of the acting character
        Vector vector = new Vector();
        // The skill vector is chosen by Painter.memberIndex, while draw reads skills through its
        // member argument.
        switch (Painter.memberIndex) {
          case 0:
            vector = SkillBattleController.skills0;
            break;
          case 1:
            vector = SkillBattleController.skills1;
            break;
          case 2:
            vector = SkillBattleController.skills2;
            break;
          case 3:
            vector = SkillBattleController.skills3;
            break;
        }
        // owner.action follows the highlighted skill on every frame, so it holds the last
        // highlighted skill when a choice is made.
        this.owner.action = ((PlayerStats)vector.elementAt(GameSession.cursorIndex)).getSkillId();
        if (KGame.Input.isPressed(524288)) {
          this.initMenus();
          this.state = 0;
          break;
        }
        break;
      }
      
      case 4: {
        this.menuList.update();
        if (KGame.Input.isPressed(524288)) {
          this.initMenus();
          this.state = 0;
          selectedItemId = 0;
          break;
        }
        break;
      }
      
      // Input 524288 leaves the picker for the list named by targetState and resets the picker
      // cursor.
      case 7: {
        if (KGame.Input.isPressed(524288)) {
          switch (this.targetState) {
            case 1:{
              this.state = 2;
            }
            break;
            case 2:{
              this.state = 4;
            }
            break;
          }
          this.owner.battle.finished = false;        
          this.selectedIndex = 0;
          this.cursorRow = 0;
          this.cursorMode = 0;
        }
        this.moveCursor();
        // Inputs 131072 or 64 set FightScene.state to 3, leaving selectedIndex as the picked
        // character.
        if (KGame.Input.isPressed(131072) || KGame.Input.isPressed(64)) {
          FightScene.state = 3;
        }
      }
      break;
      case 8:{
        switch (this.subState) {
          case 0:{
            this.menuList.update();
            this.subMenuList.update();
			// Input 524288 leaves the shop: the shop lists are dropped, the wheel is rebuilt and
			// the actors are laid out again.
			if (KGame.Input.isPressed(524288)) {
			this.subMenuList = null;
			this.detailList = null;
			this.state = 0;
			this.initMenus();
			this.layoutItems();
			return;
			}
          }
          break;
          case 1:{
            this.detailList.update();
            return;
		  }
          case 2:{
            // Cancel goes back to browsing; confirming with enough gold lets the character
            // overlay's cursor move until an input moves on to step 3 or back to step 0.
            if (this.inputText.equals("取消")) {
			this.subState = 0;
		  }else if (this.inputText.equals("确定")) {
			if (Actor.getTotalGold() >= this.requiredCount) {
				this.moveCursor();
				if (!KGame.Input.isPressed(131072)) {
					if(!KGame.Input.isPressed(64)) {
					if (KGame.Input.isPressed(524288)) {
						this.subState = 0;
					}
					}else {
					this.subState = 3;
					}
					}else {
					this.subState = 3;
				}
			}
		  }

		  }
        }
      }
      break;
    }
  }
  
  // Moves the two-column character cursor with the direction keys.
  private void moveCursor() {
	// Inputs 8192/8 move up a row, 16384/512 move down, 32768/32 go to column 0, and 65536/128 go
	// to column 1.
	if (!KGame.Input.isPressed(8192) && !KGame.Input.isPressed(8)) {
		if (!KGame.Input.isPressed(16384) &&!KGame.Input.isPressed(512)) {
			if (KGame.Input.isPressed(32768) || KGame.Input.isPressed(32)) {
			this.cursorMode = 0;
			this.cursorCol = 0;
			// In column 0 the index equals the row.
			switch (this.cursorRow) {
			case 0 :{
				this.cursorRow = 0;
				this.selectedIndex = 0;
			}
			break;
			case 1:{
				this.cursorRow = 1;
				this.selectedIndex = 1;
			}
			break;
			}
			return;
			} else if (!KGame.Input.isPressed(65536) && !KGame.Input.isPressed(128) || this.owner.actors.size()<=2) {
				return;
			} else {
			this.cursorCol = 1;
			this.cursorMode = 1;
			switch(this.cursorRow) {
			case 0:{
				this.cursorRow = 0;
				this.selectedIndex = 2;
			}
			break;
			case 1:{
				// Row 1 of column 1 (index 3) exists only with four actors; with three, the cursor
				// falls back to index 2.
				if (this.owner.actors.size()>3) {
				this.cursorRow = 1;
				this.selectedIndex = 3;
				}else {
				this.cursorRow = 0;
				this.selectedIndex = 2;
				}
			}
			}
			return;
			}
		}
		// Moving down clamps by column. With three actors, index 2 in column 1 becomes 3, its row
		// is reset to 0, and the final clamp brings the index back to 2.
		++this.selectedIndex;
		++this.cursorRow;
		switch(this.cursorMode) {
		case 0 :{
			if (this.owner.actors.size()<3) {
				if (this.selectedIndex > this.owner.actors.size()-1) {
				this.selectedIndex = this.owner.actors.size()-1;
				}
			}else {
				if (this.selectedIndex > 1) {
				this.selectedIndex = 1;
				}
			}
			if (this.owner.actors.size()>=2) {
				if (this.cursorRow > 1) {
				this.cursorRow = 1;
				}
			}else {
				this.cursorRow = 0;
			}
		}
		break;
		case 1 :{
			if (this.owner.actors.size()>3) {
				if (this.selectedIndex > this.owner.actors.size()-1) {
				this.selectedIndex = this.owner.actors.size()-1;
				if (this.cursorRow > 1) {
				this.cursorRow = 1;
				}
				}
			}else {
				this.cursorRow = 0;
			}
		}
		break;
		}
		if (this.selectedIndex > this.owner.actors.size()-1) {
		this.selectedIndex = this.owner.actors.size()-1;
		}
	}else {
		// Moving up floors the index at the column's first entry (0 or 2) and the row at 0.
		--this.selectedIndex;
		switch(this.cursorMode) {
      		case 0:{
      			if (this.selectedIndex < 0) {
      				this.selectedIndex = 0;
      			}
      		}
      		break;
      		case 1:{
      			if (this.selectedIndex < 2) {
      				this.selectedIndex = 2;
      			}
      		}
      		break;
      	}
		--this.cursorRow;
      	if (this.cursorRow < 0) {
      		this.cursorRow = 0;
      	}
	}
  }

/**
 * Handles selections; `mode` is the mode of the list that chose, from 49 to 54 as set in this
 * class, and `label` the chosen item's label.
 */
public final void onMenuEvent(final int mode, final String label) {
    // Each case matches a mode set in this class: 49 wheel, 50 skills, 51 items, 52 shop items, 53
    // prices, 54 confirm popup.
    switch (mode) {
      case 49: {
        // The escaped labels match the wheel labels set in initMenus.
        if (label.equals("\u653b")) {
        	owner.battle.phase = 0;
        	FightScene.state = 3;
        	// The attack target type comes from column 15 of the member's equipment in
        	// /allEquip.db; with no equipment (id 0) it counts as -1 and gives type 0. Any value
        	// other than -1, 0 or 1 leaves targetType unchanged.
        	final int equipId = EquipBank.findIdByCode(Painter.memberIndex, 1);
        	int convert;
			if (equipId == 0) {
			convert = -1;
			}else {
        	convert = Integer.parseInt(Database.lookup("/allEquip.db", String.valueOf(equipId), 15));
			}
				switch (convert) {
        		case -1:{
        			owner.battle.targetType = 0;
        		}
        		break;
        		case 0:{
        			owner.battle.targetType = 0;
        		}
        		break;
        		case 1:{
        			owner.battle.targetType = 1;
        		}
				}
        	this.state = 1;
        }else if (label.equals("\u6280")) {
        	this.state = 2;
        	this.menuList = new GameSession();
			// The skill list reads its layout from these statics: 3 visible rows at (10,260).
			GameSession.scrollOffset = 0;
			GameSession.cursorIndex = 0;
			GameSession.itemId = 0;
			GameSession.visibleRows = 3;
			GameSession.posX = 10;
			GameSession.posY = 260;
			GameSession.rowHeight = StoryGame.fontHeight;
			// Uses the member index recorded by the latest draw.
			this.menuList.loadSkills(this.groupIndex);
			final GameSession list = this.menuList;
			if (list.items.size() > 0) {
				final MenuItem menuItem = (MenuItem)list.items.elementAt(0);
				this.selectedName = ((NavigableItem) menuItem).label;
			}
			this.menuList.mode = 50;
				this.menuList.setHost(this);
				return;
        }else if (label.equals("\u7269")) {
        	this.state = 4;
        	this.menuList = new GameSession();
			GameSession.visibleRows = 3;
			GameSession.posX = 10;
			GameSession.posY = 260;
			GameSession.rowHeight = StoryGame.fontHeight;
			selectedItemId = 0;
				GameSession.scrollOffset = 0;
				GameSession.currentItemId = 0;
				final GameSession list = this.menuList;
				// The item list is filled by hand from RecordBank rather than through a loader,
				// with each row placed one font height apart.
				final int member = Painter.memberIndex;
				list.names = RecordBank.getNames(member);
				list.itemCount = list.names.length;
				list.pageSize = GameSession.visibleRows;
				list.originX = GameSession.posX;
				list.originY = GameSession.posY;
				list.rowSpacing = GameSession.rowHeight;
				for (int i = 0; i < list.names.length; ++i) {
					final MenuItem menuItem;
					(menuItem = new NavigableItem()).setOwner(list);
					menuItem.label = list.names[i];
					// Each item's index holds the record's getId() value, which later serves as
					// the /allProp.db key through selectedItemId.
					menuItem.index = RecordBank.getRecords(member)[i].getId();
					menuItem.setPosition(list.originX, list.originY + i * GameSession.rowHeight);
					list.addItem(menuItem);
				}
				list.layout();
				list.prepareItems();
				if (list.items.size() > 0) {
					selectedItemId = ((MenuItem)list.items.elementAt(0)).index;
				}
				this.menuList.mode = 51;
					this.menuList.setHost(this);
					return;
        }else if (label.equals("\u5546")) {
        	// Opening the shop clears the purchase flags and the picker cursor.
        	this.priceDeducted = false;
        	this.pendingKey = 0;
        	this.state = 8;
        	this.subState = 0;
        	this.cursorRow = 0;
        	this.cursorCol = 0;
        	this.selectedIndex = 0;
        	this.cursorMode = 0;
        	// Offers the ids 18 to 28, eleven in all.
        	this.shopItemIds = new int[11];
			for (int i = 0; i < this.shopItemIds.length; ++i) {
				this.shopItemIds[i] = i + 18;
			}
			GameSession.selectedIndex = 0;
				this.menuList = new GameSession();
				GameSession.currentItemId = 0;
				this.menuList.loadItems(2, this.shopItemIds);
				this.menuList.mode = 52;
				this.menuList.setHost(this);
				// elementAt(0) requires loadItems to have produced at least one item.
				GameSession.currentItemId = ((NavigableItem)this.menuList.items.elementAt(0)).index;
				this.subMenuList = new GameSession();
				this.subMenuList.loadPrices(2, this.shopItemIds);
				this.subMenuList.mode = 53;
				this.subMenuList.setHost(this);
				GameSession.scrollOffset = 0;
				return;
        }else if (label.equals("\u9b42")) {
        	// With no quantity left, it pauses the story and opens the shop screen with purchase
        	// kind 9; otherwise it acts with action 49 and target type 1.
        	if (Actor.sharedAmmoMax == 0) {
        		ShopScreen.purchaseKind = 9;
    			StoryGame.paused = true;
    			StoryGame.shopScreen.state = 1;
    			StoryGame.shopScreen.navigate("main", false);
    			KGame.Input.setState(14);
        	}else {
        		this.owner.action = 49;
        		this.owner.battle.targetType = 1;
        		this.state = 2;
        		FightScene.state = 3;
        	}
        }
        return;
      }
      case 50: {
    	  this.selectedName = label;
    		// Skill 48 is the escape skill, which moves to state 6.
    		if (this.owner.action == 48) {
    			this.state = 6; 
    		}
			this.owner.battle.finished = false;
			this.owner.battle.phase = 0;
			FightScene.state = 3;
			this.cursorRow = 0;
			this.cursorCol = 0;
			this.selectedIndex = 0;
			this.cursorMode = 0;
        break;
      }
      case 51: {
    	  // GameSession.itemId holds the chosen item; useConfirmed decides whether applyProp
    	  // switches state or only records the target.
    	  this.selectedProp = GameSession.itemId;
    	  this.applyProp(this.selectedProp);
        break;
      }
      case 52: {
    	  this.subState = 1;
    	  // Places the popup's text at (109, 94), inside the box drawn at detailX, detailY.
    	  GameSession.posX = detailX + 15;
    	  GameSession.posY = detailY + 4;
    	  this.detailList = new GameSession();
    	  GameSession.cursorIndex = 0;
    	  this.detailList.initConfirm();
    	  this.detailList.mode = 54;
    	  this.detailList.setHost(this);
        break;
      }
      case 53: {
    	  // Removes one trailing character: "150" followed by any single character gives 150. An
    	  // empty or non-numeric label makes the parse throw.
    	  this.requiredCount = Integer.parseInt(label.substring(0, label.length() - 1));
        break;
      }
      case 54: {
    	  this.inputText = label;
    	  this.cursorRow = 0;
    	  // The chosen popup label is checked in step 2 by both draw and update.
    	  this.subState  = 2;
      }
    }
  }
  
  private void applyProp(final int id) {
    // Id 29 does nothing in either path.
    if (id == 29) {
      return;
    }
    final String category = Database.lookup("/allProp.db", String.valueOf(id), 5);
    final String targetType = Database.lookup("/allProp.db", String.valueOf(id),6);
    if (!this.useConfirmed) {
      // Category below 2 uses target type: 0 opens the picker returning to the item list, 1 hands
      // over to the fight, 2 marks a pending action. Other types and categories set
      // FightScene.propUsed to 1.
      if (Integer.parseInt(category) < 2) {
          if (Integer.parseInt(targetType) == 0) {
        	  this.cursorRow = 0;
        	  this.selectedIndex = 0;
        	  this.cursorCol = 0;
        	  this.cursorMode = 0;
        	  this.state = 7;
        	  this.targetState = 2;
          }else if (Integer.parseInt(targetType) == 1) {
        	  FightScene.state = 3;
          }else if (Integer.parseInt(targetType) == 2) {
        	  this.state = 1;
        	  BattleController.markPending = true;
        	  this.owner.battle.phase = 0;
        	  FightScene.state = 3;
          }else {
        	  FightScene.state = 3;
        	  FightScene.propUsed = 1;
          }
      } else {
        FightScene.state = 3;
        FightScene.propUsed = 1;
      }
    }else {
    	// The shop path: type 0 later asks for a character, and 1 is applied directly.
    	this.useTarget = Integer.parseInt(targetType);
    }
  }
}

/*
 * Runs the bank dialog as one screen: update() reads input and moves between states, and render()
 * draws each state and, in states 2 and 4, also settles the pending money or item move once
 * Painter's wait timer reports done. The show methods build GameSession menus tagged with an event
 * id and hosted by this screen, and onMenuEvent turns the chosen label into the next choice string
 * and state. Money moves between the party gold kept by Actor and savedGold; items and equipment
 * move between a member's RecordBank or EquipBank slots and storedItems or storedEquips, which
 * hold ids as decimal strings. The static mode and GameSession's static selectedIndex,
 * chosenPosition and itemId carry the selection between these calls.
 */
package app.bank;

import KGame.Canvas;
import KGame.Image;
import KGame.Resources;
import KGame.Input;

import app.game.GameMenu;
import app.game.StoryGame;

import battle.Actor;
import battle.Attribute;
import battle.EquipBank;
import battle.Equipment;
import battle.Painter;
import battle.RecordBank;

import session.GameSession;

import ui.NavigableItem;
import ui.OutlineRenderer;
import ui.Screen;

import java.util.Vector;

/**
 * Bank dialog as a state machine. The state field steps from 0 (choice menu) through 1 and 2 to 3
 * (item list) and 4 (result shown and then applied). bankType picks the money flow or the item
 * flow. Screens 35 to 38 report back through onMenuEvent.
 */
public final class BankScreen implements Screen
{
	//current step of the bank dialog
	private int state;

	/**
	 * The active menu; every show method replaces it and release() drops it.
	 */
	private GameSession menu;

	/**
	 * Party members as Actor objects; drawParty stacks them and memberIndex is clamped to this
	 * size.
	 */
	private Vector party;

	/**
	 * Used only to add a taken-out item to a member; the other RecordBank calls here are static.
	 */
	private RecordBank recordBank;

	/**
	 * Used only to give taken-out equipment to a member; the other EquipBank calls here are
	 * static.
	 */
	private EquipBank equipBank;

	//账户总额
	public int savedGold;

	//账户装备栏
	public Vector storedEquips=new Vector();

	//账户item栏
	public Vector storedItems=new Vector();

	//1: money bank, 2: item bank
	public int bankType;

	//1: items, 2: equipment
	private int category;

	/**
	 * Loaded when a money choice arrives as event 35 and drawn by drawMoneyPanel.
	 */
	private Image moneyImage;

	/**
	 * Label of the chosen money button, compared with 存钱, 取钱 and 取消 in update and render.
	 */
	private String moneyChoice;

	/**
	 * Category label; selectCategory maps it to category, and state 4 uses it to pick the message
	 * and result code.
	 */
	private String categoryChoice;

	/**
	 * Store or take label; it decides which half of states 2 to 4 runs.
	 */
	private String actionChoice;

	//1: store, 2: take out
	public static int mode;

	/**
	 * Ids in the current list: the member's slots when storing, the parsed stored vector when
	 * taking out.
	 */
	private int[] itemIds;

	/**
	 * Typed digits of the money amount, never more than six.
	 */
	private StringBuffer input;

	/**
	 * Parsed from input on confirm, so at most 999999.
	 */
	private int amount;

	/**
	 * Outcome picked in render state 2: 1 deposit allowed, 2 deposit refused, 3 withdrawal
	 * allowed, 4 withdrawal refused.
	 */
	private int moneyResult;

	/**
	 * Member being stored from or given to; the cursor keys keep it between 0 and party.size()-1.
	 */
	private int memberIndex;

	/**
	 * List position copied from GameSession.chosenPosition in event 38.
	 */
	private int selectedIndex;

	/**
	 * Id of the picked entry, copied from GameSession.itemId in event 38.
	 */
	private int selectedValue;

	/**
	 * Member's items as taken in event 38, so state 4 can name the entry at selectedIndex.
	 */
	private battle.Attribute[] carriedItems;

	/**
	 * Member's equipment as taken in event 38, read the same way as carriedItems.
	 */
	private battle.Equipment[] carriedEquips;

	/**
	 * Outcome for state 4: 1 item stored, 2 equipment stored, 3 item taken, 4 equipment taken, 5
	 * slot full; set back to 0 once applied.
	 */
	private int transferResult;

	/**
	 * Runs when the player leaves the bank: drops the menu, typed digits and money image and
	 * clears Painter's cache.
	 */
	private void release()
	{
		this.input=null;
		this.menu=null;
		this.moneyImage=null;
		battle.Painter.clearCache();
	}

	public void setParty(Vector party)
	{
		this.party=party;
	}

	/**
	 * Must be set before an item take-out completes, since addToSlot runs on this instance.
	 */
	public void setRecordBank(RecordBank recordBank)
	{
		this.recordBank=recordBank;
	}

	public void setEquipBank(EquipBank equipBank)
	{
		this.equipBank=equipBank;
	}

	/**
	 * Builds the 存钱 button above the 取钱 button, starts an empty digit buffer and puts the static
	 * cursor on the first button.
	 */
	public void showMoneyMenu()
	{
		this.input=new StringBuffer();
		// selectedIndex is static on GameSession, so it is reset before the new menu;
		// drawChoiceBoxes places its highlight from it.
		GameSession.selectedIndex=0;
		this.menu=new GameSession();
		// A new GameSession with no style falls back to Painter's shared menuStyle.
		if(this.menu.style==null)
		{
			this.menu.style=Painter.menuStyle;
		}
		// One renderer serves both buttons, with highlight and shadow taken from the menu style.
		OutlineRenderer renderer=new OutlineRenderer();
		renderer.setHighlightImage(this.menu.style);
		renderer.setShadowImage(this.menu.style);
		NavigableItem deposit=new NavigableItem();
		deposit.setFrameSize(25,13);
		deposit.setOwner(this.menu);
		deposit.label="存钱";
		deposit.setOutline(renderer);
		deposit.setShadowFrame(15);
		deposit.highlightFrame=5;
		// The buttons sit 30 pixels apart, matching the boxes drawChoiceBoxes draws at y 90 and
		// 120.
		deposit.setPosition(110,94);
		this.menu.addItem(deposit);
		NavigableItem withdraw=new NavigableItem();
		withdraw.setFrameSize(25,13);
		withdraw.setOwner(this.menu);
		withdraw.label="取钱";
		withdraw.setOutline(renderer);
		withdraw.setShadowFrame(16);
		withdraw.highlightFrame=6;
		withdraw.setPosition(110,124);
		this.menu.addItem(withdraw);
		// Only the first neighbor slot of each pair is filled in, linking the two buttons to each
		// other; the rest stay null.
		deposit.setNeighbors(null,withdraw,null,null);
		withdraw.setNeighbors(deposit,null,null,null);
		// Runs after both buttons are added so the layout covers the whole menu.
		this.menu.layout();
		// This id is the case in onMenuEvent that handles the choice: 35 money, 36 storage
		// category, 37 store/take, 38 item list.
		this.menu.mode=35;
		this.menu.setHost(this);
	}

	/**
	 * Same two-button layout as showMoneyMenu, with 道具 above 装备; the label reaches onMenuEvent as
	 * event 36.
	 */
	public void showStorageMenu()
	{
		GameSession.selectedIndex=0;
		this.menu=new GameSession();
		if(this.menu.style==null)
		{
			this.menu.style=Painter.menuStyle;
		}
		OutlineRenderer renderer=new OutlineRenderer();
		renderer.setHighlightImage(this.menu.style);
		renderer.setShadowImage(this.menu.style);
		NavigableItem props=new NavigableItem();
		props.setFrameSize(25,13);
		props.setOwner(this.menu);
		props.label="道具";
		props.setOutline(renderer);
		props.setShadowFrame(21);
		props.highlightFrame=23;
		props.setPosition(110,94);
		this.menu.addItem(props);
		NavigableItem equips=new NavigableItem();
		equips.setFrameSize(25,13);
		equips.setOwner(this.menu);
		equips.label="装备";
		equips.setOutline(renderer);
		equips.setShadowFrame(20);
		equips.highlightFrame=22;
		equips.setPosition(110,124);
		this.menu.addItem(equips);
		props.setNeighbors(null,equips,null,null);
		equips.setNeighbors(props,null,null,null);
		this.menu.layout();
		this.menu.mode=36;
		this.menu.setHost(this);
	}

	/**
	 * Third two-button menu, 存放 above 取出, with event id 37; also rebuilt when backing out of state
	 * 2.
	 */
	private void showTransferMenu()
	{
		GameSession.selectedIndex=0;
		this.menu=new GameSession();
		if(this.menu.style==null)
		{
			this.menu.style=Painter.menuStyle;
		}
		OutlineRenderer renderer=new OutlineRenderer();
		renderer.setHighlightImage(this.menu.style);
		renderer.setShadowImage(this.menu.style);
		NavigableItem put=new NavigableItem();
		put.setFrameSize(25,13);
		put.setOwner(this.menu);
		put.label="存放";
		put.setOutline(renderer);
		put.setShadowFrame(11);
		put.highlightFrame=1;
		put.setPosition(110,94);
		this.menu.addItem(put);
		NavigableItem takeOut=new NavigableItem();
		takeOut.setFrameSize(25,13);
		takeOut.setOwner(this.menu);
		takeOut.label="取出";
		takeOut.setOutline(renderer);
		takeOut.setShadowFrame(12);
		takeOut.highlightFrame=2;
		takeOut.setPosition(110,124);
		this.menu.addItem(takeOut);
		put.setNeighbors(null,takeOut,null,null);
		takeOut.setNeighbors(put,null,null,null);
		this.menu.layout();
		this.menu.mode=37;
		this.menu.setHost(this);
	}

	/**
	 * Fills itemIds and builds the list menu with event id 38. With mode 1 the ids come from the
	 * member's RecordBank or EquipBank slots; with mode 2 they are parsed from the stored vector
	 * of the current category, so storedItems holding "12" and "7" yields itemIds {12, 7}.
	 */
	private void showItemList()
	{
		GameSession.selectedIndex=0;
		if(BankScreen.mode==1)
		{
			switch(this.category)
			{
				case 1:
					this.itemIds=RecordBank.getIds(this.memberIndex);
					break;
				case 2:
					this.itemIds=EquipBank.getItemIds(this.memberIndex);
					break;
			}
		}
		else if(BankScreen.mode==2)
		{
			//stored entries are kept as decimal strings
			Vector stored=new Vector();
			// If category is neither 1 nor 2, the empty vector stays and the list comes out empty.
			switch(this.category)
			{
				case 1:
					stored=this.storedItems;
					break;
				case 2:
					stored=this.storedEquips;
					break;
			}
			String[] entries=new String[stored.size()];
			int[] ids=new int[entries.length];
			// store writes every entry with String.valueOf, so each one parses back to an int
			// here.
			stored.copyInto(entries);
			for(int s=0;s<entries.length;s++)
			{
				ids[s]=Integer.parseInt(entries[s]);
			}
			this.itemIds=ids;
		}
		this.menu=new GameSession();
		// 3-category maps category 1 to 2 and 2 to 1 before handing it to loadItems.
		this.menu.loadItems(3-this.category,this.itemIds);
		this.menu.originX=85;
		this.menu.originY=29;
		this.menu.mode=38;
		this.menu.setHost(this);
	}

	/**
	 * Sets category from the label, builds the list and enters state 3; callers set mode first,
	 * since showItemList reads it to pick the id source.
	 */
	private void selectCategory()
	{
		// A label that matches neither leaves category at its previous value.
		if(this.categoryChoice.equals("道具"))
		{
			this.category=1;
		}
		else if(this.categoryChoice.equals("装备"))
		{
			this.category=2;
		}
		this.showItemList();
		this.state=3;
	}

	/**
	 * Reads one key per frame for the money amount. Digit keys append only while fewer than six
	 * digits are typed; the delete, confirm and back checks below work at any length.
	 */
	private void handleAmountInput()
	{
		if(this.input.length()<6)
		{
			if(Input.isPressed(2))
			{
				// A 0 is ignored as the first digit, so the text has no leading zero: pressing 0
				// then 5 gives "5".
				if(this.input.length()!=0)
				{
					this.input.append(0);
				}
			}
			else if(Input.isPressed(4))
			{
				this.input.append(1);
			}
			else if(Input.isPressed(8))
			{
				this.input.append(2);
			}
			else if(Input.isPressed(16))
			{
				this.input.append(3);
			}
			else if(Input.isPressed(32))
			{
				this.input.append(4);
			}
			else if(Input.isPressed(64))
			{
				this.input.append(5);
			}
			else if(Input.isPressed(128))
			{
				this.input.append(6);
			}
			else if(Input.isPressed(256))
			{
				this.input.append(7);
			}
			else if(Input.isPressed(512))
			{
				this.input.append(8);
			}
			else if(Input.isPressed(1024))
			{
				this.input.append(9);
			}
		}

		// Removes the last typed digit and does nothing when the buffer is empty.
		if(Input.isPressed(32768))
		{
			if(this.input.length()!=0)
			{
				this.input.deleteCharAt(this.input.length()-1);
			}
		}
		else if(Input.isPressed(131072))
		{
			if(this.input.length()!=0)
			{
				// Only a non-empty entry confirms: typing "1200" gives amount 1200 and state 2,
				// where render checks and applies it.
				this.amount=Integer.parseInt(this.input.toString());
				this.state=2;
			}
		}
		else if(Input.isPressed(524288))
		{
			// Returns to the money menu; showMoneyMenu makes a new buffer, so the typed digits are
			// dropped.
			this.state=0;
			this.showMoneyMenu();
		}
	}

	/**
	 * Moves the dialog on by one frame of input; the gold and item moves themselves happen in
	 * render.
	 */
	public void update()
	{
		switch(state)
		{
			// In state 0 both bank types pass input to the menu, and the checked key closes the
			// bank, runs release() and resumes the story script.
			case 0:
				switch(bankType)
				{
					case 1:
						this.menu.update();
						if(Input.isPressed(524288))
						{
							Input.setState(2);
							this.release();
							StoryGame.currentScript.setRunning(true);
							this.state=0;
						}
						break;
					case 2:
						this.menu.update();
						if(Input.isPressed(524288))
						{
							Input.setState(2);
							this.release();
							StoryGame.currentScript.setRunning(true);
							this.state=0;
						}
						break;
				}
				break;
			case 1:
				// Both money labels lead to the same digit entry; render picks the prompt by
				// label.
				switch(bankType)
				{
					case 1:
						if(this.moneyChoice.equals("存钱"))
						{
							this.handleAmountInput();
						}
						else if(this.moneyChoice.equals("取钱"))
						{
							this.handleAmountInput();
						}
						else if(this.moneyChoice.equals("取消"))
						{
							Input.setState(2);
							StoryGame.currentScript.setRunning(true);
							this.state=0;
						}
						break;
					case 2:
						// Item bank state 1 runs the store or take menu; backing out rebuilds the
						// category menu.
						this.menu.update();
						if(Input.isPressed(524288))
						{
							this.state=0;
							this.showStorageMenu();
						}
						break;
				}
				break;
			case 2:
				switch(bankType)
				{
					case 2:
						// Storing first needs a member: the keys marked up and down move
						// memberIndex within the party, and the third key sets mode 1 and opens
						// that member's list.
						if(this.actionChoice.equals("存放"))
						{
							if(Input.isPressed(8200))//上
							{
								this.memberIndex--;
								if(this.memberIndex<0)
								{
									this.memberIndex=0;
								}
							}
							else if(Input.isPressed(16896))//下
							{
								this.memberIndex++;
								if(this.memberIndex>this.party.size()-1)
								{
									this.memberIndex=this.party.size()-1;
								}
							}
							else if(Input.isPressed(131136))
							{
								BankScreen.mode=1;
								this.selectCategory();
							}
						}
						else if(this.actionChoice.equals("取出"))
						{
							// For 取出 event 37 already built the stored list, so input goes to that
							// list here.
							this.menu.update();
						}
						// Backing out puts the cursor back on the first member and returns to the
						// store or take menu.
						if(Input.isPressed(524288))
						{
							this.state=1;
							this.memberIndex=0;
							this.showTransferMenu();
						}
						break;
				}
				break;
			case 3:
				switch(bankType)
				{
					case 2:
						// For 存放 state 3 is the member's list; picking an entry raises event 38,
						// which moves to state 4.
						if(this.actionChoice.equals("存放"))
						{
							this.menu.update();
						}
						else if(this.actionChoice.equals("取出"))
						{
							// For 取出 the entry was picked in state 2; here the player picks the
							// member who receives it.
							if(Input.isPressed(8200))
							{
								this.memberIndex--;
								if(this.memberIndex<0)
								{
									this.memberIndex=0;
								}
							}
							else if(Input.isPressed(16896))//down
							{
								this.memberIndex++;
								if(this.memberIndex>this.party.size()-1)
								{
									this.memberIndex=this.party.size()-1;
								}
							}
							else if(Input.isPressed(131136))
							{
								// No onMenuEvent call happens on this path. The take-out target
								// member goes straight to the result step.
								this.state=4;
							}
						}
						if(Input.isPressed(524288))
						{
							this.state=2;
						}
						break;
				}
				break;
		}
	}

	/**
	 * A negative amount withdraws; result 3 is picked only when amount is at most savedGold.
	 */
	private void addSavedGold(int amount)
	{
		this.savedGold+=amount;
	}

	/**
	 * Appends the id as a decimal string for category 1 or 2 and ignores any other category;
	 * repeated ids stay as separate entries.
	 */
	public void store(int category,int id)
	{
		switch(category)
		{
			case 1:
				this.storedItems.addElement(String.valueOf(id));
				break;
			case 2:
				this.storedEquips.addElement(String.valueOf(id));
				break;
		}
	}

	/**
	 * removeElement drops the first entry equal to the one at index, so with repeated ids an
	 * earlier copy of the same id may be the one removed.
	 */
	private void removeStored(int category,int index)
	{
		switch(category)
		{
			case 1:
				this.storedItems.removeElement(this.storedItems.elementAt(index));
				break;
			case 2:
				this.storedEquips.removeElement(this.storedEquips.elementAt(index));
				break;
		}
	}

	/**
	 * Draws the current state; in state 2 of the money bank and state 4 of the item bank it also
	 * picks the result and applies it once the wait timer is done, so the moves depend on render
	 * being called.
	 */
	public void render(Canvas canvas)
	{
		battle.Painter.drawBackground(canvas,Input.getScreenWidth(),Input.getScreenHeight()-71);
		switch(state)
		{
			case 0:
				switch(bankType)
				{
					case 1:
						drawChoiceBoxes(canvas);
						battle.Painter.showMessage(canvas,"想要存钱还是取钱");
						this.menu.paint(canvas);
						break;
					case 2:
						drawChoiceBoxes(canvas);
						battle.Painter.showMessage(canvas,"在这里你可以存取道具和装备");
						this.menu.paint(canvas);
						break;
				}
				break;
			case 1:
				switch(bankType)
				{
					case 1:
						// The prompt follows moneyChoice, and drawAmount shows the typed digits.
						drawMoneyPanel(canvas);
						Painter.drawText(canvas,"按方向键左删除",150,20,150);
						if(this.moneyChoice.equals("存钱"))
						{
							Painter.showMessage(canvas,"输入你要存入的金钱数");
						}
						else if(this.moneyChoice.equals("取钱"))
						{
							Painter.showMessage(canvas,"请输入你要取的金钱数");
						}
						this.drawAmount(canvas);
						break;
					case 2:
						drawChoiceBoxes(canvas);
						battle.Painter.showMessage(canvas,"选择存入还是取出物品");
						this.menu.paint(canvas);
						break;
				}
				break;
			case 2:
				switch(bankType)
				{
					case 1://set gold
						drawMoneyPanel(canvas);
						drawAmount(canvas);
						canvas.resetClip();
						// The gold moves only when the wait timer finishes. Until then each frame
						// re-checks the amount and records the outcome in moneyResult. Results 2
						// and 4 (not enough gold) change nothing.
						battle.Painter.waitTimer.reset();
						battle.Painter.waitTimer.setDelay(2);
						if(!battle.Painter.waitTimer.isDone())
						{
							if(this.moneyChoice.equals("存钱"))
							{
								// A deposit is allowed up to the gold the party carries: carrying
								// 500, storing 600 gives result 2.
								if(Actor.getTotalGold()>=this.amount)
								{
									Painter.showMessage(canvas,"存入金钱:"+this.amount);
									this.moneyResult=1;
								}
								else
								{
									battle.Painter.showMessage(canvas,"你没有那么的金钱存");
									this.moneyResult=2;
								}
							}
							else if(this.moneyChoice.equals("取钱"))
							{
								// A withdrawal needs enough saved gold and must keep party gold at
								// or below 99999: carrying 99000, taking 1500 is refused even when
								// enough is saved.
								if(this.amount<=this.savedGold&&Actor.getTotalGold()+this.amount<=99999)
								{
									battle.Painter.showMessage(canvas,"取出金钱："+this.amount);
									this.moneyResult=3;
								}
								else
								{
									battle.Painter.showMessage(canvas,"你没有那么多钱取");
									this.moneyResult=4;
								}
							}
						}
						else
						{
							switch(this.moneyResult)
							{
								case 1:
									Actor.addGoldSum(-this.amount);
									this.addSavedGold(this.amount);
									break;
								case 3:
									Actor.addGoldSum(this.amount);
									this.addSavedGold(-this.amount);
									break;
							}
							// Clears the digits and rebuilds the money menu so another amount can
							// be entered.
							this.input.delete(0,this.input.length());
							this.state=1;
							this.showMoneyMenu();
						}
						break;
					case 2://in or out
						// For 存放 this state shows the party with a marker on memberIndex; for 取出
						// it shows the stored list built in event 37.
						if(this.actionChoice.equals("存放"))
						{
							Painter.showMessage(canvas,"请你选择要存放物品的人物");
							this.drawParty(canvas);
							this.drawMemberMarker(canvas);
						}
						else if(this.actionChoice.equals("取出"))
						{
							if(this.menu.items.size()==0)
							{
								battle.Painter.showMessage(canvas,"这里没有您存放的物品");
							}
							else
							{
								battle.Painter.showMessage(canvas,"你要取走哪件物品");
							}
							this.drawItemList(canvas);
						}
						break;
				}
				break;
			case 3:
				switch(bankType)
				{
					case 2:
						this.drawItemList(canvas);
						if(this.actionChoice.equals("存放"))
						{
							// An empty member list gets a message naming that member.
							if(this.menu.items.size()==0)
							{
								battle.Painter.showMessage(canvas,((Actor)StoryGame.heroes.elementAt(this.memberIndex)).getTitle()+"身上没有物品");
							}
							else
							{
								battle.Painter.showMessage(canvas,"请选择要存放的物品");
							}
						}
						else if(this.actionChoice.equals("取出"))
						{
							battle.Painter.showMessage(canvas,"取走物品要给谁");
							this.drawParty(canvas);
							this.drawMemberMarker(canvas);
						}
						break;
				}
				break;
			case 4:
				switch(bankType)
				{
					case 2:
						this.drawItemList(canvas);
						// Copies of the values taken from the list in onMenuEvent case 38. The
						// move uses these, not the live cursor.
						int selected=this.selectedIndex;
						int value=this.selectedValue;
						battle.Painter.waitTimer.reset();
						battle.Painter.waitTimer.setDelay(4);
						if(!battle.Painter.waitTimer.isDone())
						{
							if(this.actionChoice.equals("存放"))
							{
								this.drawItemList(canvas);
								if(this.categoryChoice.equals("道具"))
								{
									// selected indexes the list taken in event 38, so the name
									// matches the picked entry.
									battle.Painter.showMessage(canvas,"已存放道具"+this.carriedItems[selected].getText());
									this.transferResult=1;
								}
								else if(this.categoryChoice.equals("装备"))
								{
									battle.Painter.showMessage(canvas,"已存放装备"+this.carriedEquips[selected].getName());
									this.transferResult=2;
								}
							}
							else if(this.actionChoice.equals("取出"))
							{
								this.drawParty(canvas);
								this.drawMemberMarker(canvas);
								if(this.categoryChoice.equals("道具"))
								{
									// Taking out checks the receiving member's free space; a full
									// slot gives result 5, which moves nothing.
									if(RecordBank.hasSpace(this.memberIndex))
									{
										battle.Painter.showMessage(canvas,"成功取出道具");
										this.transferResult=3;
									}
									else
									{
										battle.Painter.showMessage(canvas,((Actor)this.party.elementAt(this.memberIndex)).getTitle()+"道具栏已满");
										this.transferResult=5;
									}
								}
								else if(this.categoryChoice.equals("装备"))
								{
									if(EquipBank.isSlotNotFull(this.memberIndex))
									{
										battle.Painter.showMessage(canvas,"成功取出装备");
										this.transferResult=4;
									}
									else
									{
										battle.Painter.showMessage(canvas,((Actor)this.party.elementAt(this.memberIndex)).getTitle()+"装备栏已满");
										this.transferResult=5;
									}
								}
							}
						}
						else
						{
							// Stores go from member slots to the bank vectors and return to the
							// member list in state 3; take-outs go back to the member and return
							// to the stored list in state 2.
							switch(this.transferResult)
							{
								case 1:
									RecordBank.removeFromSlot(this.memberIndex,selected);
									this.store(this.category,value);
									this.state=3;
									break;
								case 2:
									EquipBank.removeAt(this.memberIndex,selected);
									this.store(this.category,value);
									this.state=3;
									break;
								case 3:
									this.removeStored(this.category,selected);
									this.recordBank.addToSlot(this.memberIndex,value);
									this.state=2;
									break;
								case 4:
									this.removeStored(this.category,selected);
									this.equipBank.addItem(this.memberIndex,value);
									this.state=2;
									break;
								case 5:
									this.state=3;
									break;
							}
							// Only a completed move rebuilds the list with the cursor at the top,
							// since its ids changed; a full slot keeps the current list.
							if(this.transferResult<5)
							{
								GameSession.chosenPosition=0;
								GameSession.selectedIndex=0;
								this.showItemList();
							}
							// Cleared after use, so no old result is left when state 4 is entered
							// again.
							this.transferResult=0;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Draws two boxes 30 pixels apart and highlights the one at GameSession.selectedIndex: index 1
	 * puts the highlight at y 120.
	 */
	private static void drawChoiceBoxes(Canvas canvas)
	{
		int s;
		for(s=0;s<2;s++)
		{
			battle.Painter.drawSlot(canvas,80,90+s*30);
			battle.Painter.drawBorder(canvas,79,89+s*30,89,22);
		}
		battle.Painter.drawHighlight(canvas,1,80,90+GameSession.selectedIndex*30);
	}

	/**
	 * Shows 0 while nothing is typed, otherwise the typed digits.
	 */
	private void drawAmount(Canvas canvas)
	{
		if(this.input.length()==0)
		{
			Painter.drawString(canvas,battle.Painter.font,String.valueOf(0),90,105,3|4,10);
		}
		else
		{
			Painter.drawString(canvas,battle.Painter.font,this.input.toString(),90,105,3|4,10);
		}
	}

	/**
	 * Shows savedGold at the top and the party's carried gold at the bottom, both read fresh each
	 * frame.
	 */
	private void drawMoneyPanel(Canvas canvas)
	{
		canvas.drawImage(this.moneyImage,20,40,20);
		Painter.drawString(canvas,battle.Painter.font,String.valueOf(this.savedGold),115,42,3|4,10);
		Painter.drawString(canvas,battle.Painter.font,String.valueOf(Actor.getTotalGold()),130,205,3|4,10);
		battle.Painter.drawBorder(canvas,125,200,85,20);
		battle.Painter.drawCoin(canvas,185,185);
		battle.Painter.drawHighlight(canvas,7,50,90);
		battle.Painter.panel.draw(canvas,49,89,149,36);
	}

	/**
	 * Places the cursor 12 pixels left of the chosen hero's current position.
	 */
	private void drawMemberMarker(Canvas canvas)
	{
		battle.Painter.drawCursor(canvas,((Actor)StoryGame.heroes.elementAt(this.memberIndex)).getPosX()-12,((Actor)StoryGame.heroes.elementAt(this.memberIndex)).getPosY());
	}

	/**
	 * Draws five slots and keeps the static cursor on a visible row: at most row 4 when more than
	 * four entries exist, otherwise the last entry, never below 0. Arrows mark entries outside the
	 * window: with 7 entries, row 4 and menu.cursor 5, the down arrow shows because 5 is below 6.
	 */
	private void drawItemList(Canvas canvas)
	{
		int s;
		for(s=0;s<5;s++)
		{
			battle.Painter.drawSlot(canvas,80,25+s*30);
			battle.Painter.drawBorder(canvas,79,24+s*30,89,22);
		}

		if(this.menu.items.size()>4)
		{
			if(GameSession.selectedIndex>=4)
			{
				GameSession.selectedIndex=4;
			}
		}
		else if(GameSession.selectedIndex>=this.menu.items.size()-1)
		{
			GameSession.selectedIndex=this.menu.items.size()-1;
		}
		if(GameSession.selectedIndex<=0)
		{
			GameSession.selectedIndex=0;
		}

		if(this.menu.items.size()>0)
		{
			battle.Painter.drawHighlight(canvas,1,80,25+GameSession.selectedIndex*30);
		}

		if(GameSession.selectedIndex>=4&&this.menu.cursor>=4)
		{
			if(this.menu.cursor<this.menu.items.size()-1)
			{
				battle.Painter.drawArrow(canvas,158,155,0);
			}
		}

		if(GameSession.selectedIndex==0)
		{
			if(this.menu.cursor>0)
			{
				battle.Painter.drawArrow(canvas,158,32,1);
			}
		}

		canvas.resetClip();
		if(this.menu.items.size()!=0)
		{
			this.menu.paint(canvas);
		}
		// Only when storing equipment with a non-empty list is the list passed to
		// GameMenu.markEquipped with the member index and id count.
		if(BankScreen.mode==1&&this.category==2)
		{
			if(this.itemIds.length!=0)
			{
				GameMenu.markEquipped(canvas,this.menu,this.memberIndex,this.itemIds.length,0);
			}
		}
	}

	/**
	 * Fills a panel and stacks the party 20 pixels apart from y 80, moving each Actor to its spot
	 * before drawing it.
	 */
	private void drawParty(Canvas canvas)
	{
		canvas.setColor(0xFF426FC5);
		canvas.fillRect(90,70,65,100);
		battle.Painter.drawBorder(canvas,90,70,65,100);

		for(int s=0;s<this.party.size();s++)
		{
			((Actor)this.party.elementAt(s)).setPosition(110,80+s*20);
			((Actor)this.party.elementAt(s)).drawActor(canvas);
		}
	}

	/**
	 * Receives the menu's event id and chosen label: 35 keeps the money choice and loads the panel
	 * image, 36 keeps the category and opens the store or take menu, 37 keeps the action, 38
	 * records the picked list entry.
	 */
	public void onMenuEvent(int event,String label)
	{
		switch(event)
		{
			case 35:
				this.moneyChoice=label;
				this.moneyImage=Resources.loadImage("/picture/moneyPicture.png");

				this.state=1;
				break;
			case 36:
				this.categoryChoice=label;
				this.showTransferMenu();
				this.state=1;
				break;
			case 37:
				this.actionChoice=label;

				// Only 取出 gets in here; mode 2 makes showItemList read the bank vectors, and the
				// state 3 set by selectCategory is replaced by the state 2 below.
				if(!this.actionChoice.equals("存放")&&this.actionChoice.equals("取出"))
				{
					BankScreen.mode=2;
					GameSession.chosenPosition=0;
					this.selectCategory();
				}

				this.state=2;
				break;
			case 38:
				// Storing records both the member's items and equipment before state 4 reads them;
				// taking out goes on to the member choice in state 3.
				if(this.actionChoice.equals("存放"))
				{
					this.state=4;
					this.carriedItems=RecordBank.getRecords(this.memberIndex);
					this.carriedEquips=EquipBank.getItems(this.memberIndex);
				}
				else if(this.actionChoice.equals("取出"))
				{
					this.state=3;
				}
				// Copied here because GameSession keeps these in static fields that the next list
				// rebuild resets.
				this.selectedIndex=GameSession.chosenPosition;
				this.selectedValue=GameSession.itemId;
				break;
		}
	}
}

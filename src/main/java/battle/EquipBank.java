package battle;

import app.bank.Database;
import app.game.StoryGame;
import java.util.Vector;

/**
 * Keeps up to four equipment lists, one per party position. Each list holds at most 10 items. The
 * lists are static, so every instance reads and writes the same four lists.
 */
public final class EquipBank
{
  public static Vector slot0
  , slot1
  , slot2
  , slot3;
  public boolean full;
  
  /**
   * Creating an instance replaces all four static lists, so it discards anything held by an
   * earlier instance.
   */
  public EquipBank() {
    slot0 = new Vector();
    slot1 = new Vector();
    slot2 = new Vector();
    slot3 = new Vector();
  }
  //gets info from database to use
  private static void loadDurability(Equipment e, int id) {
	// Column 16 of the item's row is stored as both the durability and its maximum. setMaxDurability
	// raises a negative value to 0. A non-numeric field makes parseInt throw.
	String value = Database.lookup("/allEquip.db", String.valueOf(id), 16);
	    
	e.setDurability(Integer.parseInt(value));
	e.setMaxDurability(Integer.parseInt(value));
  } 
  
  private static void loadName(Equipment e, int id) {
	e.setName(Database.lookup("/allEquip.db", String.valueOf(id), 1));
  } 
  
  private static void loadAttack(Equipment e, int id) {
	    // Column 4, the physical attack.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 4);
	    
	    e.setAttack(Integer.parseInt(value));
	  } 
  
  private static void loadDefence(Equipment e, int id) {
	    // Column 7, the physical defence.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 7);
	    
	    e.setDefence(Integer.parseInt(value));
	  } 
  
  private static void loadEvasion(Equipment e, int id) {
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 10);
	    
	    e.setEvasion(Integer.parseInt(value));
	  } 
  
  private static void loadMagicAttack(Equipment e, int id) {
	    // Column 5, the magic attack.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 5);
	    
	    e.setMagicAttack(Integer.parseInt(value));
	  } 
  
  private static void loadMagicDefence(Equipment e, int id) {
	    // Column 8, the magic defence.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 8);
	    
	    e.setMagicDefence(Integer.parseInt(value));
	  } 
  
  private static void loadMagicEvasion(Equipment e, int id) {
	    // Column 11, the magic evasion.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 11);
	    
	    e.setMagicEvasion(Integer.parseInt(value));
	  } 
  
  private static void loadLevel(Equipment e, int id) {
	    // Column 10 is also the one loadEvasion reads; setLevel keeps a second copy of it.
	    String value = Database.lookup("/allEquip.db", String.valueOf(id), 10);
	    
	    e.setLevel(Integer.parseInt(value));
	  }
  
  // adds equipment if slot 0 is not full or else party member 2
  // continues to go down to 3 if space present based on size of party
  public final void add(int id) {
    Equipment i = new Equipment();
    i.setId(id);
    // Each loader writes different fields, so the call order does not change the result. The slot
    // is never loaded and stays 0.
    loadDurability(i, id);
    loadName(i, id);
    loadAttack(i, id);
    loadDefence(i, id);
    loadEvasion(i, id);
    loadLevel(i, id);
    loadMagicAttack(i, id);
    loadMagicDefence(i, id);
    loadMagicEvasion(i, id);
    
    //main character inventory holds up to 10 items, then the next party members are tried
    if(slot0.size() < 10) {
    	slot0.addElement(i);
    }
    else {
    	// A later slot is only tried while the party is big enough to own it. When every allowed
    	// slot is full, the item is dropped without notice.
    	if((StoryGame.heroes.size() > 1)) {
    		if(slot1.size() < 10) {
    	        slot1.addElement(i);
    	      }
    		else {
    			if((StoryGame.heroes.size() > 2)) {
    				if(slot2.size() < 10) {
    			        slot2.addElement(i);
    			      }
    				else {
    					if((StoryGame.heroes.size() > 3)) {
    						if(slot3.size() < 10) {
    					        slot3.addElement(i);
    						}
    					}
    				}
    			}
    		}
    	}
    }
  }
  
  
  // wear an item in the slot its column 2 names
  public static void equip(int el, int itemId)
  {
    // An el outside 0 to 3 leaves this empty vector in place, so nothing is updated. The itemId
    // argument is matched against item ids, and the new equipped slot comes from column 2. Only the first
    // matching item changes.
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
    	slot = slot3;
    	break;
    case -1:
    }
    for (int i = 0; i < slot.size(); i++) if (((Equipment)slot.elementAt(i)).getId() == itemId)
    {
      String value = Database.lookup("/allEquip.db", String.valueOf(itemId), 2);
      
      ((Equipment)slot.elementAt(i)).setEquippedSlot(Integer.parseInt(value));
      return;
    }
  }
  
  // set the equipped slot of item i
  public static void setEquippedSlotAt(int el, int i, int equippedSlot)
  {
    // An el outside 0 to 3 leaves an empty vector, so elementAt throws for any i.
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
    	slot = slot3;
    	break;
    case -1:
    }
    ((Equipment)slot.elementAt(i)).setEquippedSlot(equippedSlot);
  }
  
  
  
  // find the id of the item worn in a slot
  public static int findIdByCode(int el, int location)
  {
    // Returns the id of the first item whose equipped slot equals location. Returns 0 if none
    // matches or el is out of range.
    Equipment[] i = getItems(el);
    int id = 0;
    for (int j = 0; j < i.length; j++) if (i[j].getEquippedSlot() == location)
    {
      id = i[j].getId();
      break;
    }
    return id;
  }
  //get all general ids equipment
  public static int[] getIds(int el)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    int[] id = new int[slot.size()];
    for (int i = 0; i < id.length; i++) { id[i] = ((Equipment)slot.elementAt(i)).getId();
    }
    return id;
  }
  
  //get the equipped slot of every item
  public static int[] getEquippedSlots(int el) {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    int[] id = new int[slot.size()];
    for (int i = 0; i < slot.size(); i++) { id[i] = ((Equipment)slot.elementAt(i)).getEquippedSlot();
    }
    return id;
  }
  
  // remove at location
  public static void removeAt(int el, int i)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
    	slot = slot3;
    	break;
    case -1:
    }
    // Equipment does not override equals, so this removes the element at i by identity. A bad el
    // or index throws.
    slot.removeElement(slot.elementAt(i));
  }
  
  // clear slot
  public static void clearSlot(int el)
  {
    // Installs a new list instead of emptying the old one. Vectors or arrays taken from the slot
    // earlier keep their items.
    switch (el)
    {
    case 0: 
      slot0 = new Vector();
      break;
    case 1: 
      slot1 = new Vector();
      break;
    case 2: 
      slot2 = new Vector();
      break;
    case 3: 
    	slot3 = new Vector();
    	break;
    case -1:
    }
  }
  
  // copy slot 2 into slot 1
  public static void shiftSlot1()
  {
    // slot2 is left as it was, so the same Equipment objects are in both lists afterwards. Call
    // this before shiftSlot2, or slot1 ends up with slot3's items.
    Equipment[] s = new Equipment[slot2.size()];
    slot2.copyInto(s);
    slot1 = new Vector();
    for (int i = 0; i < s.length; i++) slot1.addElement(s[i]);
  }
  
  // copy slot 3 into slot 2
  public static void shiftSlot2()
  {
    Equipment[] s = new Equipment[slot3.size()];
    slot3.copyInto(s);
    slot2 = new Vector();
    for (int i = 0; i < s.length; i++) slot2.addElement(s[i]);
  }
  
  // get names
  public static String[] getNames(int el)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    String[] name = new String[slot.size()];
    for (int i = 0; i < slot.size(); i++) { name[i] = ((Equipment)slot.elementAt(i)).getName();
    }
    return name;
  }
  
  // get item ids
  public static int[] getItemIds(int el)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    int[] id = new int[slot.size()];
    for (int i = 0; i < slot.size(); i++) id[i] = ((Equipment)slot.elementAt(i)).getId();
    return id;
  }
  
  public static boolean isSlotNotFull(int el) {
	  Vector slot = new Vector();
	  
	  switch (el) {
	  case 0:
		  slot = slot0;
		  break;
	  case 1:
		  slot = slot1;
		  break;
	  case 2:
		  slot = slot2;
		  break;
	  case 3:
		  slot = slot3;
		  break;
	  }
	  // An el outside 0 to 3 checks an empty vector and so reports not full.
	  return slot.size() < 10;
	  
  }
 
  // add item to the given slot, or fall back to add when it is full
  public final void addItem(int el, int id)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    // For an el outside 0 to 3 the item is added to a throwaway vector and lost. The fallback
    // starts again from slot0, so the item may land in a lower slot.
    if (slot.size() < 10)
    {
      Equipment i = new Equipment();
      i.setId(id);
      loadDurability(i, id);
      loadName(i, id);
      loadAttack(i, id);
      loadDefence(i, id);
      loadEvasion(i, id);
      loadLevel(i, id);
      loadMagicAttack(i, id);
      loadMagicDefence(i, id);
      loadMagicEvasion(i, id);
      
      slot.addElement(i);
    }
    else
    {
      add(id);
    }
  }
  
  // remove the items not worn
  public static void removeUnworn(int el)
  {
    Vector slot = new Vector();
    
    switch (el)
    {
    case 0: 
      slot = slot0;
      break;
    case 1: 
      slot = slot1;
      break;
    case 2: 
      slot = slot2;
      break;
    case 3: 
      slot = slot3;
      break;
    case -1:
    }
    // New items have equipped slot 0 until setEquippedSlot runs, so calling this first removes
    // freshly added items.
    for (int i = 0; i < slot.size(); i++) {
      if (((Equipment)slot.elementAt(i)).getEquippedSlot() == 0)
      {
        slot.removeElement((Equipment)slot.elementAt(i));
        // the next element moved into this index, check it again
        i--;
      }
    }
  }
  
  // get items list
  public static Equipment[] getItems(int slotNumber)
  {
    Vector slot = new Vector();
    
    switch (slotNumber)
    {
    case 0:
      slot = slot0;
      break;
    case 1:
    	slot = slot1;
    	break;
    case 2:
    	slot = slot2;
    	break;
    case 3:
    	slot = slot3;
    	break;
    case -1:
    }
    // The array is a snapshot: changing it leaves the slot as it was, but its elements are the
    // same Equipment objects.
    Equipment[] i = new Equipment[slot.size()];
    slot.copyInto(i);
    return i;
  }
}

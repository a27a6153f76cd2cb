package battle;

/**
 * One piece of equipment: its /allEquip.db id, name and stats, its durability and maximum, and the
 * slot it is worn in (0 while it is not worn).
 */
public final class Equipment
{
  private int id;
  private int equippedSlot;
  private int durability;
  private int attack;
  private int maxDurability;
  private String name;
  private int defence;
  private int evasion;
  private int magicAttack;
  private int magicDefence;
  private int level;
  private int magicEvasion;
  
  public Equipment() {}
  
  public final void setAttack(int atk)
  {
    attack = atk;
  }
  
  public final int getAttack()
  {
    return attack;
  }
  
  public final void setName(String n) {
    name = n;
  }
  
  public final int getDefence() {
    return defence;
  }
  
  public final void setDefence(int p) {
    defence = p;
  }
  
  public final void setEquippedSlot(int n) {
    equippedSlot = n;
  }
  
  public final int getEvasion() {
    return evasion;
  }
  
  public final void setEvasion(int w) {
    evasion = w;
  }
  
  /**
   * The level field holds column 10 again, the same value as getEvasion; nothing but the save
   * reads it.
   */
  public final int getLevel() {
    return level;
  }
  
  public final void setLevel(int lvl) {
    level = lvl;
  }
  
  public final int getId()
  {
    return id;
  }
  
  public final void setId(int n)
  {
    id = n;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final int getEquippedSlot()
  {
    return equippedSlot;
  }
  
  public final void setDurability(int levels)
  {
    durability = levels;
  }
  
  public final int getDurability()
  {
    return durability;
  }
  
  /**
   * The argument is ignored. The level value drops by one each call and is not floored, so it can
   * go below 0.
   */
  public final void decrementDurability(int levels)
  {
    durability -= 1;
  }
  
  public final int getMaxDurability()
  {
    return maxDurability;
  }
  
  public final void setMaxDurability(int n)
  {
    maxDurability = n;
    // Negative input is stored as 0, so the maximum is never below 0.
    if (maxDurability <= 0) maxDurability = 0;
  }
  
  public final int getMagicAttack()
  {
    return magicAttack;
  }
  
  public final void setMagicAttack(int r)
  {
    magicAttack = r;
  }
  
  public final int getMagicDefence()
  {
    return magicDefence;
  }
  
  public final void setMagicDefence(int d)
  {
    magicDefence = d;
  }
  
  public final int getMagicEvasion()
  {
    return magicEvasion;
  }
  
  public final void setMagicEvasion(int c)
  {
    magicEvasion = c;
  }
}

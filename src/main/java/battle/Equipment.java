package battle;

/**
 * Several accessors store values in fields named differently from the accessor, so match them by
 * the field each one uses.
 */
public final class Equipment
{
  private int id;
  private int count;
  private int level;
  private int attack;
  private int hp;
  private String name;
  private int price;
  private int weight;
  private int range;
  private int durability;
  private int rarity;
  private int cost;
  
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
  
  public final int getPrice() {
    return price;
  }
  
  public final void setPrice(int p) {
    price = p;
  }
  
  public final void setCount(int n) {
    count = n;
  }
  
  public final int getWeight() {
    return weight;
  }
  
  public final void setWeight(int w) {
    weight = w;
  }
  
  /**
   * getLevel and setLevel use the rarity field. getLevelValue, setLevelValue and decrementLevel
   * use the separate level field.
   */
  public final int getLevel() {
    return rarity;
  }
  
  public final void setLevel(int lvl) {
    rarity = lvl;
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
  
  public final int getCount()
  {
    return count;
  }
  
  public final void setLevelValue(int levels)
  {
    level = levels;
  }
  
  public final int getLevelValue()
  {
    return level;
  }
  
  /**
   * The argument is ignored. The level value drops by one each call and is not floored, so it can
   * go below 0.
   */
  public final void decrementLevel(int levels)
  {
    level -= 1;
  }
  
  public final int getHpValue()
  {
    return hp;
  }
  
  public final void setHpValue(int n)
  {
    hp = n;
    // Negative input is stored as 0, so hp is never below 0.
    if (hp <= 0) hp = 0;
  }
  
  public final int getRange()
  {
    return range;
  }
  
  public final void setRange(int r)
  {
    range = r;
  }
  
  public final int getDurability()
  {
    return durability;
  }
  
  public final void setDurability(int d)
  {
    durability = d;
  }
  
  public final int getCost()
  {
    return cost;
  }
  
  public final void setCost(int c)
  {
    cost = c;
  }
}

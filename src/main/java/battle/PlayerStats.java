package battle;

/**
 * kills and deaths are static and shared by all players. The other fields belong to each instance.
 */
public final class PlayerStats
{
  private int level;
  private int hp;
  private int attack;
  private int defence;
  private static int kills;
  private static int deaths;
  private int x;
  private int y;
  private int maxHp;
  private int speed;
  private boolean alive;
  private String name;
  
  public PlayerStats() {
  }
  
  public final void setX(int x)
  {
    this.x = x;
  }
  
  public final int getX()
  {
    return x;
  }
  
  public final void setLevel(int level)
  {
    this.level = level;
  }
  
  public final int getLevel()
  {
    return level;
  }
  
  /**
   * The argument is ignored and the level always rises by one. The increment and reset methods
   * below likewise ignore their argument.
   */
  public final void incrementLevel(int level)
  {
    this.level += 1;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void setY(int y)
  {
    this.y = y;
  }
  
  public final int getY()
  {
    return y;
  }
  
  public final void setHp(int hp)
  {
    this.hp = hp;
  }
  
  public final int getHp()
  {
    return hp;
  }
  
  public final void setMaxHp(int maxHp)
  {
    this.maxHp = maxHp;
  }
  
  public final int getMaxHp()
  {
    return maxHp;
  }
  
  /**
   * Raises only the maximum by one. Current hp is left as it was.
   */
  public final void incrementMaxHp(int hp)
  {
    maxHp += 1;
  }
  
  public final void setAttack(int attack)
  {
    this.attack = attack;
  }
  
  public final int getAttack()
  {
    return attack;
  }
  
  /**
   * No bounds are applied, so attack can go negative.
   */
  public final void addAttack(int value)
  {
    attack += value;
  }
  
  public final void setDefence(int defence)
  {
    this.defence = defence;
  }
  
  public final int getDefence()
  {
    return defence;
  }
  
  public final void setSpeed(int speed)
  {
    this.speed = speed;
  }
  
  public final int getSpeed()
  {
    return speed;
  }
  
  public final void setActive(boolean alive)
  {
    this.alive = alive;
  }
  
  public final boolean isAlive()
  {
    return alive;
  }
  
  public static int getKills()
  {
    return kills;
  }
  
  public static void select(int k)
  {
    kills = 0;
  }
  
  public static void incrementKills(int k)
  {
    kills += 1;
  }
  
  public static void resetDeaths(int d)
  {
    deaths = 0;
  }
  
  public static int getDeaths()
  {
    return deaths;
  }
  
  public static void incrementDeaths(int d)
  {
    deaths += 1;
  }
}

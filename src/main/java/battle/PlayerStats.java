package battle;

/**
 * One learnt skill of a party member (/allSkill.db id, power, magic power and MP cost, level, use
 * count and the use count for the next level). learnedCount and levelUpCount are static and
 * shared by all skills. The other fields belong to each instance.
 */
public final class PlayerStats
{
  private int level;
  private int magicPower;
  private int mpCost;
  private int threshold;
  private static int learnedCount;
  private static int levelUpCount;
  private int skillId;
  private int power;
  private int uses;
  private int thresholdBase;
  private boolean announced;
  private String name;
  
  public PlayerStats() {
  }
  
  public final void setSkillId(int skillId)
  {
    this.skillId = skillId;
  }
  
  public final int getSkillId()
  {
    return skillId;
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
  
  public final void setPower(int power)
  {
    this.power = power;
  }
  
  public final int getPower()
  {
    return power;
  }
  
  public final void setMagicPower(int magicPower)
  {
    this.magicPower = magicPower;
  }
  
  public final int getMagicPower()
  {
    return magicPower;
  }
  
  public final void setUses(int uses)
  {
    this.uses = uses;
  }
  
  public final int getUses()
  {
    return uses;
  }
  
  /**
   * Adds one use.
   */
  public final void incrementUses(int value)
  {
    uses += 1;
  }
  
  public final void setMpCost(int mpCost)
  {
    this.mpCost = mpCost;
  }
  
  public final int getMpCost()
  {
    return mpCost;
  }
  
  /**
   * No bounds are applied, so the cost can go negative.
   */
  public final void addMpCost(int value)
  {
    mpCost += value;
  }
  
  public final void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }
  
  public final int getThreshold()
  {
    return threshold;
  }
  
  public final void setThresholdBase(int thresholdBase)
  {
    this.thresholdBase = thresholdBase;
  }
  
  public final int getThresholdBase()
  {
    return thresholdBase;
  }
  
  public final void setAnnounced(boolean announced)
  {
    this.announced = announced;
  }
  
  public final boolean isAnnounced()
  {
    return announced;
  }
  
  public static int getLearnedCount()
  {
    return learnedCount;
  }
  
  public static void resetLearnedCount(int k)
  {
    learnedCount = 0;
  }
  
  public static void incrementLearnedCount(int k)
  {
    learnedCount += 1;
  }
  
  public static void resetLevelUpCount(int d)
  {
    levelUpCount = 0;
  }
  
  public static int getLevelUpCount()
  {
    return levelUpCount;
  }
  
  public static void incrementLevelUpCount(int d)
  {
    levelUpCount += 1;
  }
}

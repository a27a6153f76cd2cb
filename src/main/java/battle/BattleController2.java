/*
 * Runs one turn at a time for each entry of battle.members against the actors in party, as a state
 * machine that runTurn moves forward one step per call. phase chooses between turn setup (which
 * includes the seal check), the action choice and the poison or curse cost. The action itself runs
 * through subPhase in runAttackPhase: announcement and hit roll, then shake, damage numbers,
 * downed members, status messages and worn-out equipment. Random rolls and target picks are kept
 * in fields guarded by flags such as setupDone, attackRolled, useRolled, skillLoaded and the
 * static initialized, so repeated calls reuse them. endTurn clears those flags and moves
 * currentIndex on, while Painter's shared waitTimer, messageId and messageY carry the on-screen
 * text from one step to the next.
 */
package battle;

import java.util.Vector;
import app.bank.Database;
import app.game.StoryGame;
import KGame.Canvas;
import KGame.Random;

public final class BattleController2
{
  // Runs the turns of the battle members against the party: action choice,
  // attack animations, damage, status effects and deaths.

  Vector party;
  /**
   * Supplies the acting side as members, read as Hero and indexed by currentIndex, along with the
   * frozen flag, state, parsedValues and the helpers for effects, health drain and flag resets.
   */
  BattleController battle;
  /**
   * Plays skill animations; it receives this controller in handleAction, and runTurn resets its
   * step, index, busy flag and tick counter at each turn setup.
   */
  SkillBattleController effects;
  /**
   * Every step reads battle.members at this index, so it must be below members.size() whenever
   * runTurn is called; endTurn only adds one.
   */
  public int currentIndex;
  /**
   * Rolled 1..100 once per plain attack; attackRolled records that the roll has been taken, so
   * later calls reuse it.
   */
  private int attackRoll;
  private int attackRolled;


  /**
   * Damage for a single target; it is set once per action in dealDamage and subtracted in
   * applyDamageResults.
   */
  private int damageAmount;


  /**
   * One damage value per party index for targetMode 1, rebuilt each action; slots for downed
   * members stay 0.
   */
  private int[] damageAmounts;


  /**
   * Rolled 1..100 once per action in subPhase 1 and compared against hitLimit in performAttack.
   */
  private int hitRoll;


  private int hitLimit;
  /**
   * Rolled 0..99 at turn setup. A value of 5 or less doubles plain-attack damage, and below 5 also
   * makes the shake visible.
   */
  private int critRoll;
  /**
   * Static, so all instances share it. 0 lets subPhase 1 run its one-time hit roll and target
   * pick, and only endTurn and reset set it back to 0.
   */
  public static int initialized;
  private int useRoll;
  /**
   * Keeps useRoll fixed for the whole turn, so a skill's use chance is rolled only once.
   */
  private boolean useRolled = false;


  /**
   * Caches skillKind for actionType 4 within a turn; endTurn, reset and the isMarked fallback
   * clear it.
   */
  private boolean skillKindRead;
  private boolean skillLoaded;
  /**
   * Column 18 of the skill row, passed unchanged to effects.handleAction.
   */
  private int playbackMode;


  /**
   * Status type 1..5 that a skill can inflict, read from column 7; 0 means the skill inflicts
   * none.
   */
  private int skillStatus;
  /**
   * Column 3 of the skill row. 0 makes the skill strike the party, and any other value heals the
   * caster in performAttack.
   */
  private int skillKind;
  /**
   * Column 4 of the skill row: 0 hits one target, 1 hits every target. endTurn sets it back to 0,
   * so plain attacks take the single-target paths.
   */
  private int targetMode;
  /**
   * Animation values parsed from column 19, passed to every handleAction call.
   */
  private int[] effectSprites;
  private String skillName;
  private int skillPower;
  public boolean setupDone = false;
  /**
   * 1 is a plain attack and 2..4 select a skill slot. Checks of actionType < 2 separate plain
   * attacks from skills throughout the class.
   */
  private int actionType;
  /**
   * A tenth of the acting member's max health, charged in phase 2 when poison or curse is set.
   */
  private int statusCost;
  private boolean statusPending;
  private int targetIndex;
  public boolean targetChosen;
  /**
   * 0 sets up the turn, 1 chooses and runs the action, and 2 charges the poison or curse cost
   * before phase 1.
   */
  private int phase;
  /**
   * Step of runAttackPhase, 0..7. endTurn returns it to 0.
   */
  private int subPhase;
  private boolean announced;
  private boolean missAnimDone;
  /**
   * Rolled 1..10 once per action; it only matters while the attacker is confused.
   */
  private int sequenceRoll;
  /**
   * Step counter shared by phase 2 and the confused-attack branch. endTurn and reset return it to
   * 0.
   */
  private int animStep;
  /**
   * Public, and the controller is passed to handleAction; skill steps wait for this value to turn
   * nonzero, and resetTurn and endTurn clear it.
   */
  public int hitResult;


  /**
   * 1 once the caster's cast animation has finished; cleared again when the skill result is
   * applied.
   */
  private int castDone;
  private boolean confusedTargetChosen;
  private int confusedTarget;
  private int confusedDamage;
  private int[] confusedDamages;


  /**
   * Offsets subtracted from the y of damage and miss numbers, one entry per call, so the number
   * bounces. bounceIndex runs up to index 9.
   */
  private int[] bounceOffsets = { 5, 8, 11, 13, 16, 12, 7, 9, 5, 5 };
  private int bounceIndex;


  /**
   * Set when bounceIndex reaches the last offset, so the index stops there until the timer
   * elapses; only endTurn and reset clear it.
   */
  private boolean bounceDone = false;
  /**
   * Guards the damage calculation in dealDamage so calcDamage runs only once per action.
   */
  private boolean damagePrepared;
  private boolean wornLoaded;
  /**
   * Party index being checked for broken equipment in subPhase 7; it returns to 0 when the scan
   * ends.
   */
  private int wornIndex;

  
  private Equipment[] wornItems;
  /**
   * Last status roll, 1..10. Only 1 means a status attempt, and subPhase 6 clears it after the
   * message.
   */
  private int statusRoll;
  private int inflictedStatus;
  private int statusTarget;
  /**
   * Static. When true, the low-health check for plain attacks is skipped.
   */
  public static boolean autoBattle;

  /**
   * Reached only for actionType 4 with skill3 set. If loadSkill runs, the skill action is driven
   * from there; otherwise the fallback to 1 sends the next runTurn call into the plain-attack
   * branch.
   */
  private void tryHealing(Canvas canvas)
  {
    // The threshold is computed with integer division first. For example, max health 95 with
    // skill3 3 gives 95/10*3 = 27. Below that, the skill is used; otherwise the member falls back
    // to a plain attack.
    int threshold = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill3();
  	if (((Hero)this.battle.members.elementAt(this.currentIndex)).getHealth() < ((Hero)this.battle.members.elementAt(this.currentIndex)).getMaxHealth() / 10 * threshold)
  	  loadSkill(canvas);
  	else
  	  this.actionType = 1;
  }

  /**
   * Maps actionType 2, 3 and 4 to skill1, skill2 and skill3; any other action type yields 0.
   */
  private int getSkillId()
  {
    int id = 0;
    switch (this.actionType)
    {
    case 2:
      id = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill1(); break;
    case 3:
      id = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill2(); break;
    case 4:
      id = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill3();
    }
    return id;
  }

  /**
   * Reads the skill row from /allSkill.db once per turn, keyed by the id from getSkillId.
   * skillLoaded, cleared by endTurn and reset, stops the lookups from repeating, while
   * runAttackPhase runs on every call.
   */
  private void loadSkill(Canvas canvas)
  {
    if (!this.skillLoaded)
    {
      int id = getSkillId();
      // Columns read: 3 kind, 18 playback mode, 19 animation code, 7 status, 4 target mode, 2 name
      // and 15 power. parseInt throws NumberFormatException if a numeric column holds anything
      // else.
      this.skillKind = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 3));
      this.playbackMode = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 18));
      String animation = Database.lookup("/allSkill.db", String.valueOf(id), 19);
      this.skillStatus = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 7));
      this.targetMode = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 4));
      this.skillName = Database.lookup("/allSkill.db", String.valueOf(id), 2);
      this.skillPower = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 15));
      // parseDamageCode leaves its result in battle.parsedValues, so that array is read right
      // after the call.
      this.battle.parseDamageCode(animation);
      this.effectSprites = this.battle.parsedValues;
      this.skillLoaded = true;
    }
    runAttackPhase(canvas);
  }

  /**
   * Moves the acting member's turn forward by one step per call. Each step reads battle.members at
   * currentIndex.
   */
  public final void runTurn(Canvas canvas)
  {
    switch (this.phase)
    {
    case 0:
      // A sealed member loses its turn. Message 65 is shown until the timer elapses,
      // then the seal is cleared. currentIndex advances without endTurn, so the other turn flags
      // are left as they are.
      if (((Hero)this.battle.members.elementAt(this.currentIndex)).getSeal() == 0)
      {
        if (!this.setupDone)
        {
          // actionType 1 is a plain attack. Types 2, 3 and 4 try the skill whose row key is held
          // in skill1, skill2 and skill3 respectively. A critRoll of 5 or less doubles the
          // attack value and changes the announcement; a roll below 5 also makes the shake
          // visible.
          this.actionType = Random.range(1, 4);
          this.critRoll = Random.range(0, 99);
          // The skill animation state, partly held in static fields, is cleared here so each
          // turn's playback starts from step 0.
          this.effects.initialized = false;
          SkillBattleController.step = 0;
          SkillBattleController.index = 0;
          this.effects.finished = false;
          SkillBattleController.busy = false;
          this.effects.tickCounter = 0;
          // Poison takes precedence over curse. Either one routes the turn through phase 2,
          // which subtracts statusCost before the action.
          if (((Hero)this.battle.members.elementAt(this.currentIndex)).getPoison() != 0)
          {
            Painter.messageId = 24;
            this.statusPending = true;
          }
          else if (((Hero)this.battle.members.elementAt(this.currentIndex)).getCurse() != 0)
          {
            Painter.messageId = 25;
            this.statusPending = true;
          }
          // Integer division, e.g. max health 95 gives a cost of 9. It is computed even when
          // neither status is set, but only phase 2 uses it.
          this.statusCost = (((Hero)this.battle.members.elementAt(this.currentIndex)).getMaxHealth() / 10);
          this.setupDone = true;
        }
        // This check runs on every call of phase 0, so a pending status always passes through
        // phase 2 before phase 1.
        if (this.statusPending)
          this.phase = 2;
        else
          this.phase = 1;
      }
      else
      {
        Painter.waitTimer.reset();
        Painter.waitTimer.setDelay(4);
        if (!Painter.waitTimer.isDone())
        {
          Painter.messageId = 65;
          Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), 0);
          return;
        }
        ((Hero)this.battle.members.elementAt(this.currentIndex)).setSeal(0);
        this.currentIndex += 1;
      }
      break;
    case 1:
    	switch (actionType)
      {
      default:
        break;
      case 1:
    	  if (attackRolled == 0)
        {
          this.attackRoll = Random.range(1, 100);
          this.attackRolled = 1;
        }
        // A roll of 1..5 attacks at once and skips the low-health check below.
        if (attackRoll <= 5) {
        	runAttackPhase(canvas);
        	break;
        }
          
        // With autoBattle off, a member below a tenth of max health (e.g. under 9 of 95) shows
        // message 4 and then switches to mode 5 instead of attacking. The flags cleared there are
        // the ones that held the rolls and setup, but endTurn is not called and phase stays 1.
        if (!autoBattle)
        {
        	
        	if(((Hero)this.battle.members.elementAt(this.currentIndex)).getHealth() < ((Hero)this.battle.members.elementAt(this.currentIndex)).getMaxHealth() / 10)
        	{
        		
        		Painter.messageId = 4;
              	Painter.waitTimer.reset();
              	Painter.waitTimer.setDelay(4);
              	if(!Painter.waitTimer.isDone()){
              		Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), 0);
              	}
              	else
              	{
              		((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(5);
  	            	attackRolled = 0;
  	            	this.statusPending = false;
  	                this.animStep = 0;
  	                this.setupDone = false;
              	} 
	        	break;
        	}
        	runAttackPhase(canvas);
        	break;
        }
        
        runAttackPhase(canvas);
        break;
      case 2:
        // 65535 marks an empty skill slot and falls back to a plain attack. The return leaves the
        // new actionType for the next call.
        if ((((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill1() != 65535))
        {
          // The same skill1 value also serves as the use chance against a 1..10 roll. For example,
          // 3 uses the skill on rolls 1..3, which is 3 in 10.
          int chance  = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill1();
          if (!this.useRolled)
          {
            this.useRoll = Random.range(1, 10);
            this.useRolled = true;
          }
          if (this.useRoll <= chance) {
        	  loadSkill(canvas);
        	  break;
          }
          // A failed roll switches to a plain attack on the next call, and attackRoll is still
          // unrolled at that point.
          this.actionType = 1;
        }
        else
        {
        this.actionType = 1;
        return;
        }
        break;
      case 3:
    	  // Same rules as case 2, applied to skill2.
    	  if ((((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill2()  != 65535))
          {
        	int chance = ((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill2();
            if (!this.useRolled)
            {
              this.useRoll = Random.range(1, 10);
              this.useRolled = true;
            }
            if (useRoll <= chance) {
            	 loadSkill(canvas);
           	  break;
            }
            this.actionType = 1;
          }
          else
          {
          this.actionType = 1;
          return;
          }
    	  break;
      case 4:
        if ((((Hero)this.battle.members.elementAt(this.currentIndex)).getSkill3() != 65535))
        {
          // getSkillId returns skill3 here, because actionType is 4.
          int id = getSkillId();
          if (!this.skillKindRead)
          {
            // skillKind is read once per turn and cached through skillKindRead. A value of 1 uses
            // the skill only while isMarked() is false. A value of 0 goes straight to the health
            // check in tryHealing.
            this.skillKind = Integer.parseInt(Database.lookup("/allSkill.db", String.valueOf(id), 3));
            this.skillKindRead = true;
          }
          if (this.skillKind == 1)
          {
            // A marked member drops to a plain attack, and skillKindRead is cleared so the kind is
            // read again later.
            if (((Hero)this.battle.members.elementAt(this.currentIndex)).isMarked())
            {
              this.skillKindRead = false;
              this.actionType = 1;
            }
            else {
            	tryHealing(canvas);
            }
            break;
          }
          if(this.skillKind  == 0){
        	  tryHealing(canvas);
              break;
          }
        }
        else
        {
        this.actionType = 1;
        return;
        }
        break;
      }
      
      	break;
    case 2:
      // animStep 0 shows the cost, with message 24 or 25 chosen in phase 0, until the timer
      // elapses. Then it subtracts the cost, e.g. 12 for a member with max health 120.
      if (this.animStep == 0)
      {
    	  int cost = this.statusCost;
    	  Painter.waitTimer.reset();
          Painter.waitTimer.setDelay(4);
          int flag = 0;
          if(!Painter.waitTimer.isDone()){
        	  Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), cost);
          }
          else
          {
        	  ((Hero)this.battle.members.elementAt(this.currentIndex)).addHealth(-cost);
        	  flag = 1;
          }
          if (flag == 1)
          {
            // frozen = 1 makes handleDeaths go to animStep 2 instead of ending the turn, so the
            // action still follows in phase 1.
            this.battle.frozen = 1;
            this.battle.applyEffect(this.currentIndex);
            this.animStep = 1;
            return;
          }
          break;
      }
      // handleDeaths announces any member in mode 6 and, because frozen is 1, moves on to animStep
      // 2.
      if (this.animStep == 1)
      {
      handleDeaths(canvas);
      return;
      }
      // Clearing frozen lets handleDeaths end the turn normally once the action itself has
      // finished.
      if (this.animStep == 2)
      {
        this.statusPending = false;
        this.phase = 1;
        this.battle.frozen = 0;
        this.animStep = 0;
      }
      break;
    }
  }

  /**
   * Picks a party index in 0..size-1 once per turn; endTurn and reset clear targetChosen. The pick
   * may land on a downed member, which advanceTarget handles.
   */
  private void pickRandomTarget()
  {
    if (!this.targetChosen)
    {
      this.targetIndex = Random.range(0, this.party.size() - 1);
      this.targetChosen = true;
    }
  }

  /**
   * Moves one index past a target in state 3, wrapping from the last index to 0. It checks only
   * the current target: with members 1 and 2 downed and target 1, the first call reaches 2 and a
   * second call reaches 3.
   */
  private void advanceTarget()
  {
    if (((Actor)this.party.elementAt(this.targetIndex)).getState() == 3)
    {
      this.targetIndex += 1;
      if (this.targetIndex > this.party.size() - 1)
        this.targetIndex = 0; 
    }
  }

  /**
   * Dispatches on subPhase: 0 announce, 1 roll and attack, 2 shake, 3 show damage, 4 apply damage,
   * 5 downed members, 6 status message and 7 broken equipment. endTurn then returns subPhase to 0.
   */
  private void runAttackPhase(Canvas canvas)
  {
    switch (this.subPhase)
    {
    case 0:
      announceAction(canvas);
      break;
    case 1:
      announceAction(canvas);
      // The attacker's animation, hit roll, target and sequence roll are fixed once per action,
      // because only endTurn and reset clear initialized.
      if (initialized == 0)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).startAnimation(1);
        this.hitRoll = Random.range(1, 100);
        pickRandomTarget();
        advanceTarget();
        int evasion;
        // Plain attacks use column 10 (evasion) and skills use column 11 (magic evasion).
        if (this.actionType < 2)
          evasion = calcEvasion(this.targetIndex, 10);
        else
          evasion = calcEvasion(this.targetIndex, 11);
        // The miss threshold is the target's evasion for the action (column 10 for attacks, 11
        // for skills) minus twice the attacker's accuracy. For example, base 30 and accuracy 8 give
        // 14, so a hitRoll of 1..14 takes the miss branch in performAttack. A threshold of zero or
        // below can never be met.
        this.hitLimit = (evasion - (((Hero)this.battle.members.elementAt(this.currentIndex)).getAccuracy() << 1));
        this.sequenceRoll = Random.range(1, 10);
        initialized = 1;
      }
      // With confusion set, at least two members and a sequenceRoll of 1..3 (three in ten), the
      // member attacks its own side instead of the party.
      if ((((Hero)this.battle.members.elementAt(this.currentIndex)).getConfusion() != 0) && (this.battle.members.size() > 1) && (this.sequenceRoll <= 3))
        switch (this.animStep)
        {
        default:
          return;
        case 0:
          ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(4);
          // The victim is set to mode 4 on every call of this step, while the target and damage
          // are fixed on the first call.
          if (this.actionType < 2)
          {
            if (!this.confusedTargetChosen)
            {
              // If the random target is the attacker itself, confusedTargetChosen is cleared so a new target
              // is drawn on the next frame.
              this.confusedTarget = Random.range(0, this.battle.members.size() - 1);
              int attack = ((Hero)this.battle.members.elementAt(this.currentIndex)).getAttack();
              // Crit doubling also applies to a confused plain attack: attack 30 becomes 60 before
              // the victim's defence is subtracted.
              if (this.critRoll <= 5)
                attack <<= 1;
              this.confusedDamage = attack;
              this.confusedDamage -= ((Hero)this.battle.members.elementAt(this.confusedTarget)).getDefence();
              this.confusedTargetChosen = true;
            }
            // Once a member other than the attacker is drawn, animStep 5 waits for the attacker's
            // animation before the shake.
            if (this.confusedTarget != this.currentIndex)
            {
              this.animStep = 5;
              return;
            }
            this.confusedTargetChosen = false;
          }
          else
          {
            switch (this.targetMode)
            {
            case 1:
              if (!this.confusedTargetChosen)
              {
                if (this.confusedDamages != null)
                  this.confusedDamages = null;
                this.confusedDamages = new int[this.battle.members.size()];
                for (int i1 = 0; ; i1++)
                {
                  if (i1 >= this.battle.members.size())
                  {
                    this.confusedTargetChosen = true;
                    break;
                  }
                  if (i1 != this.currentIndex)
                  {
                    // Power is given in hundredths and truncated to a whole multiplier of at least
                    // 1. skillPower 250 gives 2, so attack 30 deals 60 minus each victim's
                    // defence; the caster's own slot stays 0.
                    int multiplier = this.skillPower / 100;
                    if (multiplier == 0)
                      multiplier = 1;
                    this.confusedDamages[i1] = ((multiplier * ((Hero)this.battle.members.elementAt(this.currentIndex)).getAttack()));
                    this.confusedDamages[i1] -= ((Hero)this.battle.members.elementAt(i1)).getDefence();
                  }
                }
              }
              // The effect plays on every other member at each call until hitResult reads 1;
              // hitResult is then cleared for the next wait.
              for (int n = 0; n < this.battle.members.size(); n++)
              {
                if (n != this.currentIndex)
                {
                  int x = ((Hero)this.battle.members.elementAt(n)).getPosX();
                  int y = ((Hero)this.battle.members.elementAt(n)).getPosY();
                  this.effects.handleAction(canvas, this, this.playbackMode, this.effectSprites, x + 20, y);
                }
              }
              if (this.hitResult == 1)
              {
                this.animStep = 5;
                this.hitResult = 0;
              }
              break;
            case 0:
              if (!this.confusedTargetChosen)
              {
                // For a single-target skill the damage is the plain attack value without crit
                // doubling. If the caster is drawn, a new target is drawn on the next call.
                this.confusedTarget = Random.range(0, this.battle.members.size() - 1);
                this.confusedDamage = ((Hero)this.battle.members.elementAt(this.currentIndex)).getAttack();
                this.confusedDamage -= ((Hero)this.battle.members.elementAt(this.confusedTarget)).getDefence();
                this.confusedTargetChosen = true;
              }
              if (this.confusedTarget == this.currentIndex)
              {
                this.confusedTargetChosen = false;
                break;
              }
              int x = ((Hero)this.battle.members.elementAt(this.confusedTarget)).getPosX();
              int y = ((Hero)this.battle.members.elementAt(this.confusedTarget)).getPosY();
              this.effects.handleAction(canvas, this, this.playbackMode, this.effectSprites, x + 20, y);
              if (this.hitResult == 1)
              {
                this.animStep = 5;
                this.hitResult = 0;
              }
              break;
            }
          }
          return;
        case 1:
          // Victims stay in mode 2 while the shake runs. Hero.patternDone is static, so it is
          // cleared when this step ends.
          ShakeEffect.enabled = true;
          if (this.critRoll < 5)
            ShakeEffect.visible = true;
          switch (this.targetMode)
          {
          case 1:
            for (int i = 0; i < this.battle.members.size(); i++)
            {
              if (i != this.currentIndex)
                ((Hero)this.battle.members.elementAt(i)).setMode(2);
            }
            break;
          case 0:
            ((Hero)this.battle.members.elementAt(this.confusedTarget)).setMode(2);
            break;
          }
          if (Hero.patternDone)
          {
            this.animStep = 2;
            ShakeEffect.enabled = false;
            ShakeEffect.visible = false;
            Hero.patternDone = false;
          }
          break;
        case 2:
          switch (this.targetMode)
          {
          case 1:
            Painter.messageId = 44;
            Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), 0);
            // With targetMode 1, each victim's number is shifted left by a quarter of its sprite
            // width.
            for (int m = 0; m < this.battle.members.size(); m++)
            {
              if (m != this.currentIndex)
              {
                ((Hero)this.battle.members.elementAt(m)).setMode(1);
                this.battle.drainHealth(m, this.confusedDamages[m]);
                Painter.drawString(canvas, Painter.numberFont, "-" + String.valueOf(this.confusedDamages[m]), ((Hero)this.battle.members.elementAt(m)).getPosX() - ((Hero)this.battle.members.elementAt(m)).getSpriteWidth() / 4, ((Hero)this.battle.members.elementAt(m)).getPosY() - this.bounceOffsets[this.bounceIndex], 11, 14);
              }
            }
            break;
          case 0:
            ((Hero)this.battle.members.elementAt(this.confusedTarget)).setMode(1);
            this.battle.drainHealth(this.confusedTarget, this.confusedDamage);
            Painter.messageId = 23;
            Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), this.confusedDamage);
            Painter.drawString(canvas, Painter.numberFont, "-" + String.valueOf(this.confusedDamage), ((Hero)this.battle.members.elementAt(this.confusedTarget)).getPosX(), ((Hero)this.battle.members.elementAt(this.confusedTarget)).getPosY() - this.bounceOffsets[this.bounceIndex], 11, 14);
            break;
          }
          // bounceIndex climbs by one per call to 9, the last index of bounceOffsets. bounceDone
          // then holds it there until the timer elapses and it returns to 0.
          if (!this.bounceDone)
            this.bounceIndex += 1;
          if (this.bounceIndex == -1 + this.bounceOffsets.length)
          {
            this.bounceDone = true;
            Painter.waitTimer.reset();
            Painter.waitTimer.setDelay(1);
            if (Painter.waitTimer.isDone())
            {
              this.animStep = 3;
              this.bounceIndex = 0;
            }
          }
          break;
        case 3:
          finishAction();
          break;
        case 4:
          handleDeaths(canvas);
          break;
        case 5:
          // Waits for the attacker's animation to finish, resets it, and then starts the victims'
          // shake in animStep 1.
          if (((Hero)this.battle.members.elementAt(this.currentIndex)).animDone)
          {
            ((Hero)this.battle.members.elementAt(this.currentIndex)).startAnimation(0);
            ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(1);
            this.animStep = 1;
          }
          break;
        }
      else
        performAttack(canvas);
      break;
    case 2:
      announceAction(canvas);
      applyStatusEffect();
      break;
    case 3:
    	// The announcement is skipped only when a skill hits all targets and there are exactly
    	// four party members. dealDamage still draws the damage lines.
    	if((party.size() != 4 || targetMode != 1)){
      announceAction(canvas);
    	}
      dealDamage(canvas);
      break;
    case 4:
    // Applies the damage computed in subPhase 3. Every applyDamageToTarget call sets subPhase 5.
    applyDamageResults();
    break;
    case 5:
    	showDowned(canvas);
      break;
    case 6:
      // statusRoll == 1 only after applyDamageToTarget's status roll succeeded. The message for
      // inflictedStatus 1..5 is shown for 4 timer units; then both values are cleared.
      if (this.statusRoll == 1)
      {    
        Painter.waitTimer.reset();
        Painter.waitTimer.setDelay(4);
        if (!Painter.waitTimer.isDone())
        {
          switch (this.inflictedStatus)
          {
          case 1:
            Painter.messageId = 31;
            break;
          case 2:
            Painter.messageId = 32;
            break;
          case 3:
            Painter.messageId = 33;
            break;
          case 4:
            Painter.messageId = 34;
            break;
          case 5:
            Painter.messageId = 35;
          }
          Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.statusTarget)).getTitle(), 0);
          break;
        }
        else
        {
          this.inflictedStatus = 0;
          this.statusRoll = 0;
        }
      }
       // Reached when there is no status to show, or once the status message has been cleared.
       this.subPhase = 7;
      break;
    case 7:
      showBrokenItems(canvas);
      break;
    }
  }

  /**
   * Redraws the action message on every call. Nothing is shown while the attacker is in mode 6 or
   * 3, the modes handleDeaths uses.
   */
  private void announceAction(Canvas canvas)
  {
    if ((((Hero)this.battle.members.elementAt(this.currentIndex)).getMode() == 6) || (((Hero)this.battle.members.elementAt(this.currentIndex)).getMode() == 3))
      return;
    if (this.actionType < 2)
    {
      if (this.critRoll <= 5)
        Painter.messageId = 19;
      else
        Painter.messageId = 1;
      Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel(), 0);
    }
    else
    {
      Painter.messageId = 9;
      // Skill actions show the label and skillName joined by a fixed phrase.
      Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(this.currentIndex)).getLabel() + "使用了" + this.skillName, 0);
    }
    // announced makes the move from subPhase 0 to 1 happen once, so calls from subPhases 1, 2 and
    // 3 redraw the message without rewinding the state machine.
    if (!this.announced)
    {
      this.subPhase = 1;
      this.announced = true;
    }
  }

  /**
   * A hitRoll within hitLimit is a miss: the target is re-picked if it is in state 3, the attack
   * animation plays, the miss number bounces, and then the turn ends. Otherwise a plain attack
   * goes on to subPhase 2. A skill either plays its effect on the targets or, when skillKind is
   * nonzero, heals the caster.
   */
  private void performAttack(Canvas canvas)
  {
    if (this.hitRoll <= this.hitLimit)
    {
      // A miss aimed at a downed target first walks the target forward, one call at a time, before
      // the miss animation starts.
      if (((Actor)this.party.elementAt(this.targetIndex)).getState() == 3)
      {
        pickRandomTarget();
        advanceTarget();
      }
      else if (!this.missAnimDone)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(4);
        if (((Hero)this.battle.members.elementAt(this.currentIndex)).animDone)
        {
          this.missAnimDone = true;
          ((Hero)this.battle.members.elementAt(this.currentIndex)).startAnimation(0);
        }
      }
      else
      {
        Painter.messageId = 3;
        Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.targetIndex)).getTitle(), 0);
        // The miss text is drawn 28 below the target's y, minus the current bounce offset.
        Painter.drawMiss(canvas, ((Actor)this.party.elementAt(this.targetIndex)).getPosX(), -this.bounceOffsets[this.bounceIndex] + (13 + (15 + ((Actor)this.party.elementAt(this.targetIndex)).getPosY())));
        if (!this.bounceDone)
          this.bounceIndex += 1;
        if (this.bounceIndex == -1 + this.bounceOffsets.length)
        {
          this.bounceDone = true;
          Painter.waitTimer.reset();
          Painter.waitTimer.setDelay(1);
          if (Painter.waitTimer.isDone())
          {
            ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(1);
            // endTurn does not clear bounceIndex or missAnimDone, so both are cleared here after
            // it.
            endTurn();
            this.bounceIndex = 0;
            this.missAnimDone = false;
          }
        }
      }
    }
    else if (this.actionType < 2)
    {
      // A plain-attack hit plays the attack animation (mode 4) until animDone. Then one worn item
      // may lose durability, and subPhase 2 shakes the target.
      pickRandomTarget();
      advanceTarget();
      ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(4);
      if (((Hero)this.battle.members.elementAt(this.currentIndex)).animDone)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).startAnimation(0);
        this.subPhase = 2;
        wearEquipment(this.targetIndex);
      }
    }
    else
    {
      // castDone becomes 1 once the cast animation is done; until then the caster is held in mode
      // 4 on each call.
      if (((Hero)this.battle.members.elementAt(this.currentIndex)).animDone)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).startAnimation(0);
        this.castDone = 1;
      }
      if (this.castDone == 0)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(4);
        return;
      }
      if (this.castDone == 1)
      {
        // While hitResult is 0, the effect keeps playing: on the chosen target, on every party
        // member not in state 3 for targetMode 1, or on the caster when skillKind is nonzero.
        if (this.hitResult == 0)
        {
          if (this.skillKind == 0) {
            switch (this.targetMode)
            {
            case 0:
              pickRandomTarget();
              advanceTarget();
              int posX = ((Actor)this.party.elementAt(this.targetIndex)).getPosX();
              int posY = ((Actor)this.party.elementAt(this.targetIndex)).getPosY();
              this.effects.handleAction(canvas, this, this.playbackMode, this.effectSprites, posX + 10, posY + 10);
              break;
            case 1:
              for (int i3 = 0; i3 < this.party.size(); i3++) {
                if (((Actor)this.party.elementAt(i3)).getState() != 3) {
                  int x = ((Actor)this.party.elementAt(i3)).getPosX() + 13;
                  int y = ((Actor)this.party.elementAt(i3)).getPosY() + 13;
                  this.effects.handleAction(canvas, this, this.playbackMode, this.effectSprites, x + 10, y + 5);
                }
              }
              break;
            }
          }
          else {
            int x = ((Hero)this.battle.members.elementAt(this.currentIndex)).getPosX();
            int y = ((Hero)this.battle.members.elementAt(this.currentIndex)).getPosY();
            this.effects.handleAction(canvas, this, this.playbackMode, this.effectSprites, x + 10, y);
          }
          return;
        }
        if (this.skillKind == 0)
        {
          this.subPhase = 2;
          this.castDone = 0;
          wearEquipment(this.targetIndex);
        }
        else
        {
          // A healing skill restores half of max health, e.g. 47 for 95, and ends the turn without
          // going through the damage subPhases.
          int maxHealth = ((Hero)this.battle.members.elementAt(this.currentIndex)).getMaxHealth();
          int heal = maxHealth / 2;
          ((Hero)this.battle.members.elementAt(this.currentIndex)).addHealth(heal);
          this.castDone = 0;
          ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(1);
          endTurn();
        }
      }
    }
  }

  /**
   * Targets stay in state 2 until Actor.shakeDone is set, after which subPhase 3 shows the damage.
   * State 3 members are left untouched.
   */
  private void applyStatusEffect()
  {
    ((Hero)this.battle.members.elementAt(this.currentIndex)).setMode(1);
    // The screen shake is enabled for every hit, but shown only when critRoll is below 5, that is
    // 0..4, which is 5 chances in 100.
    ShakeEffect.enabled = true;
    if (this.critRoll < 5)
      ShakeEffect.visible = true;
    switch (this.targetMode)
    {
    case 0:
      ((Actor)this.party.elementAt(this.targetIndex)).setState(2);
      break;
    case 1:
      for (int i = 0; i < this.party.size(); i++)
        if (((Actor)this.party.elementAt(i)).getState() == 3)
          continue;
        else ((Actor)this.party.elementAt(i)).setState(2);
    }
    // Actor.shakeDone is static, so it is cleared here to make the next action wait for its own
    // shake.
    if (Actor.shakeDone)
    {
      this.subPhase = 3;
      Actor.shakeDone = false;
      ShakeEffect.enabled = false;
      ShakeEffect.visible = false;
    }
  }

  /**
   * Amounts are computed once per action through damagePrepared, because calcDamage changes actor
   * state. The rest runs every frame to redraw the numbers.
   */
  private void dealDamage(Canvas canvas)
  {
	    if (!this.damagePrepared)
	    {
	      // Plain attacks double the attack value on a critRoll of 5 or less; skills always use
	      // the plain attack value. Attack 40 therefore gives 80 for a crit plain attack but 40
	      // for a skill.
	      if (this.actionType < 2)
	      {
	        int attack = ((Hero)this.battle.members.elementAt(this.currentIndex)).getAttack();
	        if (this.critRoll <= 5)
	          attack <<= 1;
	        this.damageAmount = calcDamage(this.targetIndex, attack);
	      }
	      else
	      {
	        int attack = ((Hero)this.battle.members.elementAt(this.currentIndex)).getAttack();
	        switch (this.targetMode)
	        {
	        case 0:
	          this.damageAmount = calcDamage(this.targetIndex, attack);
	          break;
	        case 1:
	        	// The array has one slot per party index. Downed members keep 0 and are skipped
	        	// both when drawing and in applyDamageResults.
	        	this.damageAmounts = new int[party.size()];
	            for (int m = 0; m < this.party.size(); m++)
	              if (((Actor)this.party.elementAt(m)).getState() == 3)
	                continue;
	              else damageAmounts[m] = calcDamage(m, attack);
	        }
	      }
	      this.damagePrepared = true;
	    }
	    // bounceIndex is incremented before drawing, so the first number is drawn at offset index
	    // 1.
	    if (!bounceDone)
	      bounceIndex += 1;
	    Painter.messageId = 2;
	    switch (this.targetMode)
	    {
	    // The target is set to state 1 on every call. endTurn sets it to 1 again unless it is
	    // downed.
	    case 0:
	      ((Actor)this.party.elementAt(this.targetIndex)).setState(1);
	      Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.targetIndex)).getTitle(), this.damageAmount);
	      Painter.drawString(canvas, Painter.numberFont, "-" + String.valueOf(this.damageAmount), ((Actor)this.party.elementAt(this.targetIndex)).getPosX() - 5, -this.bounceOffsets[this.bounceIndex] + (13 + ((Actor)this.party.elementAt(this.targetIndex)).getPosY()), 11, 14);
	      break;
	    case 1:
	      int temp = 0;
	      Painter.slotOffset = 0;
	      for (int m = 0; m < this.party.size(); m++)
	        if (((Actor)this.party.elementAt(m)).getState() == 3)
	          continue;
	        else
	        {
	          ((Actor)this.party.elementAt(m)).setState(1);
	          // With more than 3 members, the messages start one line higher. Each line moves
	          // slotOffset by a line, and after 4 lines slotOffset returns to 0.
	          if (this.party.size() > 3)
	            Painter.messageY = (Painter.messageYOrigin - StoryGame.fontHeight);
	          Painter.showMessage(canvas, ((Actor)this.party.elementAt(m)).getTitle(), this.damageAmounts[m]);
	          Painter.drawString(canvas, Painter.numberFont, "-" + String.valueOf(this.damageAmounts[m]), ((Actor)this.party.elementAt(m)).getPosX(), -this.bounceOffsets[this.bounceIndex] + (13 + ((Actor)this.party.elementAt(m)).getPosY()), 11, 14);
	          temp += 1;
	          Painter.slotOffset += StoryGame.fontHeight;
	          if (temp <= 3)
	            continue;
	          temp = 0;
	          Painter.slotOffset = 0;
	        }
	    }
	    // Once the last offset is reached and the timer elapses, slotOffset and messageY are
	    // restored so later messages start from the origin, and damagePrepared is cleared for the
	    // next action.
	    if (bounceIndex == -1 + bounceOffsets.length)
	    {
	      bounceDone = true;
	      Painter.waitTimer.reset();
	      Painter.waitTimer.setDelay(1);
	      if (Painter.waitTimer.isDone())
	      {
	        subPhase = 4;
	        Painter.slotOffset = 0;
	        Painter.messageY = Painter.messageYOrigin;
	        bounceIndex = 0;
	        this.damagePrepared = false;
	      }
	    }
	  }
  
	/**
	 * Subtracts the amounts computed in dealDamage. For a skill, each target may overwrite
	 * statusRoll, so with several targets the last target's roll decides whether subPhase 6 shows
	 * a message.
	 */
	private void applyDamageResults()
	  {
	    switch (this.targetMode)
	    {
	    case 0:
	      applyDamageToTarget(this.targetIndex, this.damageAmount);
	      break;
	    case 1:
	      for (int i = 0; i < this.party.size(); i++)
	        if (((Actor)this.party.elementAt(i)).getState() != 3)
	          applyDamageToTarget(i, this.damageAmounts[i]);
	    }
	  }
  /**
   * Ends a confused action: applyEffect runs for the single victim, or for every member except the
   * attacker, and animStep 4 then checks for deaths.
   */
  private void finishAction()
  {
    switch (this.targetMode)
    {
    case 0:
      this.battle.applyEffect(this.confusedTarget);
      break;
    case 1:
      for (int i = 0; i < this.battle.members.size(); i++)
        if (i != this.currentIndex)
          this.battle.applyEffect(i);
      break;
    }
    this.battle.state = 0;
    this.animStep = 4;
  }
  /**
   * Members in state 3 that are not hidden are listed with message 27, three per column. When the
   * timer elapses, every state 3 member is hidden, resetPlayerFlags runs, and poison and
   * defence halving are cleared.
   */
  private void showDowned(Canvas canvas)
  {
	    // flag1 is set if any party member is in state 3.
	    boolean flag1 = false;
	    for (int i = 0; i < this.party.size(); i++)
	      if ((((Actor)this.party.elementAt(i)).getState() == 3))
	      {
	        flag1 = true;
	        break;
	      }
	    if (flag1 == true)
	    {
	    	// flag2 is set if such a member is not yet hidden; without one there is nothing left
	    	// to announce.
	    	boolean flag2 = false;
	      for (int k = 0; k < this.party.size(); k++)
	        if ((((Actor)this.party.elementAt(k)).getState() == 3) && (!((Actor)this.party.elementAt(k)).isHiddenFlag()))
	        {
	          flag2 = true;
	          break;
	        }
	      
	      if (flag2 == true)
	      {
	    	int j = 0;
	        Painter.messageY = Painter.messageYOrigin;
	        for (int l = 0; l < this.party.size(); l++)
	          if ((((Actor)this.party.elementAt(l)).getState() == 3) && (!((Actor)this.party.elementAt(l)).isHiddenFlag()))
	          {
	            Painter.messageId = 27;
	            // Each listed member resets and checks the shared timer, and the first check after
	            // it elapses takes the else branch.
	            Painter.waitTimer.reset();
	            Painter.waitTimer.setDelay(4);
	            if (!Painter.waitTimer.isDone())
	            {
	              Painter.showMessage(canvas, ((Actor)this.party.elementAt(l)).getTitle(), 0);
	              j += 1;
	              Painter.messageY = (Painter.messageY + StoryGame.fontHeight);
	              if (j <= 2)
	                continue;
	              Painter.messageY = Painter.messageYOrigin;
	              j = 0;
	            }
	            else
	            {
	              Painter.messageY = Painter.messageYOrigin;
	              // Every downed, unhidden member is reset and then hidden. The loop condition
	              // needs the member to be unhidden, so the remaining iterations do nothing and
	              // subPhase 6 follows.
	              for (int i2 = 0; i2 < this.party.size(); i2++)
	                if ((((Actor)this.party.elementAt(i2)).getState() == 3) && (!((Actor)this.party.elementAt(i2)).isHiddenFlag()))
	                {
	                  this.battle.resetPlayerFlags(i2);
	                  ((Actor)this.party.elementAt(i2)).setPoison(0);
	                  ((Actor)this.party.elementAt(i2)).setDefenceHalved(0);
	                }
	              for (int i1 = 0; i1 < this.party.size(); i1++)
	                if (((Actor)this.party.elementAt(i1)).getState() == 3)
	                  ((Actor)this.party.elementAt(i1)).setHidden(true);
	              this.battle.resetPlayerFlags(l);
	              ((Actor)this.party.elementAt(l)).setPoison(0);
	              ((Actor)this.party.elementAt(l)).setDefenceHalved(0);
	              this.subPhase = 6;
	            }
	          }
	      }
	      else
	        this.subPhase = 6;
	    }
	    else
	    {
	      this.subPhase = 6;
	      return;
	    }
	  }

  /**
   * Each member in mode 6 is shown with message 16 until the timer elapses and is then set to mode
   * 3. After that, frozen == 1 returns to phase 2's animStep 2 and any other value ends the turn
   * through resetTurn. With no member in mode 6, the same choice is made at once.
   */
  private void handleDeaths(Canvas canvas)
  {
    int i = 0;
    for (int j = 0; j < this.battle.members.size(); j++)
      if (((Hero)this.battle.members.elementAt(j)).getMode() == 6)
      {
        i = 1;
        break;
      }
    if (i == 1)
    {
      for (int k = 0; k < this.battle.members.size(); k++)
      {
        if (((Hero)this.battle.members.elementAt(k)).getMode() == 6)
        {
          Painter.messageY = Painter.messageYOrigin;
          Painter.messageId = 16;
          Painter.waitTimer.reset();
          Painter.waitTimer.setDelay(4);
          if (!Painter.waitTimer.isDone())
          {
            Painter.showMessage(canvas, ((Hero)this.battle.members.elementAt(k)).getLabel(), 0);
            // Lines move down by one font height per member while the message is showing.
            Painter.messageY += StoryGame.fontHeight;
          }
          else
          {
            Painter.messageY = Painter.messageYOrigin;
            ((Hero)this.battle.members.elementAt(k)).setMode(3);
            if (this.battle.frozen == 1)
              this.animStep = 2;
            else
              resetTurn();
          }
        }
      }
    }
    else {
    	
    	if (this.battle.frozen == 1)
        this.animStep = 2;
      else {
    	  resetTurn();
      }
    }
    
  }

  /**
   * Clears the confused-attack target choice and hitResult, then ends the turn.
   */
  private void resetTurn()
  {
    this.confusedTargetChosen = false;
    this.hitResult = 0;
    endTurn();
  }
  /**
   * For the member at wornIndex, each worn item with a durability of 0 is shown
   * by name. The index then moves on after the timer and returns to 0 once it passes the last
   * party member.
   */
  private void showBrokenItems(Canvas canvas)
  {
    boolean flag = false;
    int i = this.wornIndex;
    // Downed members are skipped; for the others, any equipped item at durability 0 sets flag.
    if (((Actor)this.party.elementAt(i)).getState() != 3)
    {
      Equipment[] items = EquipBank.getItems(i);
      for (int j = 0; j < items.length; j++)
        if ((items[j].getEquippedSlot() != 0) && (items[j].getDurability() == 0))
        {
          flag = true;
          break;
        }
    }
    if (flag == true)
    {
      if (!this.wornLoaded)
      {
        // wornItems is loaded once per member; wornLoaded is cleared whenever wornIndex moves on.
        this.wornItems = EquipBank.getItems(this.wornIndex);
        this.wornLoaded = true;
      }
      for (int k = 0; k < this.wornItems.length; k++)
        if ((this.wornItems[k].getEquippedSlot() != 0) && (this.wornItems[k].getDurability() == 0))
        {
          Painter.waitTimer.reset();
          Painter.waitTimer.setDelay(4);
          if (!Painter.waitTimer.isDone())
            Painter.showMessage(canvas, ((Actor)this.party.elementAt(this.wornIndex)).getTitle(), this.wornItems[k].getName());
          else
          {
            this.wornLoaded = false;
            this.wornIndex += 1;
            break;
          }
        }
    }
    else this.wornIndex += 1;
    // When every party index has been checked, wornIndex returns to 0 and the turn ends. This is
    // the last subPhase of a hit.
    if (this.wornIndex == this.party.size())
    {
      this.wornIndex = 0;
      this.wornLoaded = false;
      endTurn();
    }
  }

 
  /**
   * Type 10 reads the member's evasion and any other type reads magic evasion. Equipment in all
   * five slots adds the same column: evasion 20 plus items giving 6 and 4 makes 30.
   */
  private int calcEvasion(int member, int type)
  {
    int evasion = 0;
    if(type == 10)
    	evasion = ((Actor)this.party.elementAt(member)).getEvasion();
    else
    	evasion = ((Actor)this.party.elementAt(member)).getMagicEvasion();
    return evasion + sumStat(member,type);
  }
  
  /**
   * Adds column type over the items in slots 2 through 6 of party member i; an empty slot adds 0.
   */
  public static int sumStat(int i, int type)
  {
	int j = getEquipStat(i, 2, type);
    int k = getEquipStat(i, 3, type);
    int m = getEquipStat(i, 4, type);
    int n = getEquipStat(i, 5, type);
    int ss = getEquipStat(i, 6, type);
    return j  + k + m + n + ss;
  }

  /**
   * Computes damage to party member from attack, minus that member's defence, floored at 0. For
   * example, an attack of 40 doubled on a crit gives 80; with 50 defence that is 30 damage, or 55
   * when isDefenceHalved halves the defence to 25. The call also has side effects: while a defence
   * buff is on, each call advances its hit counter. On the second call the buff is cleared and
   * its amount is taken off the defence again. So each target must be evaluated only once per
   * action, which dealDamage guarantees through damagePrepared.
   */
  private int calcDamage(int member, int attack)
  {
    int buff = 0;
    int total;
    int weapon ;
    int hat;
    int body ;
    int artifact;
    int scroll;
    int defence;
    int magicDefence;
    if (this.actionType < 2)
    {
    	// Plain attacks sum column 7 (defence); the branch below sums column 8 (magic defence) for
    	// skills.
    	weapon = getEquipStat(member, 2, 7);
    	hat = getEquipStat(member, 3, 7);
    	body = getEquipStat(member, 4, 7);
    	artifact = getEquipStat(member, 5, 7);
    	scroll = getEquipStat(member, 6, 7);
      defence = ((Actor)this.party.elementAt(member)).getDefence();
      // Starting from a counter of 0, the first hit counts 1 and keeps the buff. The second hit
      // counts 2, so the buff is switched off and its amount subtracted from defence before the
      // total is taken.
      if(((Actor)this.party.elementAt(member)).isDefenceBuffed())
      {
      	((Actor)this.party.elementAt(member)).incrementDefenceBuffHits(1);
      	if(((Actor)this.party.elementAt(member)).getDefenceBuffHits() == 2)
      	{
      		((Actor)this.party.elementAt(member)).resetDefenceBuffHits(0);
      		((Actor)this.party.elementAt(member)).setDefenceBuffed(false);
      		buff = ((Actor)this.party.elementAt(member)).getDefenceBuff();
      		((Actor)this.party.elementAt(member)).addDefence(-buff);
      	}
      }
      
      total = weapon + hat + body + artifact + scroll + defence;
      // Halving uses integer division over defence plus equipment: 30 plus 21 from items gives 51,
      // which becomes 25.
      if (isDefenceHalved(member))
        total /= 2;
    }
    else
    {
    	weapon = getEquipStat(member, 2, 8);
    	hat = getEquipStat(member, 3, 8);
    	body = getEquipStat(member, 4, 8);
    	artifact = getEquipStat(member, 5, 8);
    	scroll = getEquipStat(member, 6, 8);
      magicDefence = ((Actor)this.party.elementAt(member)).getMagicDefence();
      if(((Actor)this.party.elementAt(member)).isMagicDefenceBuffed()){
      	((Actor)this.party.elementAt(member)).incrementMagicDefenceBuffHits(1);
      	if(((Actor)this.party.elementAt(member)).getMagicDefenceBuffHits() == 2){
      		((Actor)this.party.elementAt(member)).resetMagicDefenceBuffHits(0);
      		((Actor)this.party.elementAt(member)).setMagicDefenceBuffed(false);
      		buff = ((Actor)this.party.elementAt(member)).getMagicDefenceBuff();
      		((Actor)this.party.elementAt(member)).addMagicDefence(-buff);
      	}
      }
      total = weapon + hat + body + artifact + scroll + magicDefence;
      if (isDefenceHalved(member))
        total /= 2;
    }
    int damage = attack - total;
    if (damage <= 0)
      damage = 0;
    return damage;
  }

  private boolean isDefenceHalved(int member) {
    boolean halved = false;
    if (((Actor)this.party.elementAt(member)).getDefenceHalved() != 0)
      halved = true;
    return halved;
  }
  /**
   * Finds the item id worn by member in slot. An id of 0 means no item and returns 0; otherwise
   * the column is read from /allEquip.db and parsed, and parseInt throws NumberFormatException for
   * a value that is not an integer.
   */
  public static int getEquipStat(int member, int slot, int column)
  {
    int itemId = EquipBank.findIdByCode(member, slot);
    int n = 0;
    if (itemId != n)
    {
      String value = Database.lookup("/allEquip.db", String.valueOf(itemId), column);
      n = Integer.parseInt(value);
    }
    return n;
  }
  /**
   * A 1..6 roll: every item worn in the slot equal to the roll loses one durability, and it is
   * taken off once its durability is 0 or less.
   */
  private static void wearEquipment(int member) {
    int roll = Random.range(1, 6);
    Equipment[] items = EquipBank.getItems(member);
    for (int j = 0; j < items.length; j++) {
      int slot = items[j].getEquippedSlot();
      if (slot == roll) {
        items[j].decrementDurability(1);
        if (items[j].getDurability() <= 0) {
        	items[j].setEquippedSlot(0);
        }
      }
    }
  }

  /**
   * A target not in state 3 returns to state 1. Confusion lasts two of this member's turns:
   * confusionTurns counts up to 2 and then clears it. currentIndex is not wrapped here. targetMode goes
   * back to 0, so a following plain attack hits a single target.
   */
  public final void endTurn()
  {
    // targetIndex is read even when no target was picked this turn, so it must still be a valid
    // party index.
    if (((Actor)this.party.elementAt(this.targetIndex)).getState() != 3)
      ((Actor)this.party.elementAt(this.targetIndex)).setState(1);
    this.targetChosen = false;
    if (((Hero)this.battle.members.elementAt(this.currentIndex)).getConfusion() != 0)
    {
      ((Hero)this.battle.members.elementAt(this.currentIndex)).incrementConfusionTurns(1);
      if (((Hero)this.battle.members.elementAt(this.currentIndex)).getConfusionTurns() == 2)
      {
        ((Hero)this.battle.members.elementAt(this.currentIndex)).resetConfusionTurns(0);
        ((Hero)this.battle.members.elementAt(this.currentIndex)).setConfusion(0);
      }
    }
    this.currentIndex += 1;
    this.useRolled = false;
    this.skillKindRead = false;
    this.setupDone = false;
    this.subPhase = 0;
    this.announced = false;
    this.bounceDone = false;
    this.hitResult = 0;
    this.attackRolled = 0;
    this.skillLoaded = false;
    this.targetMode = 0;
    initialized = 0;
    this.animStep = 0;
    this.phase = 0;
  }

  /**
   * Starts the member sequence again from index 0 and clears the same per-turn flags as endTurn.
   * It leaves target states and confusion counters alone, and statusPending, castDone,
   * bounceIndex, missAnimDone, wornIndex and damagePrepared keep their values.
   */
  public final void reset()
  {
    this.currentIndex = 0;
    this.targetChosen = false;
    this.setupDone = false;
    this.subPhase = 0;
    this.announced = false;
    this.bounceDone = false;
    this.hitResult = 0;
    this.attackRolled = 0;
    this.skillLoaded = false;
    this.targetMode = 0;
    initialized = 0;
    this.animStep = 0;
    this.phase = 0;
    this.useRolled = false;
    this.skillKindRead = false;
  }

  /**
   * Subtracts damage with addHp, then either marks the target downed or, for a skill, rolls a
   * status; in every case it moves on to subPhase 5.
   */
  private void applyDamageToTarget(int member, int damage)
  {
    ((Actor)this.party.elementAt(member)).addHp(-damage);
    // State 3 is set when isAlive() returns false. The status roll below is reached only when
    // isAlive() returns true. State 3 members are skipped as targets everywhere else in this class.
    if (!((Actor)this.party.elementAt(member)).isAlive())
      ((Actor)this.party.elementAt(member)).setState(3);
    else
      if (this.actionType >= 2)
        if (this.skillStatus != 0)
        {
          // A 1 in 10 roll for skills with a nonzero skillStatus. The status goes into the slot
          // matching skillStatus, and only if that slot is empty. Types 1 and 4 also require each
          // other's slot to be empty. statusTarget is recorded on every roll of 1, but inflictedStatus
          // changes only if a slot was filled.
          this.statusRoll = Random.range(1, 10);
          if (this.statusRoll == 1)
          {
            switch (this.skillStatus)
            {
            case 1:
              if ((((Actor)this.party.elementAt(member)).getPoison() == 0) && (((Actor)this.party.elementAt(member)).getCurse() == 0))
              {
                ((Actor)this.party.elementAt(member)).setPoison(this.skillStatus);
                this.inflictedStatus = 1;
              }
              break;
            case 2:
              if (((Actor)this.party.elementAt(member)).getConfusion() == 0)
              {
                ((Actor)this.party.elementAt(member)).setConfusion(this.skillStatus);
                this.inflictedStatus = 2;
              }
              break;
            case 3:
              if (((Actor)this.party.elementAt(member)).getSeal() == 0)
              {
                ((Actor)this.party.elementAt(member)).setSeal(this.skillStatus);
                this.inflictedStatus = 3;
              }
              break;
            case 4:
              if ((((Actor)this.party.elementAt(member)).getCurse() == 0)  && (((Actor)this.party.elementAt(member)).getPoison() == 0))
              {
                ((Actor)this.party.elementAt(member)).setCurse(this.skillStatus);
                this.inflictedStatus = 4;
              }
              break;
            case 5:
              // Type 5 writes defenceHalved, which isDefenceHalved reads, so the target's defence is halved
              // in later calcDamage calls.
              if (((Actor)this.party.elementAt(member)).getDefenceHalved() == 0)
              {
                ((Actor)this.party.elementAt(member)).setDefenceHalved(this.skillStatus);
                this.inflictedStatus = 5;
              }
              break;
            }
            this.statusTarget = member;
          }
        }
    this.subPhase = 5;
  }
  }

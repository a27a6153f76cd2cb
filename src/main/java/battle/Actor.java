package battle;

import app.bank.Database;

/**
 * A party member: the stats of an /allRole.db row (current value, the base that level-ups grow
 * from, and the cap), statuses, buffs, and the name strip drawn in battle.
 */
public final class Actor {
	public static boolean shakeDone = false;


	private String title;
	private int hp;
	private int hpBase;
	private int hpMax;
	private int mp;
	private int mpBase;
	private int mpMax;
	private int state;
	private int level;
	private int kind;
	private int speedBase;
	private int speed;
	private int defence;
	private int defenceBase;
	private int defenceMax;
	private boolean defenceBuffed;
	private int defenceBuffHits;
	private int defenceBuff;
	private int magicDefence;
	private int magicDefenceBase;
	private int magicDefenceMax;
	private boolean magicDefenceBuffed;
	private int magicDefenceBuffHits;
	private int magicDefenceBuff;
	private int attack;
	private int attackBase;
	/**
	 * Static and shared by all actors. It starts at 50 and is the value behind setTotalGold,
	 * getTotalGold and addGoldSum.
	 */
	private static int gravityCount = 50;
	private int exp;
	private boolean levelChecked;
	private boolean levelUp;
	private int maxValue;
	private int critical;
	private boolean promoted;
	private int mode;
	private int evasion;
	private int evasionBase;
	private int extraA;
	private int magicEvasion;
	private int magicEvasionBase;
	private int poison;
	private int curse;
	private int seal;
	private int defenceHalved;
	private int confusion;
	private int confusionTurns;
	private boolean hidden;
	private int magicBase;
	private static int totalScore;
	public static int sharedAmmoMax;
	private int nameRow;
	private int magic;
	private static boolean soundOn;
	private static boolean musicOn;

	public Actor() {}

	public final void setPromoted(boolean m) {
		promoted = m;
	}

	public final boolean isPromoted() {
		return promoted;
	}
	//set actor title
	public final void setTitle(String t) {
		title = t;
	}
	//get actors title
	public final String getTitle() {
		return title;
	}
	//set actor level
	public final void setLevel(int value) {
		level = value;
	}
	//get actor level
	public final int getLevel() { 
		return level;
	}
	//add one level
	public final void addLevel(int value) {
		// The argument is ignored. Each call adds 1, up to a cap of 50.
		level += 1;
		if (level >= 50) {
			level = 50;
		}
	}

	// loads based on data from the inputed id
	public final void load(String table, int id) {
		// data must have at least 14 entries or data[13] throws. A non-numeric field throws
		// NumberFormatException part way through, leaving the fields set before it with new values
		// and the rest with old ones.
		String[] data = Database.getFields(table, String.valueOf(id), 0, 13);


		kind = Integer.parseInt(data[0]);

		title = data[1];
		// Column 2 fills hp, hpMax and hpBase. A loaded actor starts at full hp, and getHpBase
		// returns the same number.
		hp = (hpMax = Integer.parseInt(data[2]));
		hpBase = Integer.parseInt(data[2]);
		
		// Column 3 fills mp, mpBase and mpMax, so getMp starts at its addMp cap.
		mp = (mpBase = (mpMax = Integer.parseInt(data[3])));
		
		magicBase = Integer.parseInt(data[4]);
		
		nameRow = Integer.parseInt(data[5]);
		
		magic = Integer.parseInt(data[6]);
		
		speedBase = (speed = Integer.parseInt(data[7]));
		
		attack = (attackBase = Integer.parseInt(data[8]));
		
		defence = (defenceBase = (defenceMax = Integer.parseInt(data[9])));
		
		magicDefence = (magicDefenceBase = (magicDefenceMax = Integer.parseInt(data[10])));
		
		critical = Integer.parseInt(data[11]);
		
		evasion = (evasionBase = Integer.parseInt(data[12]));
		
		magicEvasion = (magicEvasionBase = Integer.parseInt(data[13]));
		
		// Overrides the loaded data: getLevel returns 1 and getMode returns 10. state 1 leaves
		// updateShake idle until state 2 is set.
		this.level = 1;
		this.maxValue = 10;
		this.state = 1;
	}

	//set actor kind
	public final void setKind(int value) {
		kind = value;
	}
	//get actor kind
	public final int getKind() {
		return kind;
	}
	//set actor state
	public final void setState(int state) {
		this.state = state;
	}
	//get actor state
	public final int getState() {
		return state;
	}
	//set actor current hp
	public final void setHpCur(int hp) {
		this.hp = hp;
	}
	//get actor current hp
	public final int getHpCur() {
		return hp;
	}

	//add to actor hp, kept between zero and max hp
	public final void addHp(int value) {
		// Example: with hpMax 30 and hp 25, adding 10 gives 30 and adding -40 gives 0. setHpCur
		// and setHpMax do not clamp, so hp can exceed hpMax until the next addHp.
		hp += value;
		if (hp <= 0) {
			hp = 0;
		}
		if (hp >= hpMax) {
			hp = hpMax;
		}
	}
	//returns true while hp is above zero
	public final boolean isAlive() {
		return hp > 0;
	}
	//set max hp
	public final void setHpMax(int max) {
		this.hpMax = max;
	}
	//get max hp
	public final int getHpMax() {
		return hpMax;
	}
	//set base hp
	public final void setHpBase(int value) {
		hpBase = value;
	}
	//get base hp
	public final int getHpBase() {
		return hpBase;
	}
	//set current mp
	public final void setMp(int value) {
		mp = value;
	}
	//get current mp
	public final int getMp() {
		return mp;
	}
	//adds to mp, kept between zero and the mp cap
	public final void addMp(int value) {
		mp += value;
		if (mp <= 0) {
			mp = 0;
		}
		if (mp >= mpMax) {
			mp = mpMax;
		}
	}
	//set actor mp cap
	public final void setMpMax(int value) {
		mpMax = value;
	}
	//get actor mp cap
	public final int getMpMax() {
		return mpMax;
	}
	//set actor base mp
	public final void setMpBase(int value) {
		mpBase = value;
	}
	//get actor base mp
	public final int getMpBase() {
		return mpBase;
	}
	//set actor base speed
	public final void setSpeedBase(int value) {
		speedBase = value;
	}
	//get actor base speed
	public final int getSpeedBase() {
		return speedBase;
	}
	//set actor speed
	public final void setSpeed(int spd) {
		speed = spd;
	}
	//get actor speed
	public final int getSpeed() {
		return speed;
	}
	//set physical defence
	public final void setDefence(int value) {
		defence = value;
	}
	//get physical defence
	public final int getDefence() {
		return defence;
	}
	//set base physical defence
	public final void setDefenceBase(int value) {
		defenceBase = value;
	}
	//get base physical defence
	public final int getDefenceBase() {
		return defenceBase;
	}
	//set physical defence cap
	public final void setDefenceMax(int value) {
		defenceMax = value;
	}
	//get physical defence cap
	public final int getDefenceMax() {
		return defenceMax;
	}
	//adds to physical defence, with no cap
	public final void addDefence(int value) {
		defence += value;
	}
	//set base magic defence
	public final void setMagicDefenceBase(int value) {
		magicDefenceBase = value;
	}
	//get base magic defence
	public final int getMagicDefenceBase() {
		return magicDefenceBase;
	}
	//sets if a physical defence buff is on
	public final void setDefenceBuffed(boolean on) {
		defenceBuffed = on;
	}
	//returns if a physical defence buff is on
	public final boolean isDefenceBuffed() {
		return defenceBuffed;
	}
	//resets buff hit count
	public final void resetDefenceBuffHits(int f) {
		defenceBuffHits = 0;
	}
	//gets buff hit count
	public final int getDefenceBuffHits() {
		return defenceBuffHits;
	}
	//increments buff hit count
	public final void incrementDefenceBuffHits(int f) {
		defenceBuffHits += 1;
	}
	//sets the buff amount
	public final void setDefenceBuff(int amount) {
		defenceBuff = amount;
	}
	//gets the buff amount
	public final int getDefenceBuff() {
		return defenceBuff;
	}
	//sets magic defence
	public final void setMagicDefence(int value) {
		magicDefence = value;
	}
	public final int getMagicDefence() {
		return magicDefence;
	}
	//adds to magic defence
	public final void addMagicDefence(int value) {
		magicDefence += value;
	}

	public final void setMagicDefenceMax(int value) {
		magicDefenceMax = value;
	}

	public final int getMagicDefenceMax() {
		return magicDefenceMax;
	}
	//sets if a magic defence buff is on
	public final void setMagicDefenceBuffed(boolean on) {
		magicDefenceBuffed = on;
	}
	//gets if a magic defence buff is on
	public final boolean isMagicDefenceBuffed() {
		return magicDefenceBuffed;
	}
	//resets magic buff hit count
	public final void resetMagicDefenceBuffHits(int c) {
		magicDefenceBuffHits = 0;
	}
	//gets magic buff hit count
	public final int getMagicDefenceBuffHits() {
		return magicDefenceBuffHits;
	}
	//increments magic buff hit count
	public final void incrementMagicDefenceBuffHits(int c) {
		magicDefenceBuffHits += 1;
	}


	public final void setMagicDefenceBuff(int amount) {
		magicDefenceBuff = amount;
	}
	//gets the magic buff amount
	public final int getMagicDefenceBuff() {
		return magicDefenceBuff;
	}
	//set base magic attack
	public final void setMagicBase(int value) {
		magicBase = value;
	}
	//get base magic attack
	public final int getMagicBase() {
		return magicBase;
	}
	//set name row
	public final void setNameRow(int row) {
		nameRow = row;
	}
	//get name row
	public final int getNameRow() {
		return nameRow;
	}
	//set magic attack
	public final void setMagic(int value) {
		magic = value;
	}
	//get magic attack
	public final int getMagic() {
		return magic;
	}
	//set attack
	public final void setAttack(int value) {
		attack = value;
	}
	//get attack
	public final int getAttack() {
		return attack;
	}
	//set base attack
	public final void setAttackBase(int value) {
		attackBase = value;
	}
	//get base attack
	public final int getAttackBase() {
		return attackBase;
	}
	//set critical chance
	public final void setCritical(int value) {
		this.critical = value;
	}
	public final int getCritical() {
		return critical;
	}
	//increment critical chance
	public final void incrementCritical(int x) {
		critical += 1;
	}
	//set total gold
	public static void setTotalGold(int g) {
		gravityCount = g;
	}
	//get total gold
	public static int getTotalGold() {
		return gravityCount;
	}
	//add gold sum, kept between 0 and 99999
	public static void addGoldSum(int g) {
		// Example: 99990 plus 20 gives 99999, and 10 minus 30 gives 0.
		gravityCount += g;
		if (gravityCount <= 0) {
			gravityCount = 0;
		}
		if (gravityCount >= 99999) {
			gravityCount = 99999;
		}
	}
	//set experience
	public final void setExp(int value) {
		exp = value;
	}
	//gets experience
	public final int getExp() {
		return exp;
	}
	//add experience, with a floor of 0 and no cap
	public final void addExp(int value) {
		exp += value;
		if (exp <= 0) {
			exp = 0;
		}
	}
	//marks the level check done
	public final void setLevelChecked(boolean done) {
		levelChecked = done;
	}
	//gets if the level check is done
	public final boolean isLevelChecked() {
		return levelChecked;
	}

	//sets level up flag
	public final void setLevelUp(boolean flag) {
		levelUp = flag;
	}
	//gets level up flag
	public final boolean isLevelUp() {
		return levelUp;
	}
	//set mode
	public final void setMode(int i) {
		// Uses maxValue, which load sets to 10. setExtraA and getModeValue use the
		// separate mode field.
		maxValue = i;
	}
	//get mode
	public final int getMode() {
		return maxValue;
	}

	public final void setPoison(int value) {
		poison = value;
	}

	public final int getPoison() {
		return poison;
	}

	public final void setSeal(int value) {
		seal = value;
	}

	public final int getSeal() {
		return seal;
	}
	//set curse
	public final void setCurse(int value) {
		curse = value;
	}
	//get curse
	public final int getCurse() {
		return curse;
	}
	//set confusion
	public final void setConfusion(int value) {
		confusion = value;
	}

	public final int getConfusion() {
		return confusion;
	}
	//reset confusion turns
	public final void resetConfusionTurns(int c) {
		confusionTurns = 0;
	}
	//get confusion turns
	public final int getConfusionTurns() {
		return confusionTurns;
	}
	//increment confusion turns
	public final void incrementConfusionTurns(int c) {
		confusionTurns += 1;
	}

	public final void setDefenceHalved(int value) {
		defenceHalved = value;
	}
	//get defence halved
	public final int getDefenceHalved() {
		return defenceHalved;
	}
	//set mode
	public final void setExtraA(int kind) {
		mode = kind;
	}
	//get mod value
	public final int getModeValue() {
		return mode;
	}

	public final void setEvasion(int value) {
		// evasion and evasionBase are loaded from column 12, magicEvasion and magicEvasionBase
		// from column 13. setExtraD's extraA is never loaded.
		this.evasion = value;
	}

	public final int getEvasion() {
		return evasion;
	}

	public final void setEvasionBase(int value) {
		this.evasionBase = value;
	}

	public final int getEvasionBase() {
		return evasionBase;
	}

	public final void setExtraD(int value) {
		extraA = value;
	}

	public final int getExtraD() {
		return extraA;
	}

	public final void setMagicEvasion(int value) {
		magicEvasion = value;
	}

	public final int getMagicEvasion() {
		return magicEvasion;
	}

	public final void setMagicEvasionBase(int value) {
		magicEvasionBase = value;
	}

	public final int getMagicEvasionBase() {
		return magicEvasionBase;
	}

	public static void setPictureY(int picturey) {
		// Static, so every actor shares this value.
		totalScore = picturey;
	}

	public static int getPictureY() {
		return totalScore;
	}

	public static void addPictureY(int picturey) {
		totalScore += picturey;
	}

	public static void setAmmoMax(int a) {
		sharedAmmoMax = a;
	}

	public static int getAmmoMax() {
		return sharedAmmoMax;
	}

	public static void addAmmo(int ammo) {
		// Static and shared. It has a floor of 0 and no upper cap.
		sharedAmmoMax += ammo;
		if (sharedAmmoMax <= 0) {
			sharedAmmoMax = 0;
		}
	}
	//sets hidden flag

	public final void setHidden(boolean h) {
		hidden = h;
	}
	//gets hidden flag
	public final boolean isHiddenFlag() {
		return hidden;
	}
	//turn sound on or off
	public static void setSoundOn(boolean s) {
		soundOn = s;
	}
	//return boolean true false on if it is on
	public static boolean isSoundOn() {
		return soundOn;
	}
	//set music on or off
	public static void setMusicOn(boolean s) {
		musicOn = s;
	}
	//get music and if it is on or off
	public static boolean isMusicOn() {
		return musicOn;
	}

	public static void setEventFlag(int f) {
		setSoundOn(f != 0);
		setMusicOn(f != 0);
	}

	private int shake;
	/**
	 * The index and the shakeDone flag are static, but shake is per actor. Actors in state 2 all
	 * advance one shared sequence. Once the last table entry is used, shakeDone turns true and
	 * every actor stops shaking until it is set false again.
	 */
	private static int shakeIndex;
	private int[] shakeTable = {3, -3, 2, -2, 0};

	public final void updateShake() {
		switch (state) {
		case 2: 
			if (!shakeDone) {
				// Over five calls shake takes 3, -3, 2, -2, 0 and then stays 0.
				shake = shakeTable[shakeIndex];
				shakeIndex += 1;


				if (shakeIndex == shakeTable.length) {
					shakeDone = true;
					shakeIndex = 0;
					shake = 0;
				}

			}

			break;
		}
	}

	public static KGame.Image picture;
	private int posX;
	private int posY;

	public final void drawActor(KGame.Canvas canvas) {
		drawName(canvas, posX + shake, posY, nameRow);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public static void loadPicture() {
		picture = KGame.Resources.loadImage("/picture/actorName.png");
	}

	public static void drawName(KGame.Canvas canvas, int x, int y, int index) {
		if (picture != null) {
			// Each name is a 37 by 13 cell stacked vertically. For index 2 the image is drawn 26
			// pixels higher, so row 2 lands in the clip. The clip is reset after the call.
			// Nothing is drawn before loadPicture has run.
			canvas.setClip(x, y, 37, 13);
			canvas.drawImage(picture, x, y - index * 13, 20);
			canvas.resetClip();
		}
	}


	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}
}

package battle;

import app.bank.Database;

/**
 * Many accessors read or write a field other than the one their name suggests. Each comment below
 * names the field a pair actually shares.
 */
public final class Actor {
	public static boolean selected = false;


	private String title;
	private int hp;
	private int mp;
	private int hpMax;
	private int attack;
	private int defence;
	private int hpLimit;
	private int state;
	private int mpValue;
	private int kind;
	private int speed;
	private int agility;
	private int exp;
	private int gold;
	private int luck;
	private boolean dead;
	private int frames;
	private int skill;
	private int skillTimer;
	private int stamina;
	private int power;
	private boolean visible;
	private int counter;
	private int sprite;
	private int width;
	private int height;
	/**
	 * Static and shared by all actors. It starts at 50 and is the value behind setTotalGold,
	 * getTotalGold and addGoldSum.
	 */
	private static int gravityCount = 50;
	private int score;
	private boolean flagA;
	private boolean flagB;
	private int maxValue;
	private int tick;
	private boolean moving;
	private int mode;
	private int rangeA;
	private int rangeB;
	private int extraA;
	private int extraB;
	private int extraC;
	private int slotA;
	private int slotCValue;
	private int slotC;
	private int slotD;
	private int slotE;
	private int tickCount;
	private boolean hidden;
	private int totalGold;
	private static int totalScore;
	public static int sharedAmmoMax;
	private int ammo;
	private int ammoMax;
	private static boolean soundOn;
	private static boolean musicOn;

	public Actor() {}

	public final void setPromoted(boolean m) {
		moving = m;
	}

	public final boolean isPromoted() {
		return moving;
	}
	//set actor title
	public final void setTitle(String t) {
		title = t;
	}
	//get actors title
	public final String getTitle() {
		return title;
	}
	//set mp value
	public final void setMp(int m) {
		mpValue = m;
	}
	//get mp value
	public final int getLevel() { 
		return mpValue;
	}
	//restore mp value
	public final void restoreMp(int m) {
		// The argument is ignored. Each call adds 1, up to a cap of 50.
		mpValue += 1;
		if (mpValue >= 50) {
			mpValue = 50;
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
		// Column 2 fills hp, hpMax and mp. A loaded actor starts at full hp, and getAtk returns
		// the same number.
		hp = (hpMax = Integer.parseInt(data[2]));
		mp = Integer.parseInt(data[2]);
		
		// Column 3 fills attack and hpLimit, so getDef starts at its addDef cap.
		attack = (defence = (hpLimit = Integer.parseInt(data[3])));
		
		totalGold = Integer.parseInt(data[4]);
		
		ammo = Integer.parseInt(data[5]);
		
		ammoMax = Integer.parseInt(data[6]);
		
		speed = (agility = Integer.parseInt(data[7]));
		
		width = (height = Integer.parseInt(data[8]));
		
		exp = (gold = (luck = Integer.parseInt(data[9])));
		
		skillTimer = (stamina = (power = Integer.parseInt(data[10])));
		
		tick = Integer.parseInt(data[11]);
		
		rangeA = (rangeB = Integer.parseInt(data[12]));
		
		extraB = (extraC = Integer.parseInt(data[13]));
		
		// Overrides the loaded data: getMp returns 1 and getMode returns 10. state 1 leaves
		// updateShake idle until state 2 is set.
		this.mpValue = 1;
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
	public final boolean isDead() {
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
	//set attack
	public final void setAtk(int atk) {
		// Uses mp, which loadFromTable also sets from column 2.
		mp = atk;
	}
	//get attack
	public final int getAtk() {
		return mp;
	}
	//set defence
	public final void setDef(int defense) {
		// getDef, setDef and addDef all use the attack field.
		attack = defense;
	}
	//get defence
	public final int getDef() {
		return attack;
	}
	//adds to defence, kept between zero and the hp limit
	public final void addDef(int value) {
		attack += value;
		if (attack <= 0) {
			attack = 0;
		}
		if (attack >= hpLimit) {
			attack = hpLimit;
		}
	}
	//set actor hp limit
	public final void setHpLimit(int v) {
		hpLimit = v;
	}
	//get actor hp limit
	public final int getHpLimit() {
		return hpLimit;
	}
	//set actor mp value
	public final void setMpValue(int mp) {
		// Uses defence. This is not the field behind getMp and setMp.
		defence = mp;
	}
	//get actor mp value
	public final int getMpValue() {
		return defence;
	}
	//set actor kind again
	public final void setKindRaw(int k) {
		// Uses speed, column 7. setSpeed and getSpeed use agility, also loaded from column 7.
		speed = k;
	}
	//get actor kind again
	public final int getKindRaw() {
		return speed;
	}
	//set actor speed
	public final void setSpeed(int spd) {
		agility = spd;
	}
	//get actor speed
	public final int getSpeed() {
		return agility;
	}
	//set actor agility
	public final void setAgility(int v) {
		// Uses exp. This is also the field addLuck adds to.
		exp = v;
	}
	//get actor agility
	public final int getAgility() {
		return exp;
	}
	//set actor experience
	public final void setExp(int e) {
		// Uses gold. Column 9 fills exp, gold and luck alike.
		gold = e;
	}
	//get actor experience
	public final int getExp() {
		return gold;
	}
	//set actor gold
	public final void setGold(int g) {
		luck = g;
	}
	//get actor gold
	public final int getGold() {
		return luck;
	}
	//used to update the actor exp
	public final void addLuck(int value) {
		exp += value;
	}
	//set actor power
	public final void setPower(int i) {
		// setPower and getLuck share stamina. setSkillTimer, getSkillTimer and addStamina share
		// skillTimer. setStamina and getStamina share power. All three come from column 10.
		stamina = i;
	}
	//get actor power
	public final int getLuck() {
		return stamina;
	}
	//sets if an actor is dead
	public final void setDead(boolean isDead) {
		dead = isDead;
	}
	//returns if an actor is dead
	public final boolean isDeadFlag() {
		return dead;
	}
	//resets frame
	public final void resetFrames(int f) {
		frames = 0;
	}
	//gets frames
	public final int getFrames() {
		return frames;
	}
	//increments frames
	public final void incrementFrames(int f) {
		frames += 1;
	}
	//sets the skill id
	public final void setSkill(int skillId) {
		skill = skillId;
	}
	//gets the skill id
	public final int getSkill() {
		return skill;
	}
	//sets skill timer
	public final void setSkillTimer(int s) {
		skillTimer = s;
	}
	public final int getSkillTimer() {
		return skillTimer;
	}
	//adds to skill timer
	public final void addStamina(int value) {
		skillTimer += value;
	}

	public final void setStamina(int s) {
		power = s;
	}

	public final int getStamina() {
		return power;
	}
	//sets visibility
	public final void setVisible(boolean show) {
		visible = show;
	}
	//gets visibility
	public final boolean isVisible() {
		return visible;
	}
	//resets counter
	public final void resetCounter(int c) {
		counter = 0;
	}
	//gets counter
	public final int getCounter() {
		return counter;
	}
	//increments counter
	public final void incrementCounter(int c) {
		counter += 1;
	}


	public final void setSprite(int s) {
		sprite = s;
	}
	//gets id of the sprite to draw
	public final int getSprite() {
		return sprite;
	}
	//set gold total
	public final void setAmmo(int ammo) {
		// Uses totalGold, column 4. setWidth and getWidth use ammo, which drawActor also uses to
		// pick the name row.
		totalGold = ammo;
	}
	//get gold total
	public final int getAmmo() {
		return totalGold;
	}
	//set width
	public final void setWidth(int w) {
		ammo = w;
	}
	//get width
	public final int getWidth() {
		return ammo;
	}
	//set height
	public final void setHeight(int h) {
		// Uses ammoMax, column 6. setGravity and getGravity use width, and setScore and getScore
		// use height, both from column 8.
		ammoMax = h;
	}
	//get height
	public final int getHeight() {
		return ammoMax;
	}
	//set gravity
	public final void setGravity(int g) {
		width = g;
	}
	//get gravity
	public final int getGravity() {
		return width;
	}
	//set score
	public final void setScore(int s) {
		height = s;
	}
	//get score
	public final int getScore() {
		return height;
	}
	//set tick
	public final void setFlagA(int tick) {
		this.tick = tick;
	}
	public final int getFlagA() {
		return tick;
	}
	//increment tick
	public final void incrementTick(int x) {
		tick += 1;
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
	//set rangea
	public final void setRangeA(int n) {
		// setRangeA, getRangeA and addRangeB share score. It has a floor of 0 and no cap.
		score = n;
	}
	//gets rangea
	public final int getRangeA() {
		return score;
	}
	//add range b
	public final void addRangeB(int b) {
		score += b;
		if (score <= 0) {
			score = 0;
		}
	}
	//marks an object hidden
	public final void setFlagHidden(boolean hidden) {
		// Uses flagA. This is independent of setHidden and isHiddenFlag, which use the hidden
		// field.
		flagA = hidden;
	}
	//gets if an object is hidden
	public final boolean isHidden() {
		return flagA;
	}

	//sets moved flag
	public final void setMoved(boolean flag) {
		flagB = flag;
	}
	//gets moved flag
	public final boolean isMoved() {
		return flagB;
	}
	//set mode
	public final void setMode(int i) {
		// Uses maxValue, which loadFromTable sets to 10. setExtraA and getModeValue use the
		// separate mode field.
		maxValue = i;
	}
	//get mode
	public final int getMode() {
		return maxValue;
	}

	public final void setSlotA(int s) {
		slotA = s;
	}

	public final int getSlotA() {
		return slotA;
	}

	public final void setSlotB(int slotB) {
		// Uses slotC. setSlotC and getSlotC use slotCValue. setSlotE and getSlotD use slotE.
		// setTotalScore and getTotalScore use slotD.
		slotC = slotB;
	}

	public final int getSlotB() {
		return slotC;
	}
	//set slot c
	public final void setSlotC(int slotC) {
		slotCValue = slotC;
	}
	//get slot c
	public final int getSlotC() {
		return slotCValue;
	}
	//set slot e
	public final void setSlotD(int slotD) {
		slotE = slotD;
	}

	public final int getSlotD() {
		return slotE;
	}
	//reset tick count
	public final void resetTickCount(int c) {
		tickCount = 0;
	}
	//get counter
	public final int getTickCount() {
		return tickCount;
	}
	//increment count
	public final void incrementTickCount(int c) {
		tickCount += 1;
	}

	public final void setTotalScore(int s) {
		slotD = s;
	}
	//get score
	public final int getTotalScore() {
		return slotD;
	}
	//set mode
	public final void setExtraA(int kind) {
		mode = kind;
	}
	//get mod value
	public final int getModeValue() {
		return mode;
	}

	public final void setExtraB(int rangeA) {
		// setExtraB and setExtraC write rangeA and rangeB, both loaded from column 12. setExtraE
		// and setExtraF write extraB and extraC, both from column 13. setExtraD's extraA is never
		// loaded.
		this.rangeA = rangeA;
	}

	public final int getExtraB() {
		return rangeA;
	}

	public final void setExtraC(int rangeB) {
		this.rangeB = rangeB;
	}

	public final int getExtraC() {
		return rangeB;
	}

	public final void setExtraD(int value) {
		extraA = value;
	}

	public final int getExtraD() {
		return extraA;
	}

	public final void setExtraE(int value) {
		extraB = value;
	}

	public final int getExtraE() {
		return extraB;
	}

	public final void setExtraF(int value) {
		extraC = value;
	}

	public final int getExtraF() {
		return extraC;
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
	 * The index and the selected flag are static, but shake is per actor. Actors in state 2 all
	 * advance one shared sequence. Once the last table entry is used, selected turns true and
	 * every actor stops shaking until it is set false again.
	 */
	private static int shakeIndex;
	private int[] shakeTable = {3, -3, 2, -2, 0};

	public final void updateShake() {
		switch (state) {
		case 2: 
			if (!selected) {
				// Over five calls shake takes 3, -3, 2, -2, 0 and then stays 0.
				shake = shakeTable[shakeIndex];
				shakeIndex += 1;


				if (shakeIndex == shakeTable.length) {
					selected = true;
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
		// The ammo field, also behind getWidth, picks which name row is drawn.
		drawName(canvas, posX + shake, posY, ammo);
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

/*
 * Keeps a fixed table of background designs, each tying a background drawable, its icon, two
 * offsets and a ChoiceButtonDesign theme to credit data and a score-and-timer design looked up by
 * the design's name. Position 0 is the "random" entry, and each entry's id equals its position, so
 * lookups by index and by id give the same design. GetByIdOrRandom and GetByRandom never return
 * the "random" entry, while GetByIndex, GetById and getIndexById fall back to it when nothing
 * matches.
 */
package nl.zaltevo.timestables3.model;

import java.util.Random;

import nl.zaltevo.timestables.R;

public class GameDesign {

	public String credits = "";
	public String url = "";
	public String backgroundImageUrl;
    public String backgroundImageIconUrl;
	public String supportImageUrl;
	public String cloudImageUrl;
	public String buttonImageUrl;
	public final int id;
	public final String name;

	public final DesignType type;
    public final ChoiceButtonDesign choiceButtons;
    public final ScoreTimerDesign scoreAndTimer;
    public final CreditInfo creditInfo;
	
	public int backgroundImage = 0;
    public int backgroundImageIcon = 0;
    public int supportImage = 0;
	public int cloudImage = 0;
	public int buttonImage = 0;
	public int landscapeOffsetY = 0;
	public int portraitOffsetX = 0;
	
	public int status = 0;
	
	public static final GameDesign GetByIndex(int index) {
		if (index < DefaultGameDesigns.length) {
			return DefaultGameDesigns[index];
		} 
		return DefaultGameDesigns[0];
	}

	/**
	 * Ids 1 to 13 return that entry; 0 or anything from 14 up, e.g. 20, is replaced by a random
	 * real design.
	 */
	public static final GameDesign GetByIdOrRandom(int index) {
		if (index > 0 && index < DefaultGameDesigns.length) {
			return DefaultGameDesigns[index];
		} 
		return GetByRandom();
	}

	public static final GameDesign GetById(int id) {
		for (GameDesign gd: DefaultGameDesigns) {
			if (gd.id == id) 
				return gd;
		}
		return DefaultGameDesigns[0];
	}

	// skips index 0, the "random" entry
	public static final GameDesign GetByRandom() {
		// nextInt(13) gives 0 to 12, shifted by one to 1 to 13, so every design except the
		// "random" entry is equally likely.
		int r = new Random().nextInt(DefaultGameDesigns.length-1);
		return DefaultGameDesigns[r+1];
	}

	public static int getAmountAvailable()	{
		return DefaultGameDesigns.length;
	}

	/**
	 * Unknown ids map to 0, the position of the "random" entry.
	 */
	public static int getIndexById(int id)	{
		for (int i = 0; i < DefaultGameDesigns.length; i++) {
			if (GetByIndex(i).id == id)
				return i;
		}
		return 0;
	}
	
	private static final GameDesign[] DefaultGameDesigns = new GameDesign[] { 
		new GameDesign(0, "random", R.drawable.background1, -10, -20, R.drawable.background0_100x100, ChoiceButtonDesign.FLOWERS),
		new GameDesign(1, "default", R.drawable.background1, -10, -20, R.drawable.background1_100x100, ChoiceButtonDesign.FLOWERS), 
		new GameDesign(2, "grass", R.drawable.background2, -10, -60, R.drawable.background2_100x100, ChoiceButtonDesign.DAISY), 
		new GameDesign(3, "daisies", R.drawable.background3, -10, -40, R.drawable.background3_100x100, ChoiceButtonDesign.DAISY), 
		new GameDesign(4, "jungle", R.drawable.background4, -60, -20, R.drawable.background4_100x100, ChoiceButtonDesign.JUNGLE), 
		new GameDesign(5, "ninja", R.drawable.background8, 0, -60, R.drawable.background8_100x100, ChoiceButtonDesign.NINJA), 
		new GameDesign(6, "western", R.drawable.background9, 0, -30, R.drawable.background9_100x100, ChoiceButtonDesign.WESTERN), 
		new GameDesign(7, "moon", R.drawable.background10, 0, -20, R.drawable.background10_100x100, ChoiceButtonDesign.MOON), 
		new GameDesign(8, "winter", R.drawable.background11, 0, -20, R.drawable.background11_100x100, ChoiceButtonDesign.WINTER), 
		new GameDesign(9, "halloween", R.drawable.background12, 0, -30, R.drawable.background12_100x100, ChoiceButtonDesign.HALLOWEEN), 
		new GameDesign(10, "knightcastle", R.drawable.background13, 0, 10, R.drawable.background13_100x100, ChoiceButtonDesign.KNIGHTCASTLE), 
		new GameDesign(11, "desert", R.drawable.background14, 0, -30, R.drawable.background14_100x100, ChoiceButtonDesign.JUNGLE), 
        new GameDesign(12, "camping", R.drawable.background15, 0, -30, R.drawable.background15_100x100, ChoiceButtonDesign.WESTERN),
        new GameDesign(13, "seaview", R.drawable.background16, 0, -40, R.drawable.background16_100x100, ChoiceButtonDesign.SEAVIEW)
		};


	/**
	 * Builds a design outside the table: id 0, flower buttons, the "*" credits and no
	 * score-and-timer design, so callers must allow a null scoreAndTimer.
	 */
	public GameDesign() {
		super();
		this.id = 0;
		this.name = "default";
		
		this.credits = "credits here";
		this.type = DesignType.INTERNAL;
        this.choiceButtons = ChoiceButtonDesign.GetByIndex(ChoiceButtonDesign.FLOWERS);
        this.creditInfo = CreditInfo.getByKey("*");
        this.scoreAndTimer = null;
	}
	
	
	/**
	 * Credits and the score-and-timer design are found by pName, so renaming an entry changes what
	 * it gets; offsetX becomes portraitOffsetX and offsetY landscapeOffsetY, e.g. "jungle" gets
	 * -60 and -20.
	 */
	public GameDesign(int i, String pName, int draw, int offsetX, int offsetY, int drawIcon, int buttonsIndex ) {
		super();
		this.id = i;
		this.name = pName;
		this.credits = "";
		this.type = DesignType.INTERNAL;
		
		setBackgroundsByResource(draw, drawIcon);
		this.portraitOffsetX = offsetX;
		this.landscapeOffsetY = offsetY;
        this.choiceButtons = ChoiceButtonDesign.GetByIndex(buttonsIndex);
        this.creditInfo = CreditInfo.getByKey(name);
        this.scoreAndTimer = ScoreTimerDesign.getByKey(name);
	}


	private void setBackgroundsByResource(int normal, int icon) {
		backgroundImage = normal;
		backgroundImageIcon = icon;
	}

	/**
	 * Starts from the no-argument design and swaps in the jungle background and its icon.
	 */
	public static GameDesign getDefault()	{
		GameDesign def = new GameDesign();
		def.backgroundImage = R.drawable.background4;
		def.backgroundImageIcon = R.drawable.background4_100x100;
		return def;
	}

	/**
	 * Falls back to the default design's icon when no icon resource was set, as with a design
	 * built by the no-argument constructor alone.
	 */
	public int getIcon()	{
		if (backgroundImageIcon != 0)  {
			return backgroundImageIcon;
		} else {
			return R.drawable.background1_100x100;
		}
	}

}

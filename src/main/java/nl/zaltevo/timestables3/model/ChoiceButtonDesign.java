/*
 * Holds a fixed table of button themes, each pairing an array of choice-button drawable resources
 * with two text colour resources, an optional array of support drawables and a horizontal
 * disposition value. The int constants double as positions in the private table, and GetByIndex
 * reads the table by position, so a constant, its table slot and the id given to its constructor
 * must stay equal. GameDesign picks one theme per background by passing one of these constants.
 * All fields are final and are set only in the three constructors, which differ in which of the
 * last two values they default.
 */
package nl.zaltevo.timestables3.model;

import nl.zaltevo.timestables.R;

public class ChoiceButtonDesign {

	public final int id;
	public final String name;
	/**
	 * Lengths differ between themes: halloween lists three drawables, knightcastle nine and
	 * seaview eight, the rest four, so code reading this array must use its length rather than
	 * assume four.
	 */
	public final int[] choiceImages;
	/**
	 * Null for the flowers and spare themes, which use the five-argument constructor, so callers
	 * must check before indexing.
	 */
	public final int[] supportImages;
	public final int questionTextColor;
	public final int answerTextColor;
	/**
	 * Stays 1 unless the seven-argument constructor sets it; in the table only the moon theme
	 * passes a value, 0.
	 */
	public final int xdisposition;

	final public static int FLOWERS = 0;
	final public static int DAISY = 1;
	/**
	 * Occupies slot 2 so that the constants after it still match their table positions.
	 */
	final public static int spare = 2;
	final public static int JUNGLE = 3;
	final public static int WESTERN = 4;
	final public static int NINJA = 5;
	final public static int MOON = 6;
	final public static int WINTER = 7;
	final public static int HALLOWEEN = 8;
	final public static int KNIGHTCASTLE = 9;
    final public static int SEAVIEW = 10;


	/**
	 * Reads the table by position; an index equal to or above its length, e.g. 11 with eleven
	 * entries, falls back to the FLOWERS theme instead of throwing.
	 */
	public static final ChoiceButtonDesign GetByIndex(int index) {
		if (index < DefaultChoiceButtonDesigns.length) {
			return DefaultChoiceButtonDesigns[index];
		}
		return DefaultChoiceButtonDesigns[FLOWERS];
		
	}

	/**
	 * Entries must stay in constant order, since GetByIndex uses the constant as the array
	 * position; in each entry the first colour is the buttons colour and the second the question
	 * colour.
	 */
	private static final ChoiceButtonDesign[] DefaultChoiceButtonDesigns = new ChoiceButtonDesign[] { 
		new ChoiceButtonDesign(FLOWERS, "flowers", 
				(new int[] { R.drawable.selectorbigflower1, R.drawable.selectorbigflower2, R.drawable.selectorbigflower3, R.drawable.selectorbigflower6 }), R.color.flowerbuttons, R.color.default_question ),
		new ChoiceButtonDesign(DAISY, "daisies", 
				(new int[] { R.drawable.selectordaisyflower1, R.drawable.selectordaisyflower2, R.drawable.selectordaisyflower3, R.drawable.selectordaisyflower4 }),
				R.color.daisybuttons, R.color.daisy_question, 
				(new int[] { R.drawable.support12, R.drawable.support13, R.drawable.support14 })),
		new ChoiceButtonDesign(spare, "spare", 
				(new int[] { R.drawable.selectorbigflower1, R.drawable.selectorbigflower1, R.drawable.selectorbigflower1, R.drawable.selectorbigflower6 }), R.color.flowerbuttons, R.color.default_question ),
		
		new ChoiceButtonDesign(JUNGLE, "wood1", 
				(new int[] { R.drawable.selectorwood1, R.drawable.selectorwood2, R.drawable.selectorwood3, R.drawable.selectorwood4 }),
				R.color.junglebuttons, R.color.default_question, 
				(new int[] { R.drawable.support21, R.drawable.support22, R.drawable.support23, R.drawable.support24 })),
		new ChoiceButtonDesign(WESTERN, "western", 
				(new int[] { R.drawable.selectorwood11, R.drawable.selectorwood12, R.drawable.selectorwood13, R.drawable.selectorwood13 }),
				R.color.westernbuttons, R.color.western_question,  
				(new int[] { R.drawable.support41 })),
		new ChoiceButtonDesign(NINJA, "ninja", 
				(new int[] { R.drawable.selectorninja1,R.drawable.selectorninja2,R.drawable.selectorninja3,R.drawable.selectorninja4 }),
				R.color.ninja_buttons, R.color.ninja_question,  
				(new int[] { R.drawable.support21 })),
		new ChoiceButtonDesign(MOON, "moon", 
				(new int[] { R.drawable.selectormoon1,R.drawable.selectormoon2,R.drawable.selectormoon1,R.drawable.selectormoon1 }),
				R.color.moon_buttons, R.color.moon_question,  
				(new int[] { R.drawable.support31 , R.drawable.support32}), 0),
		new ChoiceButtonDesign(WINTER, "winter",
				(new int[] { R.drawable.selectorwinter1,R.drawable.selectorwinter2,R.drawable.selectorwinter3,R.drawable.selectorwinter4 }),
                R.color.winter_buttons, R.color.moon_question,
                (new int[] { R.drawable.support41 })),
		new ChoiceButtonDesign(HALLOWEEN, "halloween",
				(new int[] { R.drawable.selectorhalloween1,R.drawable.selectorhalloween2,R.drawable.selectorhalloween3 }),
                R.color.moon_buttons, R.color.halloween_question,
                (new int[] { R.drawable.support41 })),
		new ChoiceButtonDesign(KNIGHTCASTLE, "knightcastle",
				(new int[] { R.drawable.selectorcastle1, R.drawable.selectorcastle1, R.drawable.selectorcastle2,R.drawable.selectorcastle3,R.drawable.selectorcastle4,R.drawable.selectorcastle5,R.drawable.selectorcastle6,R.drawable.selectorcastle7,R.drawable.selectorcastle8 }),
                R.color.moon_buttons, R.color.castle_question,
                (new int[] { R.drawable.support52, R.drawable.support52 })),
        new ChoiceButtonDesign(SEAVIEW, "seaview",
                (new int[] { R.drawable.selectorseaview1,R.drawable.selectorseaview2,R.drawable.selectorseaview3,R.drawable.selectorseaview4,R.drawable.selectorseaview5,R.drawable.selectorseaview6,R.drawable.selectorseaview7,R.drawable.selectorseaview8 }),
                R.color.moon_buttons, R.color.castle_question,
                (new int[] { R.drawable.support62, R.drawable.support62 }))
	};

	/**
	 * The fourth argument fills answerTextColor and the fifth questionTextColor, so the table's
	 * buttons colour becomes the answer colour; support images stay null and the disposition is 1.
	 */
	public ChoiceButtonDesign(int id, String name, int[] images, int answerCols, int questionCols) {
		super();
		this.id = id;
		this.name = name;
		this.choiceImages = images;
		this.questionTextColor = questionCols;
		this.answerTextColor = answerCols;
		this.supportImages = null;
		this.xdisposition = 1; 
	}
	public ChoiceButtonDesign(int id, String name, int[] images, int answerCols, int questionCols, int[] support) {
		super();
		this.id = id;
		this.name = name;
		this.choiceImages = images;
		this.questionTextColor = questionCols;
		this.answerTextColor = answerCols;
		this.supportImages = support;
		this.xdisposition = 1; 
	}
	public ChoiceButtonDesign(int id, String name, int[] images, int answerCols, int questionCols, int[] support, int xopposition) {
		super();
		this.id = id;
		this.name = name;
		this.choiceImages = images;
		this.questionTextColor = questionCols;
		this.answerTextColor = answerCols;
		this.supportImages = support;
		this.xdisposition = xopposition; 
	}

}

/*
 * Holds the app's shared fixed values: response-time and per-level timing thresholds, question
 * counts, string keys, integer request codes, gesture thresholds, and arrays that map an index to
 * a drawable resource. The class has no state or methods, and other classes read these static
 * fields directly. For example, DatabaseHelper logs under TAG and DatabaseManager compares player
 * ids against DEFAULT_PLAYER_ID. Renaming a Java constant is harmless, but editing a key's string
 * value changes the key itself, so anything stored under the old text is no longer found.
 */
package nl.zaltevo.timestables3.persistant;

import nl.zaltevo.timestables.R;

public class Constants {

    /**
     * Response-time thresholds are in milliseconds, as the trailing comments show. FASTEST is
     * below FAST, which is below GOOD, so a measured time can be checked against them from fastest
     * to slowest.
     */
    public static final long RESPONSETIME_FAST = 3000; //3 sec
    public static final long RESPONSETIME_FASTEST = 1990; //2 sec
    public static final long RESPONSETIME_GOOD = 5000; //5 sec
    /**
     * Questions per level rise by one from level 1 to level 3.
     */
    public static final int LEVEL1_NUMBER_OF_QUESTIONS = 2;
    public static final int LEVEL2_NUMBER_OF_QUESTIONS = 3;
    public static final int LEVEL3_NUMBER_OF_QUESTIONS = 4;
    public static final float FAULT_TIME_PER_QUESTION = 3;
    /**
     * Evaluates to 2.6f, since LEVEL2_NUMBER_OF_QUESTIONS is 3 and 3 minus 0.4 is 2.6. The value
     * follows that constant, so changing the level 2 question count also changes this time.
     */
    public static final float LEVEL1_TIME_PER_QUESTION = LEVEL2_NUMBER_OF_QUESTIONS - 0.4f;
    /**
     * Evaluates to 2.5f (3 minus 0.5) and is also tied to LEVEL2_NUMBER_OF_QUESTIONS. With level 3
     * at 2.3f, the time per question shrinks from level 1 to level 3.
     */
    public static final float LEVEL2_TIME_PER_QUESTION = LEVEL2_NUMBER_OF_QUESTIONS - 0.5f;
    public static final float LEVEL3_TIME_PER_QUESTION = 2.3f;

    final static public String PREFS_NAME = "TimesTablesSettings";

    final static public String GAME_TYPE = "gametype";
    final static public String TAFELS_SELECTED = "tafels";
    final static public String SOUND_ENABLED = "sound_enable";
    final static public String UPLOAD_ENABLED = "upload_enable";
    final static public String FORCED_ENGLISH = "forced_locale_to_en";
    final static public String SHOW_ANSWERS = "show_answers";
    final static public String DESIGN_SELECTED = "design_slected";
    final static public String PLAYER_ID = "playerid";

    final static public String NAME_OF_PLAYER = "nameofplayer";
    final static public String PLAYER_BIRTHDAY = "playerbirthday";
    final static public String CURRENT_DESIGN_ID = "currentGameDesignId";

    /**
     * Log tag that DatabaseHelper uses for its upgrade messages.
     */
    final public static String TAG = "flitstafel";
    final public static Boolean PAIDVERSION = true;
    final public static String AUTO_MONTHLY_LAST_BACKUP = "auto_backup_date";
    final public static String GAME_PREP = "game_prep";
    final public static String GAME_START = "gamestart";
    final public static String GAME_INPUT = "gameinput";
    final public static String GAME_SELECTION = "game_selection";
    final public static String GAME_LEVEL = "game_level";
    final public static String EXTRA_TIME = "extra_time";
    final public static String KEY_SOMMEN_PER_TAFEL = "sommenpertafel";
    final public static String KEY_SOMMEN_PER_SPEL = "aantalperspel";
    final public static String KEY_SHUFFLED = "shuffle";
    final public static String KEY_INPUT = "input";
    final public static int NUMBER_OF_RETRIES = 100;
    /**
     * Request codes 2, 3, 4, 5 and 9 are all different, so each returning result can be told
     * apart; a new code must not reuse one of them.
     */
    public static final int REQUEST_PLAY = 2;
    public static final int REQUEST_CODE_SETTINGS = 3;
    public static final int REQUEST_PURCHASE = 4;
    public static final int REQUEST_PLAYERSANDSCORE = 5;
    public static final int REQUEST_CODE_SELECT = 9;
    final public static int GAME_DURATION = 50;
    final static public int SENT_REPORT = 31;
    final static public String FEEDBACK_TEXT = "feedback_text";
    final static public String FEEDBACK_SMILEYS = "feedback_smileys";
    public static final int DATE_DIALOG_ID = 1;
    final public static int TIMED_GAME_SOMMEN = 20;

    public static final int SOMMENPERTAFEL = 10;
    /**
     * Date pattern that uses only hyphens and dots as separators, so the formatted text has no
     * spaces, slashes or colons; HH gives a 24-hour clock.
     */
    final static public String IMAGE_DATE_FORMAT = "yyyy-MM-dd-HH.mm.ss";
    public static final String KEY_TIMED_DURATION = "timed_duration";
    public static final int SWIPE_MIN_DISTANCE = 100;
    public static final int SWIPE_MIN_VELOCITY = 100;
    public static final int SHAKE_THRESHOLD = 2000;
    public static final String SWAP_DIGITS = "swap_digits";
    final public static String DEVICE_ID = "deviceId";
    /**
     * DatabaseManager.removeDefaultPlayerFromList drops any player whose id equals this value
     * ignoring case, so an id such as DEFAULT is filtered out too.
     */
    final public static String DEFAULT_PLAYER_ID = "default";
    final static public String part1 = "YOUR_LICENSE_KEY_PART1";
    final static public String part2 = "YOUR_LICENSE_KEY_PART2";
    final static public String part3 = "YOUR_LICENSE_KEY_PART3";
    final static public String part4 = "YOUR_LICENSE_KEY_PART4";
    final static public String part5 = "YOUR_LICENSE_KEY_PART5";
    final static public String part6 = "YOUR_LICENSE_KEY_PART6";
    final static public String part7 = "YOUR_LICENSE_KEY_PART7";
    final static public String part8 = "YOUR_LICENSE_KEY_PART8";
    final static public String payloadKey = "YOUR_PAYLOAD_KEY";

    /**
     * Twelve age-filter icons indexed by position; positions 0, 9, 10 and 11 all give ages_icon.
     */
    static final public int agefiltericons[] = {
            R.drawable.ages_icon, R.drawable.age4_icon,
            R.drawable.age5_icon, R.drawable.age6_icon,
            R.drawable.age7_icon,
            R.drawable.age8_icon, R.drawable.age9_icon,
            R.drawable.age10_icon, R.drawable.age18_icon,
            R.drawable.ages_icon, R.drawable.ages_icon,
            R.drawable.ages_icon, };

    /**
     * 26 on-state button drawables, in the same order as the off-state drawables in iconsoff, so
     * one index picks both images of a button. Positions 24 and 25 hold but15on and but16on again.
     */
    static final public int iconson[] = {
            R.drawable.but1on, R.drawable.but2on, R.drawable.but3on,
            R.drawable.but4on, R.drawable.but5on, R.drawable.but6on,
            R.drawable.but7on, R.drawable.but8on, R.drawable.but9on,
            R.drawable.but10on, R.drawable.but11on, R.drawable.but12on,
            R.drawable.but13on, R.drawable.but14on, R.drawable.but15on,
            R.drawable.but16on, R.drawable.but17on, R.drawable.but18on,
            R.drawable.but19on, R.drawable.but20on, R.drawable.but21on,
            R.drawable.but22on, R.drawable.but23on, R.drawable.but24on,
            R.drawable.but15on, R.drawable.but16on,
    };

    static final public int iconsoff[] = {
            R.drawable.but1off, R.drawable.but2off, R.drawable.but3off,
            R.drawable.but4off, R.drawable.but5off, R.drawable.but6off,
            R.drawable.but7off, R.drawable.but8off, R.drawable.but9off,
            R.drawable.but10off, R.drawable.but11off, R.drawable.but12off,
            R.drawable.but13off, R.drawable.but14off, R.drawable.but15off,
            R.drawable.but16off, R.drawable.but17off, R.drawable.but18off,
            R.drawable.but19off, R.drawable.but20off, R.drawable.but21off,
            R.drawable.but22off, R.drawable.but23off, R.drawable.but24off,
            R.drawable.but15off, R.drawable.but16off,
    };
    /**
     * Sixteen entries: iconf0 to iconf12 fill positions 0 to 12, and positions 13 to 15 repeat
     * iconf12, so any index from 12 to 15 shows the same image.
     */
    static final public int iconsplayed[] = {
            R.drawable.iconf0, R.drawable.iconf1, R.drawable.iconf2,
            R.drawable.iconf3, R.drawable.iconf4, R.drawable.iconf5,
            R.drawable.iconf6, R.drawable.iconf7, R.drawable.iconf8,
            R.drawable.iconf9, R.drawable.iconf10, R.drawable.iconf11,
            R.drawable.iconf12, R.drawable.iconf12, R.drawable.iconf12,
            R.drawable.iconf12,
    };


}

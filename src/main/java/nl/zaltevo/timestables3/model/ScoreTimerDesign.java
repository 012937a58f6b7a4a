/*
 * Provides a fixed table of looks for the score and timer display. Each entry is named by a key
 * and holds drawable resource ids for the score and timer backgrounds, where 0 means no drawable,
 * plus a color resource for the labels. getByKey searches the table linearly, ignoring case.
 */
package nl.zaltevo.timestables3.model;

import nl.zaltevo.timestables.R;

public class ScoreTimerDesign {
    /**
     * Each entry's id equals its position in the array.
     */
    private final static ScoreTimerDesign[] DefaultDesigns = {
            new ScoreTimerDesign(0, "*", 0, 0, R.color.default_labels),
            new ScoreTimerDesign(1, "default", 0, 0, R.color.default_labels),
            new ScoreTimerDesign(2, "grass", 0, 0, R.color.default_labels),
            new ScoreTimerDesign(3, "daisies", R.drawable.circle, R.drawable.circle, R.color.default_labels),
            new ScoreTimerDesign(4, "jungle", R.drawable.circle, R.drawable.circle, R.color.default_labels),
            new ScoreTimerDesign(5, "ninja", R.drawable.circle, R.drawable.circle, R.color.default_labels),
            new ScoreTimerDesign(6, "western", 0, 0, R.color.default_labels),
            new ScoreTimerDesign(7, "moon", R.drawable.circle, R.drawable.circle, R.color.moon_labels),
            new ScoreTimerDesign(8, "winter", R.drawable.circle, R.drawable.circle, R.color.moon_labels),
            new ScoreTimerDesign(9, "halloween", R.drawable.circle, R.drawable.circle, R.color.moon_labels),
            new ScoreTimerDesign(10, "knightcastle", R.drawable.circle, R.drawable.circle, R.color.default_labels),
    };

    public static ScoreTimerDesign getByKey(String key) {
        for (ScoreTimerDesign design: DefaultDesigns) {
            // A null key never matches, because equalsIgnoreCase returns false for null.
            if (design.key.equalsIgnoreCase(key)) {
                return design;
            }

        }
        // Callers must handle null when no design has the given key.
        return null;
    }

    public final int id;
    public final String key;
    public final int scoreBackground;
    public final int timerBackground;
    public final int labelColor;

    /**
     * All fields are final, so each design is immutable once built.
     */
    public ScoreTimerDesign(int id, String key, int score_background, int timer_background, int labelcolor){
        this.id = id;
        this.key = key;
        this.scoreBackground = score_background;
        this.timerBackground = timer_background;
        this.labelColor = labelcolor;
    }
}

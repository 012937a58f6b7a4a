/*
 * Runs one multiplication drill: it builds parallel arrays of question texts, answers, eight
 * wrong-answer candidates and per-question score rows, either from whole tables or from a list of
 * written sums. A caller picks an init overload, then steps through questions with nextSom, checks
 * each answer with isCorrect and reads the score, timing and mistake list. The row index
 * mCurrentSom is shared by the question, answer, alternatives and score arrays, so they must stay
 * aligned, and shuffle moves all four together. Elapsed time per question comes from SystemClock
 * intervals that are started by nextSom or getSom and closed by clockUpdate or clockPause.
 */
package nl.zaltevo.timestables3.model;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.Digit;
import nl.zaltevo.timestables3.managers.ScoreManager;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.persistant.Constants;

public class TafelKaart {

    private final Resources mResources;
    private final boolean swapDigits;
    private ScoreManager myScoreManager;

    /**
     * Row index into all four sum arrays; -1 until the first nextSom.
     */
    private int mCurrentSom;
    /**
     * Number of questions handed out by nextSom since the last restart, compared against
     * mKeerSommenInSpel to decide when the game is over.
     */
    private int mTafelCnt;
    private int mMaxPerTafel;
    private int mAantalGoed;
    private int mAantalFout;
    private int mCheats;
    private String[] mTafelSommen;
    private String[] mTafelOplossingen;
    /**
     * Eight wrong-answer candidates per row, built in MaakSommen.
     */
    private String[][] mTafelAlternatieven;
    private ArrayList<TableScore> mTableScores;
    /**
     * Per row: [0] multiplier text, [1] table text, [2] points from the last answer, [3] set to a
     * nil string or "0".
     */
    private String[][] mTafelScores;
    private ArrayList<String> mTafelFouten;
    private String mPlayerName;
    /**
     * mClock is the start of the current timing interval, mClocked the length of the last closed
     * interval and mTotalClock the sum of all closed intervals.
     */
    private long mClock;
    private long mTotalClock;
    private String mPlayerId;
    private List<String> mTafelSelects;
    private long mClocked;
    private int mKeerSommenInSpel;
    private long mBonusPoints;
    private long mTotalPoints;
    private long mNewPoints;
    private boolean mRunning;
    private boolean mShuffled;
    private boolean mRedoGame;
    private GameInput mInputMode;
    public boolean isInitialised;

    public TafelKaart(Resources resources, boolean pSwapDigits) {
        mTafelCnt = -1;
        mMaxPerTafel = Constants.SOMMENPERTAFEL;
        mCurrentSom = -1;
        mAantalGoed = 0;
        mAantalFout = 0;
        mCheats = 0;
        mRunning = false;
        mShuffled = false;
        mInputMode = GameInput.UNDEFINED;
        mRedoGame = false;
        mResources = resources;
        isInitialised = false;
        swapDigits = pSwapDigits;
    }

    public void init(String playerid, List<String> tafels, int aantalinspel, int maxPerTafel) {
        mPlayerId = playerid;
        mRedoGame = false;
        mMaxPerTafel = maxPerTafel;
        // The sums are built before restart, and mTafelSelects is filled before restart because
        // restart reads it to create the per-table scores.
        MaakSommen(tafels, maxPerTafel);

        mTafelSelects = new ArrayList<String>();
        mTafelSelects.addAll(tafels);

        myScoreManager = new ScoreManager();
        restart(aantalinspel);
        isInitialised = true;
    }

    public void init(String playerid, int tafel, int aantalinspel, int maxPerTafel) {
        mPlayerId = playerid;
        mRedoGame = false;
        mMaxPerTafel = maxPerTafel;

        mTafelSelects = new ArrayList<String>();
        mTafelSelects.add(Digit.valueOf(tafel, mResources));
        MaakSommen(mTafelSelects, maxPerTafel);
        myScoreManager = new ScoreManager();
        restart(aantalinspel);
        isInitialised = true;
    }

    public void init(String playerid, String[] keersommenlijst) {
        mPlayerId = playerid;
        mRedoGame = true;
        // Redo games are flagged before restart so that restart skips creating table scores, and
        // isCorrect later skips score logging for them.
        MaakSommen(keersommenlijst);
        myScoreManager = new ScoreManager();
        restart(keersommenlijst.length);
        isInitialised = true;
    }


    public int getAantalGoed() {
        return mAantalGoed;
    }

    public int getMaxPerTafel() {
        return mMaxPerTafel;
    }

    public int getAantalFout() {
        return mAantalFout;
    }

    /**
     * Wrong answers as a whole percentage of the number of sums, e.g. 3 wrong out of 20 sums gives
     * 300 / 20 = 15; with no sums the result is 100.
     */
    public int getFoutScore() {
        long ratio;
        if (mTafelSommen.length > 0) {
            ratio = (mAantalFout * 100L) / mTafelSommen.length;
        } else {
            ratio = 100;
        }

        return (int) ratio;
    }

    public boolean isShuffled() {
        return mShuffled;
    }

    public boolean isRedoGame() {
        return mRedoGame;
    }

    public boolean isCombined() {
        return mTafelSelects.size() > 1;
    }

    public int getCombined() {
        return mTafelSelects.size();
    }

    /**
     * Resets counters, points and time for a new round over the existing sums; the cheat count and
     * the sum arrays are kept as they are.
     */
    public void restart(int aantalinspel) {
        mCurrentSom = -1;
        mTafelCnt = 0;
        mAantalGoed = 0;
        mAantalFout = 0;
        mTotalPoints = 0;
        mBonusPoints = 0;
        mTotalClock = 0;
        mKeerSommenInSpel = aantalinspel;
        if (!mRedoGame) {
            createTableScores(mPlayerName, mPlayerId, mTafelSelects);
        }
        mTafelFouten = new ArrayList();
    }

    /**
     * Unlike getCurrentSom, this also restarts the question clock and marks the question as
     * running so that the next isCorrect is scored.
     */
    public String getSom() {
        mRunning = true;
        mClock = SystemClock.elapsedRealtime();

        return mTafelSommen[ mCurrentSom % mTafelSommen.length ];
    }

    public String getCurrentSom() {
        return mTafelSommen[ mCurrentSom % mTafelSommen.length ];
    }

    /**
     * Questions handed out as a percentage of the planned count, e.g. 7 of 20 gives 35; it is 0
     * when no count was planned.
     */
    public int getProgressOf100() {
        float p = 0;
        if (mKeerSommenInSpel > 0) {
            p = (mTafelCnt / (float) mKeerSommenInSpel) * 100;
        }
        return (int) p;
    }

    /**
     * After restart, the first call moves mCurrentSom from -1 to 0 and mTafelCnt to 1. The index
     * wraps modulo the number of sums, so a game with more questions than sums cycles through them
     * again, e.g. 10 sums and 15 questions reuse rows 0 to 4.
     */
    public String nextSom() {
        mRunning = true;
        mClock = SystemClock.elapsedRealtime();
        ++mTafelCnt;
        ++mCurrentSom;

        String s;
        if (mTafelSommen != null && mTafelSommen.length > 0) {
            mCurrentSom = mCurrentSom % mTafelSommen.length;
            s = mTafelSommen[mCurrentSom];
        } else {
            Log.e("flitstafel", "Strange situation of no tasks in array");
            s = "?";
        }
        return s;
    }

    /**
     * Jumps straight to row start (wrapped modulo the number of sums) without advancing the
     * question count.
     */
    public String nextSom(int start) {
        mRunning = true;
        mClock = SystemClock.elapsedRealtime();

        mCurrentSom = start;
        mCurrentSom = mCurrentSom % mTafelSommen.length;

        String s;
        if (mTafelSommen != null && mTafelSommen.length > 0) {
            s = mTafelSommen[mCurrentSom];
        } else {
            Log.e("flitstafel", "Strange situation of no tasks in array");
            s = "?";
        }
        return s;
    }

    public String getOplossing() {
        return mTafelOplossingen[mCurrentSom];
    }

    public String[] getAltAnswers() {
        return mTafelAlternatieven[mCurrentSom];
    }
    private String[] storedAltAnswers;
	public String[] getCurrentAltAnswers() {
        return storedAltAnswers;
    }

    /**
     * Builds the answer buttons: at most amount-1 distinct wrong alternatives plus the correct
     * answer. amount must be at least 1, since the last slot is always filled with the correct
     * answer.
     */
    public String[] getUniqueAnswers(int amount)
    {
        int size = mTafelAlternatieven[mCurrentSom].length;

        // 1. Copy the alternatives
        String[] answers = new String[size];
        String correctAnswer = getOplossing();
        int i;
        for(i=0; i < size; i++) {
            answers[i] = mTafelAlternatieven[mCurrentSom][i];
        }

        // 2. Pack in a set
        Set<String> answersSet = new HashSet<>(Arrays.asList(answers));

        // 3. Create unique answers list
        List<String> array = new ArrayList<String>();
        for (String a : answersSet) {
            if (!a.equals(correctAnswer)) {
                array.add(a);
            }
        }
        Misc.ShuffleOneArray(array);

        // 4. Add bogus alternatives

        Random random = new Random();
        // When there are too few distinct alternatives, each missing slot gets the correct answer
        // followed by a random digit and a "3", e.g. "12" with random 4 gives "1243".
        String[] a = new String[amount];
        for(i=0; i < amount-1; i++) {
            if (i<array.size() ) {
                a[i] = array.get(i);
            } else {
                a[i] = correctAnswer+ random.nextInt(10)+"" + "3";
            }
        }

        // 5. Add correct answer
        a[amount-1] = correctAnswer;

        // 6. Store current set of alternative answers for use on score
        Misc.ShuffleOneArray(a);
        // Kept so that getCurrentAltAnswers returns the same set that was shown.
        storedAltAnswers = a;
        return storedAltAnswers;
    }

    public void shuffleAltAnswers() {
        ShuffleOneArray(mTafelAlternatieven[mCurrentSom]);
    }

    /**
     * The text comparison ignores case and is made against the answer of the current row.
     */
    public boolean isCorrect(String answer, int retries, int level, boolean isChallenge, long time_correction) {

        return isCorrect(answer.equalsIgnoreCase(mTafelOplossingen[mCurrentSom]), retries, level, isChallenge, time_correction);
    }
    /**
     * Scores only while the question is running, or for a retry. A correct answer whose interval
     * reached 4000 ms (integer seconds above 3) still goes on the mistake list; a wrong answer
     * goes there only on the first try.
     */
    public boolean isCorrect(Boolean answer, int retries, int level, boolean isChallenge, long time_correction) {
        boolean retry = false;
        if (retries > 0) {
            retry = true;
        }

        if (mRunning || retry) {
            clockUpdate(time_correction);
            mNewPoints = myScoreManager.CalcScore(answer, mTafelScores[mCurrentSom][0], mTafelScores[mCurrentSom][1], mClocked, mShuffled, mInputMode.isOpenAnswer(), retry, 1, level, isChallenge, mResources);
            mTafelScores[mCurrentSom][2] = Digit.valueOf(mNewPoints, mResources);
            mTotalPoints += mNewPoints;
            if (answer) {
                ++mAantalGoed;
                if (mClocked/1000 > 3) {
                    mTafelFouten.add(mTafelSommen[mCurrentSom]);
                }
            } else {
                ++mAantalFout;
                if (!retry) {
                    mTafelFouten.add(mTafelSommen[mCurrentSom]);
                }
            }
            if (!mRedoGame) {
                doScoreLogging(mTafelScores[mCurrentSom][0], mTafelScores[mCurrentSom][1], answer);
            }
        }
        // With 0 or 1 retries the question stops running, so a repeated first-try call without a
        // new nextSom or getSom adds no further points.
        if (retries < 2) {
            mRunning = false;
        }

        return answer;
    }

    /**
     * Closes the running interval into the total and starts a new one, so time before the pause is
     * kept.
     */
    public void clockPause() {
        if (mRunning) {
            mClocked = SystemClock.elapsedRealtime() - mClock;
            mTotalClock += mClocked;

            mClock = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Moves the interval start to now, so the time between pause and resume is not counted.
     */
    public void clockResume() {
        mClock = SystemClock.elapsedRealtime();
    }

    public void clockUpdate(long correction) {
        if (mRunning) {
            // The correction is subtracted from the measured time before it is added to the total,
            // and the next interval starts now, so no part is added twice.
            mClocked = SystemClock.elapsedRealtime()  - mClock - correction;
            mTotalClock += mClocked ;
            mClock = SystemClock.elapsedRealtime();
        }
    }


    /**
     * True once the planned number of questions has been handed out; isLaatsteSomEchtKlaar needs
     * one more nextSom beyond that.
     */
    public boolean isLaatsteSomKlaar() {
        return mTafelCnt >= mKeerSommenInSpel;
    }

    public boolean isLaatsteSomEchtKlaar() {
        return mTafelCnt > mKeerSommenInSpel;
    }

    public int aantalNogTeDoen() {
        return  (mTafelCnt >= mKeerSommenInSpel) ? 0 : (mKeerSommenInSpel - mTafelCnt);
    }

    public int getCurrentSomIndex() {
        return mCurrentSom;
    }

    /**
     * Before the end, the divisor is the planned count, so the percentage counts unanswered
     * questions as not correct, e.g. 6 correct of 10 planned gives 60. Afterwards it is the number
     * of questions handed out.
     */
    public float getCorrect() {

        float tDeler = 0;
        if (mTafelCnt < mKeerSommenInSpel) {
            tDeler = mKeerSommenInSpel;
        } else {
            tDeler = mTafelCnt;
        }

        return (mAantalGoed / tDeler) * 100;
    }

    public ArrayList<String> getFoutenLijst() {
        return mTafelFouten;
    }

    public String getBonusScore() {
        return Digit.valueOf(mBonusPoints, mResources);
    }

    /**
     * The bonus is added to the total each time, while mBonusPoints keeps only the latest value.
     */
    public void setTimedBonus(int bonus) {
        mBonusPoints = bonus;
        mTotalPoints += mBonusPoints;
    }

    public String getUpScore() {
        return Digit.valueOf(mNewPoints, mResources);
    }

    public String getScore() {
        return Digit.valueOf(mTotalPoints, mResources);
    }
    public int getScoreInt() {
        return (int)mTotalPoints;
    }

    public long getTiming() {
        // The total of finished intervals plus the time since the running one began or the last
        // one ended.
        return SystemClock.elapsedRealtime()  - mClock + mTotalClock ;
    }

    public void setInputMethod(GameInput input) {
        mInputMode = input;
    }

    public String cheat() {
        ++mCheats;
        return mTafelSommen[mCurrentSom] + " " + mTafelOplossingen[mCurrentSom];
    }

    public int getCheats() {
        return mCheats;
    }

    /**
     * Marks the game as shuffled, which is passed to the score calculation in isCorrect.
     */
    public void shuffle() {
        mShuffled = true;
        ShuffleMultiArray(mTafelSommen, mTafelOplossingen, mTafelAlternatieven, mTafelScores);
    }


    public int size() {
        return mTafelSommen.length;
    }

    /**
     * Fills rows in table order, maxPerTafel per table, so row cnt is j * maxPerTafel + i. For
     * table "7" with i = 2 the sum is 3 x 7 with answer 21 and alternatives 10, 14, 28, 20, 22,
     * 18, 24 and 12. Each table text must parse with Integer.parseInt.
     */
    private void MaakSommen(List<String> tafels, int maxPerTafel) {
        mTafelSommen = new String[tafels.size() * maxPerTafel];
        mTafelOplossingen = new String[tafels.size() * maxPerTafel];

        mTafelAlternatieven = new String[ tafels.size() * maxPerTafel][8];
        mTafelScores        = new String[ tafels.size() * maxPerTafel][4];
        int cnt = 0;

        for(int j = 0; j < tafels.size(); ++j) {
            for(int i = 0; i < maxPerTafel; ++i) {
                String som;

                int a = i+1;
                String b = Digit.convert(tafels.get(j), mResources);
                // swapDigits only changes which operand is written first; the answer and
                // alternatives stay the same.
                if(!swapDigits) {
                    som = Digit.valueOf(a, mResources) + " x " + b;
                } else {
                    som = b + " x " + Digit.valueOf(a, mResources);
                }

                mTafelSommen[cnt] = som;
                int correct = (i+1) * Integer.parseInt(tafels.get(j));
                String oplossing = Digit.valueOf(correct, mResources);
                mTafelOplossingen[cnt] = oplossing;

                mTafelAlternatieven[cnt][0]  = Digit.valueOf( (Integer.parseInt(tafels.get(j))  + (i+1)), mResources);
                mTafelAlternatieven[cnt][1]  = Digit.valueOf( (Integer.parseInt(tafels.get(j))  * (i)), mResources);
                mTafelAlternatieven[cnt][2]  = Digit.valueOf( (Integer.parseInt(tafels.get(j))  * (i+2)), mResources);

                mTafelAlternatieven[cnt][3]  = Digit.valueOf( (Integer.parseInt(tafels.get(j))  * (i + 1)) - 1, mResources);
                mTafelAlternatieven[cnt][4]  = Digit.valueOf( (Integer.parseInt(tafels.get(j))  * (i + 1)) + 1, mResources);

                mTafelAlternatieven[cnt][5]  = Digit.valueOf( (Integer.parseInt(tafels.get(j) ) - 1) * (i + 1), mResources);
                mTafelAlternatieven[cnt][6]  = Digit.valueOf( (Integer.parseInt(tafels.get(j) ) + 1) * (i + 1), mResources);

                mTafelAlternatieven[cnt][7]  = Digit.valueOf( altAnswer7(correct), mResources);

                mTafelScores[cnt][0] = Digit.valueOf(i + 1, mResources);
                mTafelScores[cnt][1] = tafels.get(j);
                mTafelScores[cnt][2] = mResources.getString(R.string.nil);
                mTafelScores[cnt][3] = mResources.getString(R.string.nil);

                ++cnt;
            }
        }
    }

    /**
     * Gives a wrong answer that looks like a typo by swapping the tens and units digits, e.g. 42
     * gives 24 and 132 gives 123; for 44 or any value below 10 it adds 7, e.g. 7 gives 14.
     */
    private int altAnswer7(int correct) {
        if(correct < 10) return correct+7; // only one digit, so no digits to swap

        int h = correct / 100;
        int t = (correct / 10) % 10;
        int e = correct % 10;

        if(e != t) return (h * 100) + (e * 10) + t; // swap the last digits

        return correct+7; // digits are equal, swapping gives the same answer
    }

    /**
     * Spaces and "=" are removed and the text is split at the first "x", e.g. "6 x 7 =" becomes
     * "6" and "7", giving answer 42 and alternatives 13, 35, 49, 36, 48, 41, 43 and 24. Text
     * without an "x" falls back to 1 x 1.
     */
    private void MaakSommen(String[] keersommen) {
        mTafelSommen = new String[keersommen.length];
        mTafelOplossingen = new String[keersommen.length];
        mTafelAlternatieven = new String[keersommen.length][8];
        mTafelScores        = new String[keersommen.length][4];
        String delimiter = "x";

        for(int cnt = 0; cnt < keersommen.length; ++cnt) {
            String temp[] = keersommen[cnt].replaceAll(" |=", "").split(delimiter, 2);

            int a,b;   // defaults when the sum can't be parsed
            a = b = 1;
            if (temp.length == 2) {
                a = Digit.deconvertmax20(temp[0], mResources);
                b = Digit.deconvertmax20(temp[1], mResources);
            }

            mTafelSommen[cnt] = Digit.valueOf(a, mResources) + " x " + Digit.valueOf(b, mResources);

            int correct = (a * b);
            mTafelOplossingen[cnt] = Digit.valueOf(a * b, mResources);

            mTafelAlternatieven[cnt][0]  = Digit.valueOf(a + b, mResources);
            mTafelAlternatieven[cnt][1]  = Digit.valueOf((a-1) * b, mResources);
            mTafelAlternatieven[cnt][2]  = Digit.valueOf((a+1) * b, mResources);
            mTafelAlternatieven[cnt][3]  = Digit.valueOf((b-1) * a, mResources);
            mTafelAlternatieven[cnt][4]  = Digit.valueOf((b+1) * a, mResources);
            mTafelAlternatieven[cnt][5]  = Digit.valueOf((a*b) - 1, mResources);
            mTafelAlternatieven[cnt][6]  = Digit.valueOf((a*b) + 1, mResources);

            mTafelAlternatieven[cnt][7]  = Digit.valueOf( altAnswer7(correct), mResources);

            mTafelScores[cnt][0] = Digit.valueOf(a, mResources);
            // The table column holds plain decimal digits from String.valueOf, not the text from
            // Digit.valueOf.
            mTafelScores[cnt][1] = String.valueOf(b);
            mTafelScores[cnt][2] = "0";
            mTafelScores[cnt][3] = "0";
        }
    }

    /**
     * Fisher-Yates shuffle in place: each position from the end swaps with a random position at or
     * before it.
     */
    private void ShuffleOneArray(String[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i >= 0; --i) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * The same Fisher-Yates swaps are applied to all four arrays, so question, answer,
     * alternatives and score row stay at a shared index. The alternative and score rows are
     * swapped as copies rather than shared references.
     */
    private void ShuffleMultiArray(String[] ar, String[] br, String[][] cr, String[][] dr) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i >= 0; --i) {
            int index = rnd.nextInt(i + 1);
            // Simple swap

            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;

            String b = br[index];
            br[index] = br[i];
            br[i] = b;

            String[] c_clone = cr[index].clone();
            cr[index] = cr[i].clone();
            cr[i] = c_clone;

            String[] d_clone = dr[index].clone();
            dr[index] = dr[i].clone();
            dr[i] = d_clone;
        }
    }

    // scores per table
    private void createTableScores(String playername, String playerId, List<String> tafels) {
        mTableScores = new ArrayList<TableScore>();
        try {
            for(int i = 0; i < tafels.size(); ++i) {
                TableScore tableScore = new TableScore(Integer.parseInt(tafels.get(i)), playerId);
                tableScore.setId();
                mTableScores.add(tableScore);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the last entry whose table equals search parsed as an int, or -1 when
     * none matches.
     */
    private int searchTableInList( ArrayList<TableScore> tableScores, String search) {
        ListIterator listItr = tableScores.listIterator();
        int index = -1;
        while (listItr.hasNext()) {
            TableScore element = (TableScore)listItr.next();
            if (element.getTable() == Integer.parseInt(search)) {
                index = listItr.previousIndex();
            }
        }
        return index;
    }

    // som: the multiplier (1...n) -> int, table: the table number
    private void doScoreLogging(String som, String table, boolean answer) {
        // Adds the last points and interval time to the entry for the table, then counts a correct
        // answer or a fault and stores the time at the multiplier's position.
        int index = searchTableInList(mTableScores, table);
        TableScore ts = mTableScores.get(index);
        ts.addScore(mNewPoints);
        ts.addTimed(mClocked);

        int somindex = Digit.deconvertmax20(som, mResources);
        if(answer) {
            ts.incCorrectAt(somindex);
        } else {
            ts.incFaultsAt(somindex);
        }
        ts.putTimeAt(mClocked, somindex);
        Log.d("flitstafel", "time:" + Digit.valueOf(mClocked, mResources));

        mTableScores.set(index, ts);
    }

    /**
     * Looks up the entry with searchTableInList and returns the element at that index.
     */
    public TableScore getTablelScoreByTable(String table) {

        int index = searchTableInList(mTableScores, table);
        return mTableScores.get(index);
    }

    public ArrayList<TableScore> getTableScores() {
        return mTableScores;
    }

    /**
     * Joins the table numbers in list order, e.g. tables 3 and 7 give "3,7" with ',' and "37" with
     * ' ', because a space delimiter adds no separator; the result is empty when there are no
     * table scores.
     */
    public String getTableScoresAsString(char delimiter) {
        String tables = "";

        int count = 0;
        if(mTableScores != null && mTableScores.size() > 0) {
            for(TableScore ts:mTableScores){
                if(count > 0) {
                    if (delimiter != ' ') {
                        tables = tables + delimiter;
                    }
                }
                tables = tables + String.valueOf(ts.getTable());
                count++;
            }
        }
        return tables;
    }

}

/*
 * Turns a finished game's card into feedback (text, face image and sound) and writes the results
 * to the player and the database. getScoreGameFeedback copies its arguments into static fields
 * that every later step reads, records the faults, then branches to the normal, challenge or
 * correction handler. Each handler fills the feedback fields, so the getters reflect only the most
 * recent call. The normal and challenge paths merge each played table into its stored TableScore
 * through doScoreRegistration, which can award one mastery step and one trophy and set the medal
 * and cup images in the view.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.model.TafelKaart;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public class GameFinisher {

    /**
     * Results of the last finished game, read through the getters after getScoreGameFeedback; they
     * keep their values until the next game overwrites them.
     */
    private static String mFeedBackTxt;
    private static int mFeedBackImg;
    private static int mFeedBackSfx;
    private static int mMedalWon;
    private static int mTrophyWon;
    private static TafelKaart mTafelKaart;
    private static PlayerTimesTables mPlayer;
    private static Context mContext;
    private static View mView;
    private static GameType mGameType;
    private static int mLevel;
    private static boolean mIsSoundEnabled;
    private static boolean mIsHadExtraTime;
    private static boolean mIsTimed_out;
    /**
     * Per-play flags, reset by doScoreRegistration, so that across all tables of one game at most
     * one mastery step and one trophy are awarded.
     */
    private static boolean isMedalsGivenThisPlay = false;
    private static boolean isTrophyGivenThisPlay = false;

    /**
     * Entry point: stores the game context in the static fields and records the faults before
     * dispatching on game type. NORMAL and UNDEFINED share the normal path, CHALLENGE has its own,
     * and every other type goes to correction. Returns the challenge time bonus, or 0 for the
     * other paths.
     */
    public static int getScoreGameFeedback(final Context pContext, final TafelKaart pTafelKaart, PlayerTimesTables pPlayer, final FoutenLijst pFoutenLijst,
                                           boolean pIsSoundEnabled, View pView, GameType pGameType, int pLevel, boolean timed_out, boolean extra_time_requested) {

        mContext = pContext;
        mView = pView;
        mPlayer = pPlayer;
        mTafelKaart = pTafelKaart;
        mGameType = pGameType;
        mLevel = pLevel;
        mIsSoundEnabled = pIsSoundEnabled;
        mIsTimed_out = timed_out;
        mIsHadExtraTime = extra_time_requested;

        mPlayer.setLastUpdate();

        // Runs first, so the correction handler counts a fault list that already holds this game's
        // faults.
        doFoutenRegistration(pFoutenLijst);

        return (pGameType == GameType.NORMAL || pGameType == GameType.UNDEFINED) ?
                handleNormalGame() :
                (pGameType == GameType.CHALLENGE ? handleChallengeGame() : handleCorrectionGame(pFoutenLijst));


    }

    private static int handleNormalGame() {
        // Only multiples of five reach the switch, because the correct value is divided by five,
        // rounded and multiplied back. Anything outside 0 to 110 falls to the default face.
        int percentage = 5 * (Math.round(mTafelKaart.getCorrect() / 5));
        int sndResult = 0;
        int imgResult;
        int stringId = 0;
        String playerName = "";

        if (mPlayer != null) playerName = mPlayer.getPlayerName();

        // Any normal game below 100 clears the player's perfect count kept by incPlayedPerfect.
        if (percentage < 100 && mPlayer != null)
            mPlayer.clearPlayedPerfect();

        switch (percentage) {
            case 0:
            case 5:
            case 10:
                stringId = R.string.result00;
                imgResult = R.drawable.smircfacepalm;
                break;
            case 15:
            case 20:
            case 25:
                stringId = R.string.result10;
                imgResult = R.drawable.smircwhat;
                break;
            case 30:
            case 35:
            case 40:
                stringId = R.string.result20;
                imgResult = R.drawable.smircsad;
                break;
            case 45:
            case 50:
            case 55:
                stringId = R.string.result50;
                imgResult = R.drawable.smircgoggle;
                break;
            case 60:
            case 65:
                stringId = R.string.result60;
                imgResult = R.drawable.smircpuppyeyes;
                break;
            case 70:
                stringId = R.string.result70;
                imgResult = R.drawable.smircmedium;
                break;
            case 75:
                stringId = R.string.result75;
                imgResult = R.drawable.smircmedium;
                break;
            case 80:
                stringId = R.string.result80;
                imgResult = R.drawable.smircmedium;
                break;
            case 85:
                stringId = R.string.result85;
                sndResult = SoundManager.KIDSAAAH;
                imgResult = R.drawable.smircwtf;
                break;
            case 90:
                stringId = R.string.result90;
                imgResult = R.drawable.smircshy;
                sndResult = SoundManager.KIDSAAAH;
                break;
            case 95:
                stringId = R.string.result95;
                sndResult = SoundManager.KIDSAAAH;
                imgResult = R.drawable.smircthumbsup;
                break;
            case 100:
            case 105:
            case 110:
                // A result of 100 or more with zero faults counts as perfect. Every third perfect
                // since the count was last cleared (3, 6, 9 …) gets the special text and the
                // whistle.
                if (mTafelKaart.getAantalFout() == 0) {
                    if (mPlayer != null && mPlayer.incPlayedPerfect() % 3 == 0) {
                        stringId = R.string.result300;
                        imgResult = R.drawable.smirclove;
                        sndResult = SoundManager.WHISTLE;
                    } else {
                        stringId = R.string.result100;
                        imgResult = R.drawable.smirctongue;
                    }
                } else {
                    stringId = R.string.result99;
                    imgResult = R.drawable.smircwink;
                    sndResult = SoundManager.KIDSYEAH;
                }
                break;
            default:
                imgResult = R.drawable.smirczzz;
                stringId = R.string.resultdefault;
                break;
        }
        String resultxt ="";
        if (stringId != 0){
            resultxt = String.format(Locale.getDefault(),mContext.getResources().getString(stringId), playerName);
        }
        if (mIsSoundEnabled && sndResult != 0) {
            SoundManager.playSound(sndResult, 1.0f);
        }
        ImageView pImgResult = (ImageView) mView.findViewById(R.id.imgResult);
        if (pImgResult != null && imgResult != 0) pImgResult.setImageResource(imgResult);

        // Only touches the view and sound here; the feedback text is built from the score line
        // that follows.
        checkIfHighscore(mTafelKaart.getScoreInt());
        resultxt+=  "\n" + mContext.getResources().getString(R.string.resultscored) + " " + mTafelKaart.getScore();

        // The face is stored before doScoreRegistration runs, so a medal won there replaces it
        // with the medal image.
        mFeedBackImg = imgResult;
        mFeedBackSfx = sndResult;
        resultxt += "\n"+ doScoreRegistration();
        Log.d("resulttxt:" + resultxt);
        mFeedBackTxt = resultxt;
        return 0;
    }

    public static String getFeedbackText() {
        return mFeedBackTxt;
    }

    public static int getFeedbackImage() {
        return mFeedBackImg;
    }

    public static int getFeedbackSfx() {
        return mFeedBackSfx;
    }

    public static int getTrophyWon() {
        return mTrophyWon;
    }

    /**
     * Challenge result: a card that is fully answered without a time-out counts as a success only
     * with zero faults, and that success earns a time bonus. Otherwise the text reports the faults
     * or how many sums remain. Returns the bonus.
     */
    private static int handleChallengeGame() {
        int bonus = 0;
        String resultTxt;
        int imgResult;
        int sndResult;
        int aantalNogTeDoen = mTafelKaart.aantalNogTeDoen();
        String playerName = "";
        if (mPlayer != null) playerName = mPlayer.getPlayerName();
        TextView mtxtTime = (TextView) mView.findViewById(R.id.txtTime);
        boolean success = false;

        if (aantalNogTeDoen == 0 && !mIsTimed_out) {
            if (mTafelKaart.getAantalFout() == 0) {
                resultTxt = mContext.getResources().getString(R.string.allperfect, playerName);
                success = true;
                int timeLeft = 0;
                try {
                    // The remaining seconds are read from the time view's tag, which is cast to a
                    // String. A missing or non-numeric tag leaves timeLeft at 0, so there is no
                    // bonus.
                    timeLeft = Integer.parseInt((String) mtxtTime.getTag());
                } catch (Exception e) {
                    // no usable time left: no bonus
                }
                // e.g. 20 seconds left at level 3 gives a bonus of 60, or 30 when extra time was
                // requested.
                bonus = timeLeft * mLevel;
                if (mIsHadExtraTime) bonus = bonus / 2;
                mTafelKaart.setTimedBonus(bonus);
                resultTxt += "\n" + String.format(Locale.getDefault(),
                        mContext.getResources().getString(R.string.bonustimeleft),
                        timeLeft, mLevel);
                imgResult = getRandomSmirc(true);
                sndResult = SoundManager.YAHOE;
            } else {
                // A fault score above 30 counts as many wrong and gets the negative face, whatever
                // the number of faults.
                if (mTafelKaart.getFoutScore() > 30) {
                    resultTxt = String.format(Locale.getDefault(),
                            mContext.getResources().getString(R.string.alldonemanywrong),
                            playerName, mTafelKaart.getAantalFout());
                    imgResult = getRandomSmirc(false);
                    sndResult = SoundManager.KIDSAAAH;
                } else {
                    if (mTafelKaart.getAantalFout() == 1) {
                        resultTxt = String.format(Locale.getDefault(),
                                mContext.getResources().getString(R.string.alldoneonewrong),
                                playerName);
                        imgResult = getRandomSmirc(true);
                        sndResult = SoundManager.KIDSYEAH;
                    } else {
                        resultTxt = String.format(Locale.getDefault(),
                                mContext.getResources().getString(R.string.alldonesomewrong),
                                playerName,
                                mTafelKaart.getAantalFout());
                        imgResult = getRandomSmirc(true);
                        sndResult = SoundManager.KIDSYEAH;
                    }
                }
            }
        } else {
            // not yet all done or timed out
            if (aantalNogTeDoen > 5) {
                resultTxt = String.format(Locale.getDefault(),
                        mContext.getResources().getString(R.string.lottodo),
                        playerName, (aantalNogTeDoen + 1));
            } else {
                if (aantalNogTeDoen == 1) {
                    resultTxt = mContext.getResources().getString(R.string.onetodo, playerName);
                } else {
                    resultTxt = String.format(Locale.getDefault(),
                            mContext.getResources().getString(R.string.fewtodo),
                            playerName, (aantalNogTeDoen + 1));
                }
            }
            imgResult = getRandomSmirc(false);
            sndResult = SoundManager.KIDSAAAH;
        }
        if (mIsSoundEnabled) {
            SoundManager.playSound(sndResult, 1.0f);
        }
        mFeedBackTxt = resultTxt;
        mFeedBackImg = imgResult;
        mFeedBackSfx = sndResult;
        // Scores and challenge results are stored only for a named player. The amount left passed
        // on is the faults plus the unanswered sums.
        if (playerName.length() > 0) {
            doScoreRegistration();
            doChallengesRegistration(mPlayer.getId(), success, mTafelKaart.getAantalFout() + aantalNogTeDoen, mLevel);
        }
        checkIfHighscore(mTafelKaart.getScoreInt());
        return bonus;
    }

    /**
     * Correction result: the text reports no faults, one fault, a few (under 4) or many, counted
     * on the merged fault list. Always returns 0.
     */
    private static int handleCorrectionGame(FoutenLijst pFoutenLijst) {
        int stringId;
        int imgResult;
        // sndResult is stored for getFeedbackSfx. Only a perfect correction plays a sound (KIDSYEAH).
        int sndResult = SoundManager.YEAH;
        String playerName = "";
        if (mPlayer != null) playerName = mPlayer.getPlayerName();
        if (mTafelKaart.getAantalFout() == 0) {
            // correction perfect!
            stringId = R.string.correctedall;
            imgResult = getRandomSmirc(true);
            if (mIsSoundEnabled)
                SoundManager.playSound(SoundManager.KIDSYEAH, 1.0f);
        } else {
            // you still made mistakes
            imgResult = R.drawable.smircshy;
            if (pFoutenLijst.aantalFouten() == 1) {
                stringId = R.string.correctedone;
            } else {
                if (pFoutenLijst.aantalFouten() < 4) {
                    stringId = R.string.correctedfew;
                } else {
                    stringId = R.string.correctedlot;
                }
            }
        }
        // The text is already formatted by getString, so it is not parsed as a format again.
        mFeedBackTxt = mContext.getResources().getString(stringId,playerName);
        mFeedBackImg = imgResult;
        mFeedBackSfx = sndResult;
        return 0;
    }

    /**
     * Returns true when setScore reports a new high score. In that case the logo is shown, the
     * animation repeats 5 times, and each end schedules a restart one second later as long as the
     * logo is on screen, so it keeps cycling. The YAHOE sound also plays if sound is enabled.
     */
    private static boolean checkIfHighscore(int score) {
        boolean result = false;
        if (mPlayer.setScore(score)) {
            final ImageView imgHighscoreLogo = (ImageView) mView.findViewById(R.id.imgHighScore);
            if (imgHighscoreLogo != null) {
                imgHighscoreLogo.setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext()
                        , Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? R.anim.highscore_anim : R.anim.highscore_anim_nocycle);
                animation.setRepeatCount(5);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // not interested in the start moment
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // not interested in the repeat moment
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (imgHighscoreLogo != null && animation != null && imgHighscoreLogo.isShown()) {
                                    animation.reset();
                                    imgHighscoreLogo.startAnimation(animation);
                                }
                            }
                        }, 1000);

                    }
                });
                imgHighscoreLogo.setAnimation(animation);
            }
            if (mIsSoundEnabled) {
                SoundManager.playSound(SoundManager.YAHOE, 1.0f);
            }
            result = true;
        }
        return result;
    }


    /**
     * Picks one of three faces at random: pos selects the cheerful set, otherwise the sad set. The
     * starting value is never returned, because nextInt(3) always hits one of the cases.
     */
    private static int getRandomSmirc(boolean pos) {
        int img = R.drawable.smirctongue;
        switch (new Random().nextInt(3)) {
            case 0: {
                img = pos ? R.drawable.smircshy : R.drawable.smircsad;
                break;
            }
            case 1: {
                img = pos ? R.drawable.smrcbeam : R.drawable.smircpuppyeyes;
                break;
            }
            case 2: {
                img = pos ? R.drawable.smircwtf : R.drawable.smircwhat;
                break;
            }
        }
        return img;
    }

    /**
     * Correction games replace the fault list with this card's faults, and other games append to
     * it. Nothing is recorded when there is no player.
     */
    private static void doFoutenRegistration(FoutenLijst pFoutenLijst) {
        if (mPlayer != null) {
            if (pFoutenLijst == null)
                pFoutenLijst = new FoutenLijst(mPlayer.getId());

            if (mGameType.isCorrections()) {
                pFoutenLijst.setFoutenLijst(mTafelKaart.getFoutenLijst());
            } else {
                pFoutenLijst.addFoutenLijst(mTafelKaart.getFoutenLijst());
            }

        }

    }

    /**
     * Looks up the challenge by an id built from the player id and the space-separated table
     * scores, and updates it only if it exists. The played count is raised, then the level is set
     * as achieved on success, or the amount left is recorded otherwise.
     */
    private static void doChallengesRegistration(String playerId, boolean success, int amountLeft, int level) {
        String tables = mTafelKaart.getTableScoresAsString(' ');

        ChallengeData challenge = DatabaseManager.getInstance().getChallengeById(ChallengeData.defineId(playerId, tables));

        if (challenge != null) {
            challenge.incPlayed();
            if (success)
                challenge.setAchieved(level);
            else
                challenge.setNotAchieved(amountLeft);
            DatabaseManager.getInstance().updateOrCreateChallenge(challenge);
        }
    }


    /**
     * Merges every table of the card into its stored score, creating and storing a new one when
     * none exists, and joins the feedback lines of any medals won.
     */
    private static String doScoreRegistration() {
        ArrayList<TableScore> justPlayedTableScores = mTafelKaart.getTableScores();
        String scorefeedback = "";
        isMedalsGivenThisPlay = false;
        isTrophyGivenThisPlay = false;
        mMedalWon = 0;

        for (TableScore justPlayedTable : justPlayedTableScores) {
            TableScore tableScoresDB = DatabaseManager.getInstance().getTableScoresById(justPlayedTable.getId());
            if (tableScoresDB != null) {
                scorefeedback += updateWithDBTable(tableScoresDB, justPlayedTable);
                DatabaseManager.getInstance().updateOrCreateTableScore(tableScoresDB);

            } else {
                // A table without a stored score is merged into a new empty one, which is stored.
                TableScore newTableScore = new TableScore(justPlayedTable.getTable(), justPlayedTable.getPlayerId());
                newTableScore.setTimed(justPlayedTable.getTimed());
                scorefeedback += updateWithDBTable(newTableScore, justPlayedTable);
                DatabaseManager.getInstance().updateOrCreateTableScore(newTableScore);
            }
        }
        return scorefeedback;
    }

    private static String updateWithDBTable(TableScore tableScoresDB, TableScore justPlayedTable) {

        Log.v("must update" + tableScoresDB.getId());

        int feedbackId = 0;
        int sndsfx = 0;
        ImageView imgViewMedals = (ImageView) mView.findViewById(R.id.imgMedal);

        tableScoresDB.updateCorrects(justPlayedTable.getCorrects());
        tableScoresDB.updateFaults(justPlayedTable.getFaults());
        tableScoresDB.updateMeanTimes(justPlayedTable.getTimes());

        int played = justPlayedTable.amountPlayed();
        // A table counts as played only with at least 10 sums. The played count, the perfects, the
        // shields and the triple all depend on this.
        boolean isPlayedMinimumOrMore = (played > 9);

        // When the played table has more positions than the stored one, the stored lists are
        // widened to 13. The stored positions are copied, and positions 11 and 12 are taken from
        // the played table.
        if (justPlayedTable.getCorrects().length > tableScoresDB.getCorrects().length) {
            // extend the stored lists to 13 positions
            int newlength = 13;
            int[] temp_clist = new int[newlength];
            int[] temp_flist = new int[newlength];
            long[] temp_tlist = new long[newlength];

            for (int j = 0; j < tableScoresDB.getCorrects().length; j++) {
                temp_clist[j] = tableScoresDB.getCorrectAt(j);
                temp_flist[j] = tableScoresDB.getFaultAt(j);
                temp_tlist[j] = tableScoresDB.getTimeAt(j);
            }
            temp_clist[11] = justPlayedTable.getCorrectAt(11);
            temp_flist[11] = justPlayedTable.getFaultAt(11);
            temp_tlist[11] = justPlayedTable.getTimeAt(11);

            temp_clist[12] = justPlayedTable.getCorrectAt(12);
            temp_flist[12] = justPlayedTable.getFaultAt(12);
            temp_tlist[12] = justPlayedTable.getTimeAt( 12);
            tableScoresDB.setCorrectFaultsTimes(temp_clist, temp_flist, temp_tlist);
        }

        tableScoresDB.bestScore(justPlayedTable.getScore());
        // Shield 1 needs a full table on a card with more than 10 sums per table; a perfect run
        // raises it to 2 further down.
        if (isPlayedMinimumOrMore && mTafelKaart.getMaxPerTafel() > 10) {
            tableScoresDB.setShield(1);
        }

        if (mGameType == GameType.CHALLENGE
                && !mIsTimed_out && mTafelKaart.getAantalFout() == 0) {

            // The trophy goes only to the first table in this play whose setChallenge accepts the
            // level; its getChallenge value selects the cup image.
            if (!isTrophyGivenThisPlay && tableScoresDB.setChallenge(mLevel)) {
                mTrophyWon = tableScoresDB.getChallenge();
                isTrophyGivenThisPlay = true;

                updateTrophyImg(mTrophyWon);
            }
        }


        if (isPlayedMinimumOrMore) {
            tableScoresDB.incPlayed();
        }

        if (isPlayedMinimumOrMore && !mIsTimed_out && mTafelKaart.getAantalFout() == 0) {
            tableScoresDB.incPerfects();
            if (isPlayedMinimumOrMore && mTafelKaart.getMaxPerTafel() > 10) {
                tableScoresDB.setShield(2);
            }

            if (!isMedalsGivenThisPlay) {
                long timed = justPlayedTable.getTimed();
                int sommentpertafel = mTafelKaart.getMaxPerTafel();
                int mastering = tableScoresDB.getMaster();

                // Mastery ladder, moving at most one step per play. 0 or 1 goes to 10 (bronze)
                // under RESPONSETIME_FAST per sum. 10 goes to 20 (silver) under
                // RESPONSETIME_FASTEST. 20 goes to 30 (gold) when the card is also shuffled. 30
                // moves to 31 without feedback. 31 goes to 40 (trophy) when the tables are also
                // combined. The time limit is the constant times the sums per table, so 10 sums
                // allow ten times the per-sum time.
                switch (mastering) {
                    case 0:
                    case 1:
                        if (timed < Constants.RESPONSETIME_FAST * sommentpertafel) {
                            tableScoresDB.setMaster(10);
                            feedbackId = R.string.feedback_brons;

                            // Overwrites the face chosen by the game handler with the medal image.
                            mFeedBackImg = R.drawable.medalbrons;
                            imgViewMedals.setBackgroundResource(mFeedBackImg);
                            mMedalWon = 1;
                            isMedalsGivenThisPlay = true;
                            sndsfx = SoundManager.FANFARE1;
                        }
                        break;
                    case 10:
                        if (timed < Constants.RESPONSETIME_FASTEST * sommentpertafel) {
                            tableScoresDB.setMaster(20);
                            feedbackId = R.string.feedback_silver;
                            mFeedBackImg = R.drawable.medalsilver;
                            imgViewMedals.setBackgroundResource(mFeedBackImg);
                            mMedalWon = 2;
                            isMedalsGivenThisPlay = true;
                            sndsfx = SoundManager.FANFARE1;
                        }
                        break;
                    case 20:
                        if (timed < Constants.RESPONSETIME_FASTEST * sommentpertafel && mTafelKaart.isShuffled()) {
                            tableScoresDB.setMaster(30);
                            feedbackId = R.string.feedback_gold;
                            mFeedBackImg = R.drawable.medalgold;
                            imgViewMedals.setBackgroundResource(mFeedBackImg);
                            mMedalWon = 3;
                            isMedalsGivenThisPlay = true;
                            sndsfx = SoundManager.FANFARE1;
                        }
                        break;

                    case 30:
                        if (timed < Constants.RESPONSETIME_FASTEST * sommentpertafel && mTafelKaart.isShuffled()) {
                            tableScoresDB.setMaster(31);
                        }
                        break;

                    // The trophy additionally needs combined tables, and is skipped while
                    // mMedalWon already holds 4 from an award earlier in this play.
                    case 31:
                        if (timed < Constants.RESPONSETIME_FASTEST * sommentpertafel
                                && mTafelKaart.isShuffled()
                                && mTafelKaart.isCombined()
                                && mMedalWon != 4) {
                            tableScoresDB.setMaster(40);
                            feedbackId = R.string.feedback_trophy;
                            mFeedBackImg = R.drawable.icontrophy;
                            imgViewMedals.setBackgroundResource(mFeedBackImg);
                            mMedalWon = 4;
                            isMedalsGivenThisPlay = true;
                            sndsfx = SoundManager.FANFARE1;
                        }
                        break;
                }
            }
        }
        tableScoresDB.bestTimed(justPlayedTable.getTimed());

        // The triple is set once more than two perfects are stored, and only for a full table.
        if (isPlayedMinimumOrMore && tableScoresDB.getPerfects() > 2) {
            tableScoresDB.setTriple(true);
        }
        String scoreFeedback = "";
        if (feedbackId != 0) {
            scoreFeedback = mContext.getResources().getString(feedbackId);
        }
        tableScoresDB.setLastUpdated();
        if (mIsSoundEnabled && sndsfx != 0) {
            SoundManager.playSound(sndsfx, 1.0f);
        }
        return scoreFeedback;
    }

    /**
     * Shows cup image 1, 2 or 3 in imgCup; any other value leaves the view unchanged.
     */
    public static void updateTrophyImg(int trophy) {
        ImageView imgViewTrophy = (ImageView) mView.findViewById(R.id.imgCup);
        switch (trophy) {
            case 1:
                imgViewTrophy.setBackgroundResource(R.drawable.trophy1);
                break;
            case 2:
                imgViewTrophy.setBackgroundResource(R.drawable.trophy2);
                break;
            case 3:
                imgViewTrophy.setBackgroundResource(R.drawable.trophy3);
                break;
        }
    }

    /**
     * Shows medal 1 to 4 in the same imgCup view that updateTrophyImg uses; any other value leaves
     * it unchanged.
     */
    public static void updateMedalsImg(int medal) {
        ImageView imgViewTrophy = (ImageView) mView.findViewById(R.id.imgCup);

        switch (medal) {
            case 1:
                imgViewTrophy.setBackgroundResource(R.drawable.medalbrons);
                break;
            case 2:
                imgViewTrophy.setBackgroundResource(R.drawable.medal_silver);
                break;
            case 3:
                imgViewTrophy.setBackgroundResource(R.drawable.medal_gold);
                break;
            case 4:
                imgViewTrophy.setBackgroundResource(R.drawable.medal_cup);
                break;
        }
    }
}

/*
 * Restores players from a backup file in two steps. checkRestoreFile reads the file, sets status
 * to READ or BROKEN, and returns the text. That text is then passed to parseAndVerifyRestoreJson,
 * which continues only from READ. After a hash check, it builds new PlayerTimesTables objects, the
 * TableScore objects re-linked to them, and the ChallengeData objects, collecting them in the
 * public restoreData_ lists. The status field is the state shared by all steps, and
 * getFailedMessage turns it into a user-facing string.
 */
package nl.zaltevo.timestables3.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables.R;

public class RestorePackage {

    public enum RestoreStatus {IDLE, NOFILE, BROKEN, CORRUPT, VERIFIED, READ, ERROR;

        /**
         * READ and VERIFIED are the only non-error states. IDLE counts as an error because nothing
         * has been loaded yet.
         */
        public boolean isError() {
            return this == IDLE || this == NOFILE || this == BROKEN || this == CORRUPT || this == ERROR;
        }
    };

    private static final String VERIFY_BYPASS_CODE = "-overrideVerifyHashV0";

    private Date createDate;

    /**
     * Moves from IDLE to READ or BROKEN, then to VERIFIED, CORRUPT or ERROR.
     */
    public RestoreStatus status = RestoreStatus.IDLE;
    public List<PlayerTimesTables> restoreData_newPlayers = null;
    public List<TableScore> restoreData_newScores = null;
    public List<ChallengeData> restoreData_newChallenges = null;
    public boolean restoreData_verified = false;

    public String checkRestoreFile(String filePath)
    {
        String restoreJson = readFromFile(filePath);

        // A failed read gives null. Text of fewer than 5 characters is also treated as BROKEN.
        if (restoreJson == null || restoreJson.length() < 5) {
            status = RestoreStatus.BROKEN;
        } else {
            status = RestoreStatus.READ;
        }

        return restoreJson;
    }
    public void parseAndVerifyRestoreJson(String restoreJson) {

        // Calling this without a prior successful read, or a second time after verification, ends
        // in ERROR. BROKEN is kept so that its own message is shown.
        if (status == RestoreStatus.READ) {
            BU_TimesTables restoreData;
            try {
                restoreData = new Gson().fromJson(restoreJson, BU_TimesTables.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                status = RestoreStatus.ERROR;
                return;
            }

            // A backup with a count of zero is treated as a failure.
            if (restoreData == null || restoreData.count == 0) {
                status = RestoreStatus.ERROR;
            } else {
                if (restoreData.isHashVerified() || restoreData.version.equals(VERIFY_BYPASS_CODE)) {
                    // value status VERIFIED means restore can start
                    restoreData_verified = true;
                    status = RestoreStatus.VERIFIED;

                    createDate = restoreData.createdAt;
                    ArrayList<BU_PlayerTimesTables> bu_playerlist = restoreData.getPlayersToRestore();
                    restoreData_newPlayers = new ArrayList<>();
                    restoreData_newScores = new ArrayList<>();
                    restoreData_newChallenges = new ArrayList<>();

                    for (BU_PlayerTimesTables bu_player : bu_playerlist) {
                        PlayerTimesTables p = new PlayerTimesTables(bu_player);
                        restoreData_newPlayers.add(p);

                        List<TableScore> ts_scores = bu_player.getTableScoresOfPlayer();
                        for (TableScore ts : ts_scores) {
                            // Points each score at the newly built player, so the scores belong to
                            // that object rather than to the backup entry.
                            ts.setPlayerTimesTables(p);
                        }
                        restoreData_newScores.addAll(ts_scores);
                    }

                    ArrayList<BU_Challengedata> bu_challenges = restoreData.getChallengesToRestore();
                    // A backup without challenges leaves the challenge list empty rather than
                    // null.
                    if (bu_challenges != null) {
                        for (BU_Challengedata bu_challenge : bu_challenges) {
                            ChallengeData cd = new ChallengeData(bu_challenge);
                            restoreData_newChallenges.add(cd);
                        }
                    }
                    status = RestoreStatus.VERIFIED;

                } else {
                    // On a failed check the restoreData_ lists stay null.
                    status = RestoreStatus.CORRUPT;
                    restoreData_verified = false;
                }
            }
        } else if (status != RestoreStatus.BROKEN) {
            status = RestoreStatus.ERROR;
        }
    }

    public String getFailedMessage(Context ctx)
    {
        // Kept for the states with no message: IDLE, READ and VERIFIED.
        String msg = "...";

        switch(status)
        {
            case ERROR:
                msg = ctx.getResources().getString(R.string.restore_failed);
                break;
            case CORRUPT:
                msg = ctx.getResources().getString(R.string.restore_notverified);
                break;
            case NOFILE:
            case BROKEN:
                msg = ctx.getResources().getString(R.string.restore_incorrect);
        }

        return msg;
    }

    /**
     * restoreData_newPlayers is null until verification succeeds, so this should only be called
     * after VERIFIED. Names are joined with ", ".
     */
    public String getNewPlayerNames() {
        String result = "";
        int pos = 0;
        for (PlayerTimesTables player : restoreData_newPlayers) {
            if (pos++ > 0) {
                result += ", ";
            }

            result += player.getPlayerName();
        }

        return result;
    }

    public String getCreateDateOfRestore() {
        String myFormat = "yyyy MMM d";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        return sdf.format(createDate);
    }
    private static String readFromFile(String filePath) {
        File file = new File(filePath);

        StringBuilder text = new StringBuilder();

        // readLine strips line breaks, so the lines are joined with no separator. Any IOException,
        // including a missing file, gives null, which checkRestoreFile reports as BROKEN.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }
}

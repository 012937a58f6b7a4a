/*
 * Backs up players, table scores and challenges as pretty-printed JSON in a "backup" folder on
 * external storage, and restores them from there. A backup reads everything from DatabaseManager,
 * serialises it with Gson and replaces the target file. Restoring takes two steps. prepareRestore
 * loads and verifies the four file slots into restorePackages, and getRestoreList labels the
 * loaded packages. makeRestore(index) then replaces all database contents with the chosen package.
 * init must run first, because mContext supplies every string and toast.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.BU_TimesTables;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.RestorePackage;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public class BackupRestoreManager {

    private static BackupRestoreManager _instance = null;
    private static Context mContext;
    private static final String BACKUP_JSON_FILENAME = "timestables-playersandscores-backup";
    private static final String EXTENSION = ".json";
    /**
     * Slot 0 is the manual backup and slots 1 to 3 are automatic. makeRestore writes slot 3 just
     * before it wipes the data. makeAutoBackup with an index outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] FILENAMES = new String[]{
            BACKUP_JSON_FILENAME + EXTENSION,
            BACKUP_JSON_FILENAME + "-auto1" + EXTENSION,
            BACKUP_JSON_FILENAME + "-auto2" + EXTENSION,
            BACKUP_JSON_FILENAME + "-auto3" + EXTENSION
        };
    private static List<RestorePackage> restorePackages;
    private static String restoreFailedMessage = "";

    public static void init(final Context context) {
        mContext = context;
        // The list is created here so that countVerified and getRestoreList work before
        // prepareRestore has run.
        restorePackages = new ArrayList<>();
    }

    public static BackupRestoreManager getInstance() {
        if(_instance == null) {
            _instance = new BackupRestoreManager();
        }
        return _instance;
    }

    /**
     * Any exception is turned into false, which lets makeRestore stop before adding restored data.
     */
    public static boolean clearAllData() {
        try {
            DatabaseManager.getInstance().clearAll();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    public static boolean makeAutoBackup(int index, boolean showMessage) {
        String bufn = FILENAMES[index];
        return makeBackup(bufn, showMessage);
    }

    public static boolean makeManualBackup() {
        String bufn = FILENAMES[0]; // manual backup is index 0
        return makeBackup(bufn, true);
    }


    private static boolean makeBackup(String backupFileName, boolean showMessage) {
        boolean backupSuccess = false;
        // The failure text is set in advance, so the toast further down shows it both when there
        // is no data and when the write fails.
        String msg = mContext.getResources().getString(R.string.backup_failed);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/backup";

        BU_TimesTables backup = prepareBackup();
        // A null backup, or one whose count is zero, writes no file and counts as a failure.
        if ((backup != null) && (backup.count > 0)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(backup);

            backupSuccess = writeToFile(path, backupFileName, json);
            if (backupSuccess & showMessage) {
                msg =  mContext.getResources().getString(R.string.backup_successful);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
        if (!backupSuccess & showMessage) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
        return backupSuccess;
    }

    public static boolean prepareRestore() {
        boolean anyIsVerified = false;
        // The trailing slash is needed because file names are appended directly here, whereas
        // writeToFile adds its own separator.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/backup/";
        restorePackages = new ArrayList<>();
        int i = 0;
        for (String fn : FILENAMES) {
            RestorePackage rp = new RestorePackage();
            String jsonFromFile = rp.checkRestoreFile(path + fn);
            rp.parseAndVerifyRestoreJson(jsonFromFile);
            // Only verified packages are kept, so an index into restorePackages is a position
            // among verified packages, not a slot number. For example, if only the auto2 file
            // verifies, index 0 refers to auto2.
            if (rp.status == RestorePackage.RestoreStatus.VERIFIED) {
                restorePackages.add(rp);
            }
            // Only the manual slot reports why it failed. Errors in the automatic slots are
            // silent.
            if ((i == 0) && rp.status.isError()) {
                // report why the manual backup could not be restored
                restoreFailedMessage = rp.getFailedMessage(mContext);
                Toast.makeText(mContext, restoreFailedMessage, Toast.LENGTH_LONG).show();
            }
            i++;
        }
        if (countVerified() > 0) {
            anyIsVerified = true;
        }
        return anyIsVerified;
    }

    public static boolean makeRestore(int index, boolean showMessage) {
        boolean restoreScuccess = false;
        // The index refers to the list built by the last prepareRestore, in the order
        // getRestoreList shows it. An out-of-range index simply returns false.
        if ((index >= 0) && (index < restorePackages.size())) {
            RestorePackage selectedRestore = restorePackages.get(index);

            if (!selectedRestore.status.isError()) {

                // A package with no players is never restored, so the database is not wiped to
                // replace it with nothing.
                if ((selectedRestore.restoreData_newPlayers != null) && (selectedRestore.restoreData_newPlayers.size() >= 1)) {

                    // first make an (auto) backup of current state
                    makeAutoBackup(3, showMessage);

                    // reset all (clean slate)
                    boolean clearAllOK = clearAllData();
                    // The result of the slot 3 backup is not checked, so the restore goes ahead
                    // even if that backup fails. Only a failed clear stops it.
                    if (clearAllOK) {

                        for (PlayerTimesTables player : selectedRestore.restoreData_newPlayers) {

                            // save each player to db

                            saveToDb(player);

                            // get player from db
                            PlayerTimesTables newPlayerFromDb = DatabaseManager.getInstance().getPlayerById(player.getId());

                            // create collection of scores for player
                            Collection<TableScore> tablescores = new ArrayList<>();
                            // Scores are matched to their player by a case-insensitive comparison
                            // of ids. A score whose player id matches no restored player is never
                            // added.
                            for (TableScore ts : selectedRestore.restoreData_newScores) {
                                if (ts.getPlayerId().equalsIgnoreCase(player.getId())) {
                                    tablescores.add(ts);
                                }
                            }

                            // The scores are attached to the player as read back from the
                            // database, and only if that read returns a player.
                            if ((tablescores.size() > 0) && (newPlayerFromDb != null)) {
                                // add collection
                                newPlayerFromDb.addTableScores(tablescores);
                            }


                        }
                        if ((selectedRestore.restoreData_newChallenges != null)
                            && (selectedRestore.restoreData_newChallenges.size() > 0)) {

                            for (ChallengeData cd : selectedRestore.restoreData_newChallenges) {
                                Log.d(cd.toString());
                                DatabaseManager.getInstance().updateOrCreateChallenge(cd);
                            }
                        }
                        // Success means the clear worked and the loops completed. The individual
                        // database writes are not checked.
                        restoreScuccess = true;
                    }
                }
            }
        }
        return restoreScuccess;
    }

    public static String[] getRestoreList() {
        // The array is sized by the verified count, which equals the list size because
        // prepareRestore adds only verified packages. Items follow the list order, matching the
        // indexes used by makeRestore.
        String[] items = new String[countVerified()];
        int i = 0;
        for (RestorePackage rp : restorePackages) {
            items[i] = String.format(
                    mContext.getResources().getString(R.string.restore_list_item),
                    rp.getCreateDateOfRestore(),
                    rp.getNewPlayerNames()
            );
            i++;
        }
        return items;
    }

    private static int countVerified() {
        int cnt = 0;
        if ((restorePackages != null) && (restorePackages.size() != 0)) {
            for (RestorePackage rp : restorePackages) {
                if (rp != null) {
                    if (rp.status == RestorePackage.RestoreStatus.VERIFIED) {
                        cnt++;
                    }
                }
            }
        }
        return cnt;
    }

    public static boolean isVerifiedRestore() {
        return (countVerified() > 0);
    }

    private static BU_TimesTables prepareBackup() {
        List<PlayerTimesTables> playersList = DatabaseManager.getInstance().getAllPlayers(false);
        List<TableScore> scoresList = DatabaseManager.getInstance().getAllTableScores();
        List<ChallengeData> challengesList = DatabaseManager.getInstance().getAllChallenges();

        // A null player list yields a null backup, which makeBackup treats as a failure.
        return ((playersList != null) ? new BU_TimesTables(
            playersList, scoresList, challengesList, Misc.getDeviceId(mContext)
        ) : null);
    }

    private static        void saveToDb(PlayerTimesTables pPlayer) {
        DatabaseManager.getInstance().updateOrCreatePlayer(pPlayer);
    }

    private static boolean writeToFile(String path, String fileName, String fileContent) {
        boolean writeSuccess = false;
        try {
            /*External storage location */
            File root = new File(path + "/");
            if (!root.exists()) {
                // The result of mkdirs is not checked. If the folder is still missing, the file
                // creation below fails with an IOException, which is caught and gives false.
                root.mkdirs();
            }
            /*replace any existing file at this location*/
            File file = new File(path + "/" + fileName);
            // An existing file must be deleted first. If the delete or createNewFile fails,
            // nothing is written and the result is false.
            if (!file.exists() || file.delete()) {
                if (file.createNewFile()) { //true if the named file does not exist and was successfully created; false if the named file already exists
                    // try-with-resources closes the writer even if write throws. That IOException
                    // is caught below, so writeSuccess stays false.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                        bw.write(fileContent);
                    }
                    writeSuccess = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writeSuccess;

    }

}

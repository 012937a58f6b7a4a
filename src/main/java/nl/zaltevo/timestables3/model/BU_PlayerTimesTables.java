/*
 * Backup snapshot of one player together with that player's table scores. The constructor copies
 * the profile fields and wraps each matching TableScore in a BU_TableScore. getTableScoresOfPlayer
 * rebuilds TableScore objects and stamps each with this player's Id, because BU_TableScore carries
 * no player id of its own.
 */
package nl.zaltevo.timestables3.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BU_PlayerTimesTables implements Serializable {

    private static final long    serialVersionUID = -123659765201788998L;
    public final long            LastUpdate;
    public final int             PlayerIcon;
    public final Calendar        PlayerBirth;
    public final int             GamesPlayed;
    public final int             CurrentHighScore;

    public final String          Id;
    public final String          PlayerName;
    public final String          PlayerDescription;
    public final ArrayList<BU_TableScore> TableScores;

    
    public BU_PlayerTimesTables(final PlayerTimesTables pPlayer, final List<TableScore> pTableScores) {
        // LastUpdate is always 0 in snapshots built here.
        LastUpdate = 0;
        PlayerIcon = pPlayer.mPlayerIcon;
        PlayerBirth = pPlayer.mPlayerBirth;
        GamesPlayed = pPlayer.mGamesPlayed;
        // The high score is read through getHighScore at snapshot time rather than copied from a
        // field.
        CurrentHighScore = pPlayer.getHighScore();
        Id = pPlayer.mId;
        PlayerName = pPlayer.mPlayerName;
        PlayerDescription = pPlayer.mPlayerDescription;
        TableScores = new ArrayList<>();
        // Callers may pass the scores of all players, because scores whose player id differs are
        // skipped. A player with no matching scores gets an empty list.
        for (final TableScore ts : pTableScores) {
            if (ts.getPlayerId().equals(pPlayer.getId())) {
                final BU_TableScore bu_ts = new BU_TableScore(ts);
                TableScores.add(bu_ts);
            }
        }
    }
    
    public List<TableScore> getTableScoresOfPlayer()
    {
    	List<TableScore> list = new ArrayList<TableScore>();
    	for (BU_TableScore bu_ts : TableScores)
    	{
    		TableScore ts= new TableScore(bu_ts);
    		// Restores the link to the owning player that the snapshot dropped.
    		ts.setPlayerId(Id);
    		list.add(ts);
    	}
    	return list;
    }
}

package matchmaker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.DatabaseHelper;

/**
 * TeamTableHandler is a class that is responsible for keeping the database of
 * all teams of students up-to-date.
 */
public class TeamTableHandler {
	// teams contains the mapping from the studentId to a certain team, 
	// and its associated stats.
	private Map<String, MatchedTeam> teams;	
	
	// modifiedTeams keeps track of the teams modified since the last
	// database update.
	private Set<String> modifiedTeams;
	private DatabaseHelper databaseHelper;
	private volatile boolean updatingDatabase;
	private int numModifications;
	
	private static final long kModificationLimit = 10;
	private static final long kTeamModificationLimit = 2;
	
	public TeamTableHandler(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		// The team map starts empty when there is no database helper.
		teams = retrieveTeamsFromDatabase();
		modifiedTeams = new HashSet<String>();
		updatingDatabase = false;
		numModifications = 0;
	}
	
	/**
	 * Adds a new team to the teams database.
	 * @param teamId is the id of the team / player to register in the database.
	 */
	public void addTeam(String teamId) {
		if (teams.get(teamId) == null) {
			MatchedTeam team = new MatchedTeam(teamId);
			teams.put(teamId, team);
			modificationOccurred(teamId);
		}
	}
	
	/**
	 * Checks whether a team with the given id is in the mapping of teams. 
	 * @param teamId is the id of the team in question.
	 * @return true if the team id is in the mapping, false otherwise.
	 */
	public boolean isTeam(String teamId) {
		return teams.get(teamId) != null;
	}
	
	/**
	 * Returns a set of all the teams present in the database.
	 * @return all team ids stored in the hashmap.
	 */
	public Set<String> getAllTeamIds() {
		// The returned set is the live key set of the map, so it reflects later changes.
		return teams.keySet();
	}
	
	/**
	 * Gets the rating calculated from the team's performances thus far.
	 * @param teamId is the id of the team requesting its rating.
	 * @return the teams rating, provided it's in the databases.
	 */
	public Double getRating(String teamId) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return null;
		return team.rating;
	}
	
	/**
	 * Gets the number of games participated.
	 * @param teamId is the id of the team the request is made for.
	 * @return the total number of games participated in so far.
	 */
	public Integer getPlayedGames(String teamId) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return null;
		return team.playedGames;
	}
	
	/**
	 * Gets the timestamp stored for a team.
	 * @param teamId is the id of the team the timestamp is asked of.
	 * @return the timestamp for the given team.
	 */
	public Long getTimestamp(String teamId) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return null;
		return team.timestamp;
	}
	
	/**
	 * Updates the rating of the team with the given teamId.
	 * @param teamId is the id of the team to update.
	 * @param newRating is the new rating the team is set to hold.
	 * @return true if successful, false if otherwise.
	 */
	public boolean updateRating(String teamId, Double newRating) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return false;
		
		team.rating = newRating;
		modificationOccurred(teamId);
		return true;
	}
	
	/**
	 * Increments the total number of games played in the team database by one.
	 * @param teamId is the id of the team the value should be increased of.
	 * @return true if successful, false if otherwise.
	 */
	public boolean incrementPlayedGames(String teamId) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return false;
		
		team.playedGames++;
		modificationOccurred(teamId);
		return true;
	}
	
	/**
	 * Sets the timestamp for a certain team to the current time. 
	 * @param teamId is the id of the team.
	 * @return true if successful, false if otherwise.
	 */
	public boolean resetTimeStamp(String teamId) {
		MatchedTeam team = teams.get(teamId);
		if (team == null) return false;
		
		team.timestamp = System.currentTimeMillis();
		modificationOccurred(teamId);
		return true;
	}
	
	/********************************************
	** Methods for keeping the database updated **
	********************************************/	
	/**
	 * After one such interaction with the database occurs, this handler checks
	 * whether the database needs to be updated.
	 * @param teamId the id of the team who's stats have been changed.
	 */
	public synchronized void modificationOccurred(String teamId) {
		numModifications++;
		modifiedTeams.add(teamId);
		
		// A write starts when more than two teams or more than ten changes are pending.
		if (modifiedTeams.size() > kTeamModificationLimit || numModifications > kModificationLimit) {
			updateDatabase();
		}		
	}
	
	/**
	 * Starts a background thread that writes the modified teams to the database,
	 * unless such an update is already running.
	 */
	public synchronized void updateDatabase() {
		// Without a database helper there is nothing to write to.
		if (!updatingDatabase && databaseHelper != null) {
			updatingDatabase = true;
			// Only the change counter is reset here; the set of teams is cleared by the background
			// thread.
			numModifications = 0;
			System.out.println("Updating the team table.");
			
			new Thread(new DatabaseCommunicator()).start();
		}
	}
	
	/**
	 * Retrieves the teams currently stored in the database, so the server
	 * is still up-to-date.
	 * @return a mapping from all the team / player ids to their stats, empty
	 * if there is no database helper.
	 */
	public ConcurrentHashMap<String, MatchedTeam> retrieveTeamsFromDatabase() {
		if (databaseHelper != null) { 
			System.err.println("Connected to database. please join one or more judges.");
			return databaseHelper.getAllTeams();
		} else { 
			System.err.println("Could not connect to database.");
			return new ConcurrentHashMap<String, MatchedTeam>(); 
		}
	}
	
	/**
	 * Helper class for sending information back to the database. Allows the
	 * database to be updated while the server still can run and function without 
	 * being halted.
	 */
	public class DatabaseCommunicator implements Runnable {

		@Override
		public void run() {
			// Takes a copy and swaps in a new set, so changes made during the write are kept for
			// the next update.
			Set<String> modified;
			synchronized (TeamTableHandler.this) {
				modified = new HashSet<String>(modifiedTeams);
				modifiedTeams = new HashSet<String>();
			}
			
			for (String id : modified) {
				MatchedTeam team = teams.get(id);
				// Existing rows are updated and teams not yet stored are added.
				if (databaseHelper.isTeam(id)) {
					databaseHelper.updateTeam(id, team.rating, team.playedGames, team.timestamp);
				} else {
					databaseHelper.addTeam(id, team.rating, team.playedGames, team.timestamp);
				}
			}
			
			// Clearing the flag at the end allows the next update to start.
			updatingDatabase = false;
		}
		
	}
}

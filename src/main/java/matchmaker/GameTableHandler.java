package matchmaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.DatabaseHelper;

import scotlandyard.Colour;

public class GameTableHandler {
	
	private Matchmaker matchmaker;
	private DatabaseHelper databaseHelper;
	
	/** Map of games that have been joined (but not begun) */
	private ConcurrentSkipListMap<Integer, MatchedGame> pendingGames;	
	
	/** Map of games that have been joined (but not begun) with matchmaking */
	private ConcurrentSkipListMap<Integer, MatchedGame> pendingMatchedGames;

	/** Map of games that have begun (not finished) */
	private ConcurrentSkipListMap<Integer, MatchedGame> runningGames;

	/** Map of games that have finished (with winner) */
	private ConcurrentSkipListMap<Integer, MatchedGame> finishedGames;
	
	/** Finish time of the newest game counted in the ratings (to only count newer games) */
	private long lastRatingUpdate;
	
	/** Modified games */
	private Set<Integer> modifiedGames;
	/** Id of next game */
	private Integer nextGameId;
	/** True if currently updating database */
	private volatile boolean updatingDatabase;
	/** The number of game modifications that has occurred */
	private int numModifications;
	
	/** Switch to indicate tournament mode */
	public boolean inTournament;
	
	private CopyOnWriteArrayList<String> shortlist;
	private CopyOnWriteArrayList<Integer> bracket;
	
	private static final long kRatingConstant = 100;
	/** Number of modifications before a database update is triggered */
	private static final long kModificationLimit = 50;
	/** Number of distinct modified games before a database update is triggered */
	private static final long kGameModificationLimit = 2;
	
	public static enum GameStatus {PENDING, PENDING_MATCH, RUNNING, FINISHED};
	
	public GameTableHandler(Matchmaker matchmaker, DatabaseHelper databaseHelper) {

		/* Store matchmaker and database hooks for later use */
		this.matchmaker = matchmaker;
		this.databaseHelper = databaseHelper;

		/* Fill data-tables with information on database */
		this.pendingGames = retrieveGamesFromDatabase(GameStatus.PENDING);
		this.pendingMatchedGames = retrieveGamesFromDatabase(GameStatus.PENDING_MATCH);
		this.runningGames = retrieveGamesFromDatabase(GameStatus.RUNNING);
		this.finishedGames = retrieveGamesFromDatabase(GameStatus.FINISHED);
		
		// The stored ratings already count the stored finished games, so start after the newest.
		for (MatchedGame game : finishedGames.values()) {
			lastRatingUpdate = Math.max(lastRatingUpdate, game.getTimestamp());
		}

		modifiedGames = new HashSet<Integer>();

		// Stored ids are taken to run from 0 to n-1 across all four tables, so the count is the
		// next free id. For example, 4 pending, 1 running and 5 finished give id 10.
		nextGameId = pendingGames.size() + pendingMatchedGames.size() + runningGames.size() + finishedGames.size();
		
		inTournament = false;
	}
	
	/**
	 * Builds a game with the next id but does not store it; callers must put it in a table. The
	 * timestamp is the creation time, until gameEnded sets it to the finish time.
	 */
	public MatchedGame makePendingGame(Map<String, List<Colour>> gamePlayers) {
		/* Create a new game */
		MatchedGame game = new MatchedGame(nextGameId, gamePlayers, System.currentTimeMillis());
	
		/* Increment the counter of games */
		nextGameId = nextGameId + 1;
		return game;		
	}
	
	/** Adds pending game to the games table */
	public Integer addPendingGame(Map<String, List<Colour>> gamePlayers) {
		MatchedGame game = makePendingGame(gamePlayers);
		Integer gameId = game.getGameId();
		// The game must be in a table before modificationOccurred, because the database writer
		// finds a game's status by looking it up in the tables.
		this.pendingGames.put(gameId, game);

		/* Update the database, with new pending game */
		modificationOccurred(gameId);

		return gameId;
	}
	
	/** Return gameid if player is in a pending game */
	public Integer getPendingGame(String player) {
		// Returns the first pending game holding the player, or null if there is none.
		for (MatchedGame game : pendingGames.values()) {
			if (game.containsPlayer(player)) {
				return game.getGameId();
			}
		}
		return null;
	}
	
	/** Adds pending matched game to the games table */
	public Integer addPendingMatchedGame(Map<String, List<Colour>> gamePlayers) {
		MatchedGame game = makePendingGame(gamePlayers);
		Integer gameId = game.getGameId();
		this.pendingMatchedGames.put(gameId, game);

		/* Update the database, with new pending game */
		modificationOccurred(gameId);

		return gameId;
	}
	
	/** Return gameid if player is in a pending matched game */
	public Integer getPendingMatchedGame(String player) {
		for (MatchedGame game : pendingMatchedGames.values()) {
			if (game.containsPlayer(player)) {
				return game.getGameId();
			}
		}
		return null;
	}
	
	/** Return gameid's of all pending and pending match games */
	public Set<Integer> getAllPendingGames() {
		// Copies the keys, so the caller can change the result without touching the tables.
		Set<Integer> p = new HashSet<Integer>(pendingGames.keySet());
		p.addAll(pendingMatchedGames.keySet());
		return p;
	}
	
	/** Return players in a pending (or pending match) game */
	public Set<String> getPendingGamePlayers(Integer gameId) {
		// Null when the id is in neither pending table, including once the game is running.
		MatchedGame game = pendingGames.get(gameId);
		if (game == null) {
			game = pendingMatchedGames.get(gameId);
		}
		if (game == null) {
			return null;
		}
		return game.getAllPlayers();
	}
	
	/** Returns gameid's (and players in the game) of all running (spectate-able) games */
	public Map<Integer, List<String>> getSpectatorGames() {
		/* List of running games */
		Map<Integer, List<String>> allGames = new HashMap<Integer, List<String>>();
		
		for (Map.Entry<Integer, MatchedGame> entry : runningGames.entrySet()) {
			Integer gameId = entry.getKey();
			MatchedGame game = entry.getValue();
			List<String> studentIds = new ArrayList<String>();

			/* For each player in the game, add their id */
			for (String p : game.getAllPlayers()) {
				studentIds.add(p);
			}

			/* Add the game to the list of running games */
			allGames.put(gameId, studentIds);
		}
				
		/* Return all active games */
		return allGames;
	}
	
	/** Return finished games from the database since the last rating update (or all, if fromStart) */
	public Map<Integer, MatchedGame> getAllFinishedGames(Boolean fromStart) {
		ConcurrentSkipListMap<Integer, MatchedGame> dbFinishedGames = databaseHelper.getAllGames(GameStatus.FINISHED.ordinal());
		// A finished game's timestamp is its finish time; keep the games that finished since.
		final long since = lastRatingUpdate;
		if (!fromStart) {
			dbFinishedGames.values().removeIf(game -> game.getTimestamp() <= since);
		}
		for (MatchedGame game : dbFinishedGames.values()) {
			lastRatingUpdate = Math.max(lastRatingUpdate, game.getTimestamp());
		}
		System.out.println("Got finished games " + dbFinishedGames.keySet());
		return dbFinishedGames;
	}
	
	/** Return a boolean representing if the game has changed */
	public boolean gameChanged(MatchedGame g1, MatchedGame g2) {
		// Colour assignments are not compared, only ids, player names, winners and timestamp.
		if (!g1.getGameId().equals(g2.getGameId())) { return true; }
		if (!g1.getAllPlayers().equals(g2.getAllPlayers())) { return true; }
		if (!g1.getWinners().equals(g2.getWinners())) { return true; }
		if (g1.getTimestamp() != g2.getTimestamp()) { return true; }
		return false;
	}
	
	/** Attempt to start a game with a certain id, return game if successful otherwise null
	 * ONLY should be called by a judge! */
	public Map<String, List<Colour>> gameBegun(Integer gameId) {
		// Looks in the plain pending table first, then the matchmade one. A game already running
		// returns null, so a second start of the same id has no effect.
		MatchedGame game = pendingGames.get(gameId);
		if (game == null) {
			game = pendingMatchedGames.get(gameId);
		}

		if (game == null) {
			return null;
		} else {
			/* Mark game as running */
			pendingGames.remove(gameId);
			pendingMatchedGames.remove(gameId);
			// The game is moved into running before modificationOccurred, so the writer stores it
			// with status RUNNING.
			runningGames.put(gameId, game);

			/* Update the database, with the now running game */
			modificationOccurred(gameId);

			/* Return players of the requested game */
			return game.getPlayers();
		}
	}

	/** Mark a running game with a certain id as finished, recording its winners
	 * ONLY should be called by a judge! */
	public void gameEnded(Set<Colour> winners, Integer gameId) {
		// Only running games can end; other ids are ignored.
		MatchedGame game = runningGames.get(gameId);
		if (game == null) { return; }
		
		for (Map.Entry<String, List<Colour>> entry : game.getPlayers().entrySet()) {
			// A player wins when every colour they held is among the winning colours. A player
			// with an empty colour list always counts as a winner.
			if (winners.containsAll(entry.getValue())) {
				game.addWinner(entry.getKey());
				System.err.println("Game " + gameId + " ended, winner: " + entry.getKey());
			}
		}
		
		/* Mark game as run */
		game.setTimestamp(System.currentTimeMillis());
		runningGames.remove(gameId);
		finishedGames.put(gameId, game);

		/* Update the database, with the now finished game */
		modificationOccurred(gameId);
	}

	public CopyOnWriteArrayList<String> makeShortlist(Integer id) {
		if(!bracket.contains(id)) {
			return null;
		}
		
		shortlist = new CopyOnWriteArrayList<String>();
		
		/* Add the winner of each bracket game to the shortlist */
		for (Integer gameId : bracket) {
			// The shortlist follows bracket order. Every bracket game must be finished with
			// exactly one winner, or null is returned.
			MatchedGame game = finishedGames.get(gameId);
			if (game == null) {
				return null;
			}
			Set<String> winners = game.getWinners();
			if (winners == null || winners.size() != 1) {
				System.err.println("Error, was not one winner in tournament game: " + gameId);
				return null;
			}
			
			shortlist.addAll(winners);
		}
		return shortlist;
	}
	
	public void setShortlist(CopyOnWriteArrayList<String> shortlist) {
		this.shortlist = shortlist;
	}
	
	public List<String> getShortlist() {
		return shortlist;
	}
	
	public void setBracket(CopyOnWriteArrayList<Integer> bracket) {
		this.bracket = bracket;
	}
	
	public List<Integer> getBracket() {
		return this.bracket;
	}
	
	public synchronized void modificationOccurred(Integer gameId) {
		this.numModifications++;
		this.modifiedGames.add(gameId);
		
		// An update starts once more than 2 distinct games or more than 50 modifications have
		// gathered, so the third distinct game triggers it.
		if (modifiedGames.size() > kGameModificationLimit || numModifications > kModificationLimit) {
			updateDatabase();
		}
	}
	
		/** Updates the database */
	public synchronized void updateDatabase() {
		/* Only update database if not currently updating... */
		if (!updatingDatabase) {
			// The flag is set before the thread starts so further triggers do not launch a second
			// writer; run clears it at the end.
			updatingDatabase = true;
			numModifications = 0;
			System.out.println("Updating the game table.");

			new Thread(new DatabaseCommunicator()).start();
		}
	}
	
	// Inner class to update the database, all private attributes are accessible		
	public class DatabaseCommunicator implements Runnable {
		
		@Override
		public void run() {
			// Snapshots and replaces the set, so ids added during the write wait for the next
			// batch.
			Set<Integer> modified;
			synchronized (GameTableHandler.this) {
				modified = new HashSet<Integer>(modifiedGames);
				modifiedGames = new HashSet<Integer>();
			}

			/* Foreach changed game, send to database */
			for (Integer id : modified) {
				// The lookup order matches the order of the lifecycle. The stored status is the
				// enum ordinal, so the enum order must stay in step with the database values.
				MatchedGame game = pendingGames.get(id);
				GameStatus status = GameStatus.PENDING;
				if (game == null) {
					game = pendingMatchedGames.get(id);
					status = GameStatus.PENDING_MATCH;
				}
				if (game == null) {
					game = runningGames.get(id);
					status = GameStatus.RUNNING;
				}
				if (game == null) {
					game = finishedGames.get(id);
					status = GameStatus.FINISHED;
				}
				if (game == null) {
					System.out.println("Error: Game not found when updating database");
					return;
				}

				// Existing rows are updated and unknown ids are inserted.
				if (databaseHelper.isGame(id)) {
					/* Game found (must have been modified, update) */
					databaseHelper.updateGame(game, status.ordinal());
				} else {
					/* Game not found (must be new game, add) */
					databaseHelper.addGame(game, status.ordinal());
				}
			}
			
			/* Update the ratings in memory... */

			Map<Integer, MatchedGame> gamesToBeUpdated = getAllFinishedGames(false);

			if (gamesToBeUpdated != null) {
				matchmaker.updateRatings(gamesToBeUpdated);
			}
			updatingDatabase = false;
		}
		
	}
	
	// Retrieves all the games of the requested game status
	public ConcurrentSkipListMap<Integer, MatchedGame> retrieveGamesFromDatabase(GameStatus status) {
		// Without a helper the table is null.
		if (databaseHelper != null) {
			System.err.println("Connected to database, fetching games: " + status);
			return databaseHelper.getAllGames(status.ordinal());
		} else {
			System.err.println("Could not connect to database.");
			return null;
		}
	}
	
}

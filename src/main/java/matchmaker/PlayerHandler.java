package matchmaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import scotlandyard.Colour;

/**
 * PlayerHandler is used to keep track of the players that have joined the server
 * and to record their status. It is also used to decide which of the players are
 * paired together as clients are present.
 * 
 * How the rating is calculated is also specified here.
 */
public class PlayerHandler {
	// TeamTableHandler is used to access and manage the teams database
	private TeamTableHandler teamHandler;
	
	// unmatchedPlayers keep tracks of all the teams that are currently waiting
	// to be matched into a game.
	private BlockingQueue<String> unmatchedPlayers;
	
	// joinedPlayers maps all players joined to the server to the id assigned
	// to their connection.
	public Map<String, Integer> joinedPlayers;

	// spectators is a list of the ids of clients that want to witness how a game
	// is being played between two teams.
	private List<Integer> spectators;

	
	/**
	 * ratingTimestamp keeps track of when the rating is last updated.
	 */
	public long ratingTimeStamp;

	/**
	 * kRatingConstant is used to calculate the 'rating' of the players, based on
	 * their performance.
	 */
	private static final long kRatingConstant = 100;
	
	
	/**
	 * Instantiates a PlayerHandler class and sets all initial values.
	 * @param teamHandler is an instance of TeamTableHandler that manages the
	 * teams database.
	 */
	public PlayerHandler(TeamTableHandler teamHandler) {
		this.teamHandler = teamHandler;
		joinedPlayers = new HashMap<String, Integer>();
		// The judge thread reads it to update the spectators while the client thread adds to it.
		spectators = new CopyOnWriteArrayList<Integer>();
		unmatchedPlayers = new LinkedBlockingQueue<String>();
		ratingTimeStamp = System.currentTimeMillis();
	}
	
	
	/******************************
	** Player methods **
	******************************/
	/**
	 * Checks whether a team with the given studentId is known to the team table.
	 * @param studentId the student id of the player.
	 * @return true if the team table contains a team with id studentId,
	 * false otherwise.
	 */
	public boolean playerExists(String studentId) {
		return teamHandler.isTeam(studentId); 
	}

	/**
	 * Gets the timestamp stored for a player in the team table.
	 * @param studentId the student id of the player.
	 * @return the Long time code stored for the player, or null if the player
	 * is unknown.
	 */
	public Long getTimestamp(String studentId) {
		return teamHandler.getTimestamp(studentId);
	}

	/**
	 * Adds a client to the list of spectators.
	 * @param id is a unique id of the spectator, assigned by the MessengerServer.
	 */
	public void addSpectator(Integer id) {
		spectators.add(id);
	}
	
	
	/**
	 * Gets a list of all the spectators.
	 * @return the list of unique spectator ids.
	 */
	public List<Integer> getSpectators() { return spectators; }
	
	
	/*****************************
	** Handling player joining **
	*****************************/	
	/**
	 * Checks whether a player has joined the server.
	 */
	public boolean playerJoined(String player) {
		return joinedPlayers.get(player) != null;
	}
	
	
	/**
	 * Gets the connection id associated with a joined player.
	 */
	public Integer getIdForPlayer(String player) {
		return joinedPlayers.get(player);
	}	
	
	
	/**
	 * Adds a student id to the unmatchedPlayers queue, so he or she will be paired
	 * up for a game when an opponent has joined as well.
	 * @param player is the student id of the player that waits for a game.
	 */
	public void addUnmatchedPlayer(String player) {
		try {
			unmatchedPlayers.put(player);
		} catch (InterruptedException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Gets the student id at the head of the queue of unmatched players.
	 * @return the student id of the player waiting longest, or null if the queue is empty.
	 */
	public String getNextUnmatchedPlayer() {
		return unmatchedPlayers.peek();
	}
	
	
	/**
	 * Gets the number of players connected to the server that have no opponent yet 
	 * @return an int of the number of students in the queue waiting to be matched
	 * into a game.
	 */
	public Integer getNumUnmatchedPlayers() {
		return unmatchedPlayers.size();
	}


	/**
	 * Gets the ratings of all players in the database, rounded down.
	 * @return a map < key = studentId >< value = rating >.
	 */
	public Map<String, Double> getAllRatings() {
		Map<String, Double> ratings = new HashMap<String, Double>();
		
		Set<String> ids = teamHandler.getAllTeamIds();
		for (String teamId : ids) {
			// The stored rating is left as it is; only the returned value is rounded down.
			ratings.put(teamId, Math.floor(teamHandler.getRating(teamId)));
		}
		
		return ratings;
	}
	
	
	/**
	 * Adds a newly joined player to the map of joined players. This method is also
	 * responsible for registering the team and resetting its timestamp.
	 * @param studentId the student id of the player joining the server.
	 * @param id the Identification number assigned to the player by MessengerServer.
	 */
	public void addPlayer(String studentId, Integer id) {
		joinedPlayers.put(studentId, id);
		
		teamHandler.addTeam(studentId);
		// The timestamp is reset on every join, including for teams that already exist.
		teamHandler.resetTimeStamp(studentId);
	}

	
	/**
	 * Removes the players and spectators that match the parameter id.
	 * @param id is the identification number belonging to the player provided by the
	 * MessengerServer.
	 */
	public void remove(Integer id) {
		List<String> removePlayers = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : joinedPlayers.entrySet()) {
			// Objects.equals compares the Integer values rather than the references.
			if (Objects.equals(entry.getValue(), id)) { removePlayers.add(entry.getKey()); }
		}

		for (String studentId : removePlayers) {
			joinedPlayers.remove(studentId);
		}
		// Removes the element equal to id, not the element at position id, because id is an
		// Integer.
		spectators.remove(id);
	}

	/*******************************
	** Methods for pairing players **
	*******************************/
	/**
	 * Picks two student ids from the queue of unmatchedPlayers and assigns roles to
	 * them.
	 * @return the student ids and the roles assigned to them in a map.
	 */
	public Map<String, List<Colour>> matchPlayer() {
		System.out.println("Currently unmatched players: " + unmatchedPlayers);
		// The queue head becomes Mr. X; both matched players are removed from the queue on
		// success.
		return matchPlayer(unmatchedPlayers.peek(), unmatchedPlayers);
	}

	
	/**
	 * Assigns colours to the given players: the first player becomes Mr. X and the
	 * detective colours are divided among the remaining players.
	 * @param playerIds the ids of the players in the game.
	 * @return the players and their colours, or null if there are fewer than two players.
	 */
	public Map<String, List<Colour>> assignPlayerColours(List<String> playerIds) {
		// Fewer than two ids cannot fill both sides, and the division below needs at least one
		// detective.
		if (playerIds.size() < 2) return null;

		Map<String, List<Colour>> gamePlayers = new HashMap<String, List<Colour>>();
		// The first id in the list always plays Mr. X.
		gamePlayers.put(playerIds.get(0), mrxColours());

		// Give detective player IDs and inform them of their colors.
		//
		List<Colour> detColours = detColours();
		// With 2 players each is 5 and the one detective takes all five colours; with 3 players
		// each is 2, so the first detective gets colours 0 to 1 and the last gets 2 to 4.
		int each = detColours.size() / (playerIds.size() - 1);

		for (int i = 1; i < playerIds.size(); i++) {
			String player = playerIds.get(i);

			if (i < (playerIds.size() - 1)) {
				// Detective colours are sliced in order, so player i takes the indices from (i -
				// 1) * each up to i * each.
				gamePlayers.put(player, detColours.subList((i - 1) * each, i * each));
			} else {
				// The last detective player takes all remaining colours.
				gamePlayers.put(player, detColours.subList((i - 1) * each, detColours.size()));
			}
		}

		return gamePlayers;
	}

	/**
	 * Creates a list of unique team players, with the size of the parameter.
	 * The size must be a power of two.
	 * @param shortlistSize is the number of players to be included in the list.
	 * @return the list of unique player IDs { @link String }
	 */
	public CopyOnWriteArrayList<String> makeShortlist(Integer shortlistSize) {
		// Check whether shortlistSize is correct, ie a positive power of two
		if (shortlistSize <= 0 || (shortlistSize & (shortlistSize - 1)) != 0) {
			System.err.println("Could not create tournament: Shortlist size is not a power of two.");
			return null; 
		}
		
		Set<String> allPlayers = teamHandler.getAllTeamIds();
		
		// Check if the number of registered players is big enough
		if (allPlayers.size() < shortlistSize) {
			System.out.println("Could not create tournament: Not enough registered players.");
		}

		// Sort the players in descending order (highest score first) based on their rating
		Map<Double,List<String>> sortedRatings = new TreeMap<Double, List<String>>(Collections.reverseOrder());
		for (String player : allPlayers) {
			Double rating = teamHandler.getRating(player);
			List<String> playerIds = sortedRatings.get(rating);
			if (playerIds == null) {
				playerIds = new ArrayList<String>();
			}
			
			playerIds.add(player);
			sortedRatings.put(rating, playerIds);
		}

		// Until we have a Shortlist that is the correct size, add players to the shortlist..
		CopyOnWriteArrayList<String> shortlist = new CopyOnWriteArrayList<String>();
		Iterator<List<String>> p = sortedRatings.values().iterator();
		// Stops either when the list is full or when every rating group has been used.
		while(shortlist.size() < shortlistSize && p.hasNext()) {
			List<String> players = p.next();
			int space = shortlistSize - shortlist.size();
			// Only part of the last rating group may fit; players in it beyond the free space are
			// left out in their list order.
			int num = Math.min(space, players.size());

			shortlist.addAll(players.subList(0, num));
		}

		// Fewer registered teams than requested end here with null, since the earlier size check
		// only prints a message.
		if (shortlist.size() != shortlistSize) {
			System.out.println("Shortlist is not correct size: " + shortlistSize + ", " + shortlist.size());
			return null;
		}
		
		return shortlist;
	}
	
	
	/**
	 * Creates a map of game pairings and their corresponding roles, based on the number
	 * of players in the shortlist.
	 * @param s is the list of unique players.
	 * @return a list of maps of the assigned roles to the players corresponding to the 
	 * given shortlist.
	 */
	public List<Map<String, List<Colour>>> makeBracket(List<String> s) {
		// Works on a copy, because matchPlayer removes matched players from the pool it is given.
		List<String> shortlist = new ArrayList<String>(s);
		
		// Start to create a new bracket for the first game
		List<Map<String, List<Colour>>> games = new ArrayList<Map<String, List<Colour>>>();

		// Each pass removes two players, so the loop ends; a null match also ends it, leaving
		// players unpaired.
		while (shortlist.size() >= 2) {

			// The first remaining player becomes Mr. X and is paired with the closest remaining
			// player.
			Map<String, List<Colour>> g = matchPlayer(shortlist.get(0), shortlist);

			if (g == null) break;
			games.add(g);
		}

		if (shortlist.size() != 0) System.out.println("Unmatched players in shortlist" + (shortlist.size()));
		return games;
	}

	private Integer iterableSize(Iterable iterable) {
	    if (!(iterable instanceof Collection)) return null;
	    return ((Collection) iterable).size();
	}

	/**
	 * Picks the opponent from the pool whose rating and number of played games are
	 * closest to those of the given player, and removes both from the pool.
	 * @param playerId is the id of the player to be matched; this player becomes Mr. X.
	 * @param pool is the collection of players to choose an opponent from.
	 * @return the two players and their colours, or null if no match could be made.
	 */
	public Map<String, List<Colour>> matchPlayer(String playerId, Collection<String> pool) {
		String opponentId = null;
		double maxScore = Double.NEGATIVE_INFINITY;

		for (String p : pool) {
			// The player is skipped so it is never matched with itself.
			if (playerId.equals(p)) continue;

			// Scores are never positive, so any existing opponent beats the starting value of
			// negative infinity; a perfect match scores 0.
			if (matchScore(playerId, p) > maxScore) {
				opponentId = p;
				maxScore = matchScore(playerId, p);
			}
		}

		if (opponentId == null) return null;

		// An opponent can be chosen with score 0 even when a team is unknown, so both must be
		// checked again before pairing.
		if (playerExists(playerId) && playerExists(opponentId)) {
			Map<String, List<Colour>> gamePlayers = new HashMap<String, List<Colour>>();
			gamePlayers.put(playerId, mrxColours());
			gamePlayers.put(opponentId, detColours());

			// Removal happens only after a successful match, so a failed match leaves the pool
			// unchanged.
			pool.remove(playerId); pool.remove(opponentId);
			return gamePlayers;
		} else return null;
	}

	/**
	 * Attempts to match two individual players, based on how many games and how much
	 * rating they have.
	 * @param player1 is the first entity of players to be matched.
	 * @param player2 is the second entity of players to be matched.
	 * @return the 'score' of the match: a higher (less negative) value means the two
	 * players match the criteria better, and 0 means either of the two players doesn't exist.
	 */
	private Double matchScore(String player1, String player2) {
		if (playerExists(player1) && playerExists(player2)) {
			// Closest in rating
			double ratingDifference = Math.abs(teamHandler.getRating(player1) - teamHandler.getRating(player2));
			
			// Closest amount of games played
			double gamesDifference = Math.abs(teamHandler.getPlayedGames(player1) - teamHandler.getPlayedGames(player2));
			
			// Rating and game count are summed with equal weight, so a gap of 10 rating points
			// counts the same as 10 games.
			return -(ratingDifference + gamesDifference);
		}
		// Unknown players score 0, the best possible score.
		return 0.0;
	}

	/**
	 * Gets the role Mr. X can pick when joining a session.
	 * @return a list of available roles for Mr. X.
	 */
	public static List<Colour> mrxColours() {
		List< Colour> colours = new ArrayList<Colour>();
		colours.add(Colour.Black);
		return colours;
	}
	
	
	/**
	 * Gets the role the Detective can pick when joining a session.
	 * @return a list of available roles for Detectives.
	 */
	public static List<Colour> detColours() {
		List< Colour> colours = new ArrayList<Colour>();
		colours.add(Colour.Blue);
		colours.add(Colour.Green);
		colours.add(Colour.Red);
		colours.add(Colour.White);
		colours.add(Colour.Yellow);
		return colours;
	}

	
	/*************************************************************
	** Methods for calculating the players' ratings and updating **
	** the played games of players                              **
	*************************************************************/	
	/**
	 * Updates the played games of all the players involved in the ongoing game.
	 * @param players a map of the player ids in the game to the colours they play.
	 */
	public void gameBegun(Map<String, List<Colour>> players) {
		// Every player in the map has its played games counted once, whatever colours it holds.
		for (String p : players.keySet()) {
			teamHandler.incrementPlayedGames(p);
		}
	}

	
	/**
	 * Resets the ratings of all teams to 1000 and then calculates them again from
	 * the given games.
	 * @param finishedGames is a map of all the games that have been played.
	 */
	public void recalculatePlayerRatings(Map<Integer, MatchedGame> finishedGames) {
		Set<String> allTeams = teamHandler.getAllTeamIds();
		for (String team : allTeams) {
			// Every team restarts at 1000 so replaying all finished games gives the same result
			// each time.
			teamHandler.updateRating(team, 1000.0);
		}

		calculatePlayerRatings(finishedGames);
	}
	
	
	/**
	 * Adjusts the ratings of all players in finishedGames, based on who won and
	 * who lost each game.
	 * @param finishedGames is a map of the games that have finished.
	 */
	public void calculatePlayerRatings(Map<Integer, MatchedGame> finishedGames) {
		// Takes a copy of the values so the loop is not affected by changes to the map while it
		// runs.
		CopyOnWriteArrayList<MatchedGame> allValues = new CopyOnWriteArrayList<MatchedGame>(finishedGames.values());

		for (MatchedGame game : allValues) {
			Set<String> winners = game.getWinners();
			// Losers are every player in the game who is not a winner.
			Set<String> losers = new HashSet<String>(game.getAllPlayers());
			losers.removeAll(winners);
			adjustRating(winners, losers);
		}
		
		ratingTimeStamp = System.currentTimeMillis();
	}

	
	/**
	 * Updates the rating of all players involved in the match.
	 * @param winners is the set of all the players on the winning side (player vs 
	 *    players => Mr. X vs Detectives).
	 * @param losers is the set of all the players on the losing side.
	 */
	public void adjustRating(Set<String> winners, Set<String> losers) {
		double sumRatingWinners = 0, sumRatingLosers = 0;

		for (String p : winners) {
			Double rating = teamHandler.getRating(p);
			// If any player lacks a rating no ratings change, because the method returns before
			// updating.
			if (rating == null) return;

			sumRatingWinners += rating;
		}

		for (String p : losers) {
			Double rating = teamHandler.getRating(p);
			if (rating == null) return;

			sumRatingLosers += rating;
		}
		
		// Calculate the score of both parties
		double eScoreWinners = expectedScore(sumRatingWinners, sumRatingLosers);
		double eScoreLosers = expectedScore(sumRatingLosers, sumRatingWinners);

		// A winner gains K times one minus its expected score; equal sums give 0.5, so 100 * 0.5 =
		// 50 points.
		double scoreWinners = kRatingConstant * (1 - eScoreWinners);
		// A loser loses K times its expected score; the two expected scores add to 1, so gains and
		// losses match in size.
		double scoreLosers = kRatingConstant * (0 - eScoreLosers);

		// Update player ratings
		for (String p : winners) {
			double rating = teamHandler.getRating(p);
			teamHandler.updateRating(p, rating + scoreWinners);
		}

		for (String p : losers) {
			double rating = teamHandler.getRating(p);
			teamHandler.updateRating(p, rating + scoreLosers);
		}
	}
	
	
	/**
	 * Calculates the expected score of two rating by using the formula below:
	 * 	1 / ( 1 + 10 ^ ((Q_b - Q_a) / 400) )
	 * @param score is the rating of the side of which the score is being
	 *    calculated.
	 * @param opponentScore is the rating of the opponent.
	 */
	public double expectedScore(Double score, Double opponentScore) {
		// A side rated 400 higher than its opponent gets 1 / (1 + 10^-1), about 0.91.
		return 1 / (1 + Math.pow(10, (opponentScore - score) / 400));
	}
}

/*
 * Holds one game's record: its id, each player's list of colours, the players named as winners and
 * a timestamp, and orders games by that timestamp. Winners start empty and grow only through
 * addWinner, while players come in one map or are added one at a time.
 */
package matchmaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;

public class MatchedGame implements Comparable {
	private Integer gameId;
	private Map<String, List<Colour>> players;
	private Set<String> winners;
	private long timestamp;

	public MatchedGame(Integer gameId, Map<String, List<Colour>> players,
			long timestamp) {
		this.gameId = gameId;
		// The map is stored as given, so changes made by the caller or through getPlayers show up
		// in this game, and getAllPlayers returns its live key view.
		this.players = players;
		this.winners = new HashSet<String>();
		this.timestamp = timestamp;
	}

	public MatchedGame(Integer gameId, long timestamp) {
		this(gameId, new HashMap<String, List<Colour>>(), timestamp);
	}

	public Set<String> getAllPlayers() {
		return this.players.keySet();
	}

	public Integer getGameId() {
		return this.gameId;
	}

	public Map<String, List<Colour>> getPlayers() {
		return this.players;
	}

	public void addPlayer(String p) {
		// A player already present keeps their colour list, and a new player gets an empty one.
		List<Colour> colours = this.players.get(p);
		if (colours == null) {
			colours = new ArrayList<Colour>();
		}
		this.players.put(p, colours);
	}

	public void addWinner(String w) {
		this.winners.add(w);
	}

	public Set<String> getWinners() {
		return this.winners;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean containsPlayer(String player) {
		return players.keySet().contains(player);
	}

	@Override
	public String toString() {
		return gameId + " " + players;
	}

	/**
	 * Only the timestamp decides the order, so games stamped 5 and 9 give -1, while equal stamps
	 * or a non-MatchedGame argument give 0.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof MatchedGame)) { return 0; }
		MatchedGame g = (MatchedGame) o;
		if (this.timestamp < g.timestamp) { return -1; }
		if (this.timestamp > g.timestamp) { return 1; }
		return 0;
	}
}

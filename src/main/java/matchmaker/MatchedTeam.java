package matchmaker;

/** Class to hold ratings about each team that has joined. */
public class MatchedTeam {
	public String teamId;
	public Double rating;
	public Integer playedGames;
	public Long timestamp;

	public MatchedTeam(String teamId, Double rating, Integer playedGames, Long timestamp) {
		this.teamId = teamId;
		this.rating = rating;
		this.playedGames = playedGames;
		this.timestamp = timestamp;
	}
	
	/** Create a team from specified teamid, start ranking (and all initial details) here */
	public MatchedTeam(String teamId) {
		this.teamId = teamId;
		// A new team starts at rating 1000 with no games, stamped at its creation time.
		this.rating = 1000.0;
		this.playedGames = 0;
		this.timestamp = System.currentTimeMillis();
	}
}

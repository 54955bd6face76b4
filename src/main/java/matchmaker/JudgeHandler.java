package matchmaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Assigns games to the least-loaded judge and remembers which judge runs each game.
 */
public class JudgeHandler {
	/** All judges that are available to run matched games */
	private PriorityQueue<MatchedJudge> judges;
	/** Games currently being run by judges */
	private Map<Integer, MatchedJudge> games;
	
	public JudgeHandler() {
		judges = new PriorityQueue<MatchedJudge>();
		games = new HashMap<Integer, MatchedJudge>();
	}
	
	public void addJudge(Integer id, String host, Integer port) {
		judges.add(new MatchedJudge(id, host, port));
	}
	
	public boolean removeJudge(Integer id) {
		boolean removedJudge = false;
		// Equality is by id alone, so an id-only judge matches the real one.
		MatchedJudge tempJudge = new MatchedJudge(id);
		
		/* Re-construct list of idle judges skipping removed judge */
		List<MatchedJudge> idleJudges = new ArrayList<MatchedJudge>();
		// Only judges with no games are drained from the head, so a judge that is running games is
		// not reached and the call returns false.
		while (judges.size() > 0 && judges.peek().numGames == 0) {
			MatchedJudge j = judges.poll();
			
			if (j.equals(tempJudge)) {
				/* This is the removed judge */
				removedJudge = true;
			} else {
				idleJudges.add(j);
			}
		}
		
		/* Add remaining judges back into queue */
		for (MatchedJudge j : idleJudges) {
			judges.add(j);
		}
		return removedJudge;
	}
	
	public void judgeClosed(Integer id) {
		MatchedJudge tempJudge = new MatchedJudge(id);
		/* Judge closed, remove it */
		judges.remove(tempJudge);
		
		/* Clean up games it used */
		List<Integer> removeEntries = new ArrayList<Integer>();
		for (Map.Entry<Integer, MatchedJudge> entry : games.entrySet()) {
			if (entry.getValue().equals(tempJudge)) {
				removeEntries.add(entry.getKey());
			}
		}
		/* Remove entries (can't do whilst interating) */
		for (Integer key : removeEntries) {
			games.remove(key);
		}
	}
	
	public MatchedJudge getJudge(Integer gameId) {
		// A game that already has a judge always gets the same one back.
		MatchedJudge judge = games.get(gameId);
		if (judge != null) {
			return judge;
		} else {
			judge = judges.peek();
			if (judge == null) {
				System.err.println("No judges connected, cannot start game.");
				return null;
			} else {
				games.put(gameId, judge);
				
				/* Increase the judges number of games... */
				judges.remove(judge);
				judge.numGames++;
				judges.add(judge);
				
				return judge;
			}
		}		
	}
	
	public Integer numJudges() {
		return judges.size();
	}

	
	public void gameEnded(Integer gameId) {
		/* Reduce the judges number of games... */
		MatchedJudge judge = games.get(gameId);
		if (judge == null) {
			return;
		}
		games.remove(gameId);
		
		judges.remove(judge);
		judge.numGames--;
		judges.add(judge);
	}
	
	public class MatchedJudge implements Comparable<MatchedJudge> {

		public Integer id, numGames;
		public String host;
		public Integer port;
		
		public MatchedJudge(Integer id, String host, Integer port) {
			this.id = id;
			this.numGames = 0;
			this.host = host;
			this.port = port;
		}
		/** Don't provide host or port (used for searches) */
		public MatchedJudge(Integer id) {
			this.id = id;
			this.numGames = 0;
			this.host = null;
			this.port = null;
		}
		
		@Override
		public boolean equals (Object obj) {
			if (!(obj instanceof MatchedJudge)) {
				return false;
			} else {
				MatchedJudge that = (MatchedJudge) obj;
				if (!this.id.equals(that.id)) return false;
			}
			return true;
		}
		
		@Override
		public int compareTo(MatchedJudge that) {
			return this.numGames - that.numGames;
		}

	}
}

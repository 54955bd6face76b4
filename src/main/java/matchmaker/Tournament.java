package matchmaker;

import java.util.List;

public class Tournament {
	/**
	 * Stays null because this class has no setter for it.
	 */
	private List<String> shortlist = null;

	private List<Integer> bracket = null;
	private String winner = null;
	public boolean waiting = true;
	
	/**
	 * Gets the shortlist of the tournament.
	 * @return the shortlist of player ids.
	 */
	public List<String> getShortlist() {
		return shortlist;
	}

	public void setBracket(List<Integer> bracket) { this.bracket = bracket; }
	public List<Integer> getBracket() { return bracket; }
	public String getWinner() { return winner; }
	
}

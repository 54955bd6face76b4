package net;

import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;
import scotlandyard.Ticket;
import scotlandyard.Token;

/**
 * A client's own copy of a game that a server judges: its turns go only as the client drives them,
 * and the server's word on locations and the end of the game is taken.
 */
public interface LocalModel {

	/**
	 * Sets up the game. In ScotlandYardLocalModel every other method except the two verdict
	 * setters needs this first.
	 */
	public void initialise(Integer numDetectives, List<Boolean> rounds, ScotlandYardGraph graph,
			MapQueue<Integer, Token> queue, Integer gameId);

	public ScotlandYardView getView();

	public void join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets);

	public void spectate(Spectator spectator);

	public void turn();

	/**
	 * Once given, the winners take the place of the ones the local rules would pick.
	 */
	public void setWinningPlayers(Set<Colour> winners);

	public void setGameOver();

	/**
	 * Puts a colour where the server says, whatever the local rules would allow.
	 */
	public void setPlayerLocation(Colour colour, int location);
}

package net;

import java.util.List;

import scotlandyard.Colour;
import scotlandyard.Player;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;

/**
 * Makes the players of the AI server's own colours, and the spectators of its games.
 */
public interface PlayerFactory {

	/**
	 * Returns the player for one colour. The view lets it follow the game.
	 */
	public Player getPlayer(Colour colour, ScotlandYardView view, String graphFilename);

	public List<Spectator> getSpectators(ScotlandYardView view);
}

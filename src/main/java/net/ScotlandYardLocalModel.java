package net;

import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Player;
import scotlandyard.ScotlandYard;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;
import scotlandyard.Ticket;
import scotlandyard.Token;

/**
 * A LocalModel on the rules of scotlandyard.ScotlandYard.
 */
public class ScotlandYardLocalModel implements LocalModel {

	private Game game;

	/** The game, with the server's verdict on its end in place of its own once one is given. */
	private static class Game extends ScotlandYard {
		/**
		 * Null until the server names the winners. Until then the rules decide.
		 */
		private Set<Colour> winners;
		/**
		 * Only ever set to true. Once set, the game stays over whatever the board shows.
		 */
		private boolean gameOver;

		public Game(Integer numDetectives, List<Boolean> rounds, ScotlandYardGraph graph,
				MapQueue<Integer, Token> queue, Integer gameId) {
			super(numDetectives, rounds, graph, queue, gameId);
		}

		public void setPlayerLocation(Colour colour, int location) {
			// Replaces the local position with the server's. This throws if the colour has not
			// joined, because getPlayer then gives null.
			getPlayer(colour).location = location;
		}

		@Override
		public boolean isGameOver() {
			return gameOver || super.isGameOver();
		}

		@Override
		public Set<Colour> getWinningPlayers() {
			return (winners != null) ? winners : super.getWinningPlayers();
		}
	}

	@Override
	public void initialise(Integer numDetectives, List<Boolean> rounds, ScotlandYardGraph graph,
			MapQueue<Integer, Token> queue, Integer gameId) {
		// Replaces any earlier game, so a second initialise starts afresh.
		game = new Game(numDetectives, rounds, graph, queue, gameId);
	}

	@Override
	public ScotlandYardView getView() {
		return game;
	}

	@Override
	public void join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
		game.join(player, colour, location, tickets);
	}

	@Override
	public void spectate(Spectator spectator) {
		game.spectate(spectator);
	}

	@Override
	public void turn() {
		game.turn();
	}

	// A game that was never set up (the client left before READY) has no verdict to record.
	@Override
	public void setWinningPlayers(Set<Colour> winners) {
		if (game != null)
			game.winners = winners;
	}

	@Override
	public void setGameOver() {
		if (game != null)
			game.gameOver = true;
	}

	@Override
	public void setPlayerLocation(Colour colour, int location) {
		// Unlike the verdict setters, this needs initialise to have run first.
		game.setPlayerLocation(colour, location);
	}
}

/*
 * Runs many games on one ScotlandYard instance by swapping per-game state in and out of the
 * inherited fields. The games map holds a GameState snapshot per game id; hydrate saves the live
 * fields into the snapshot for the current game and loads the requested one, so callers must
 * hydrate before acting on a game. Game over and winners can also be set from outside and are
 * combined with the base results.
 */
package judge;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.ScotlandYard;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.Token;

/**
 * Implementation of a game of Scotland Yard designed to be judged by a Judge.
 *
 */

public class JudgedScotlandYard extends ScotlandYard {

  protected Map<Integer, GameState> games;
  protected boolean gameOver;
  protected Set<Colour> winners;
  protected Map<Colour, Integer> initialLocations;

  public JudgedScotlandYard(List<Boolean> rounds,
                            ScotlandYardGraph graph,
                            MapQueue<Integer, Token> mapQueue) {
    // Real players, round and game id come later from hydrate.
    super(-1, rounds, graph, mapQueue, -1);
    // A concurrent map lets games be added and removed from different threads.
    games = new ConcurrentHashMap<>();
  }

  /**
   * Creates a new game.
   *
   * @param gameId of new game
   * @param noOfDetectives number of detectives in the new game
   */
  public void newGame(Integer gameId, Integer noOfDetectives) {
    GameState gameState = new GameState(noOfDetectives);
    games.put(gameId, gameState);
  }

  public void removeGame(Integer gameId) {
    games.remove(gameId);
  }

  public Integer getInitialLocation(Colour colour) {
    return initialLocations.get(colour);
  }

  /**
   * Save the old gameState, if one, into the hashmap
   * and load the stored state of the game with the given id.
   */
  public boolean hydrate(Integer gameId) {
    // Saved only if the current game still has a snapshot; after removeGame the live state is
    // discarded.
    GameState oldGameState = games.get(this.gameId);
    if (oldGameState != null) {
      oldGameState.noOfPlayers = noOfPlayers;
      oldGameState.players = players;
      oldGameState.spectators = spectators;
      oldGameState.round = round;
      oldGameState.currentPlayer = currentPlayer;
      oldGameState.mrXLocation = mrXLocation;
      oldGameState.winners = winners;
      oldGameState.gameOver = gameOver;
      oldGameState.initialLocations = initialLocations;
    }

    GameState gameState = games.get(gameId);
    // For an unknown id the old state is already saved, but the live fields keep the previous
    // game's values.
    if (gameState == null) return false;
    this.noOfPlayers = gameState.noOfPlayers;
    this.players = gameState.players;
    this.spectators = gameState.spectators;
    this.round = gameState.round;
    this.currentPlayer = gameState.currentPlayer;
    this.mrXLocation = gameState.mrXLocation;
    this.winners = gameState.winners;
    this.gameOver = gameState.gameOver;
    this.initialLocations = gameState.initialLocations;
    this.gameId = gameId;

    return true;
  }

  public void playMove(Move move, Integer token) {
    // Order matters: the move is applied, then the turn passes on, then a new round starts.
    play(move);
    nextPlayer();
    startRound();
  }

  public void setGameIsOver() {
    gameOver = true;
  }

  public void setWinningPlayers(Set<Colour> winners) {
    this.winners = winners;
  }

  public Set<Colour> getWinningPlayers() {
    // Base winners take precedence when non-empty; otherwise the externally set set is returned,
    // which may be null.
    if (super.getWinningPlayers().size() > 0) return super.getWinningPlayers();
    return winners;
  }

  public boolean isGameOver() {
    // True when the base rules end the game or setGameIsOver was called.
    return super.isGameOver() || gameOver;
  }
}

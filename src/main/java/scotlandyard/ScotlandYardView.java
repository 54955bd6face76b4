package scotlandyard;

import java.util.Set;

/**
 * The read-only face of a game that players are given.
 */
public interface ScotlandYardView {

  public boolean isGameOver();

  /**
   * A set of Colour, so the winners are given by colour, not by player.
   */
  public Set<Colour> getWinningPlayers();
}

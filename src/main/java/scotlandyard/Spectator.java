package scotlandyard;

/**
 * Is told every move played in a game.
 */
public interface Spectator {

  /**
   * MoveTicket, MoveDouble and MovePass all arrive through this one call as a Move.
   */
  public void notify(Move move);
}

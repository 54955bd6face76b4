package scotlandyard;

import java.util.List;

/**
 * Plays one colour: told its location and valid moves on its turn, it answers the receiver with
 * one of the moves and the token it was given.
 */
public interface Player {

  /**
   * The token must come back unchanged, or the move is ignored.
   */
  public void notify(int location, List<Move> moves, Integer token, Receiver receiver);
}

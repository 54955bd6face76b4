package scotlandyard;

/**
 * Takes the move a player chose on its turn, with the token of that turn.
 */
public interface Receiver {

  /**
   * In ScotlandYard, a wrong or already used token makes the move be ignored.
   */
  public void playMove(Move move, Integer token);
}

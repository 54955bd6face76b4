package scotlandyard;

import java.util.List;

/** A player that keeps what it was told on its last turn. */
public class RecordingPlayer implements Player {
  public int location;
  public List<Move> moves;
  public Integer token;
  public Receiver receiver;

  @Override
  public void notify(int location, List<Move> moves, Integer token, Receiver receiver) {
    this.location = location;
    this.moves = moves;
    this.token = token;
    this.receiver = receiver;
  }
}

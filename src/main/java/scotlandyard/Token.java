package scotlandyard;

/**
 * The secret token of a pending turn, with the colour to move and when the turn was given.
 */
public class Token {
  /**
   * Boxed, so compare tokens with equals: values above 127 are not shared Integer objects.
   */
  public Integer token;
  public Colour colour;
  public long timestamp;

  public Token(Integer token, Colour colour, long timestamp) {
    this.token = token;
    this.colour = colour;
    this.timestamp = timestamp;
  }
}

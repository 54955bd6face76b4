package scotlandyard;

/**
 * The colours of the players. Black is Mr X; the others are the detectives.
 */
public enum Colour {
    /**
     * Black must stay Mr X, because the rules test for it by name and nextPlayer puts it first.
     */
    Black, Blue, Green, Red, White, Yellow
}

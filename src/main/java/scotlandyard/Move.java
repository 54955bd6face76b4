package scotlandyard;

/**
 * A move made by the player of a colour. The field names of the moves are their wire format.
 */
public abstract class Move {

    /**
     * The player making the move. Equality of every kind of move includes it.
     */
    public Colour colour;

    protected Move(Colour colour) {
        this.colour = colour;
    }
}

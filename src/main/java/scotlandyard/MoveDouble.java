/*
 * Pairs two ticket moves of one colour as a single move. The private constructor leaves instance
 * as the only way to build one. equals and hashCode compare colour and both halves, so equal
 * double moves can be found in move lists.
 */
package scotlandyard;

import java.util.Objects;

/**
 * Two ticket moves made in one turn with a double move ticket.
 */
public class MoveDouble extends Move {

    public MoveTicket move1;
    public MoveTicket move2;

    private MoveDouble(Colour colour, MoveTicket move1, MoveTicket move2) {
        super(colour);
        this.move1 = move1;
        this.move2 = move2;
    }

    public static MoveDouble instance(Colour colour, MoveTicket move1, MoveTicket move2) {
        return new MoveDouble(colour, move1, move2);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MoveDouble) {
            MoveDouble that = (MoveDouble) obj;
            // Objects.equals lets a null half match another null half.
            return colour == that.colour && Objects.equals(move1, that.move1) && Objects.equals(move2, that.move2);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colour, move1, move2);
    }

    @Override
    public String toString() {
        return colour + " Double(" + move1 + ", " + move2 + ")";
    }
}

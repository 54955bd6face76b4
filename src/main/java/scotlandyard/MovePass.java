/*
 * A pass holds only its colour. Two passes are equal exactly when their colours match, and
 * hashCode follows colour, giving 0 for a null colour.
 */
package scotlandyard;

/**
 * A detective with no valid move passes.
 */
public class MovePass extends Move {

    private MovePass(Colour colour) {
        super(colour);
    }

    public static MovePass instance(Colour colour) {
        return new MovePass(colour);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MovePass && colour == ((MovePass) obj).colour;
    }

    @Override
    public int hashCode() {
        return colour == null ? 0 : colour.hashCode();
    }

    @Override
    public String toString() {
        return colour + " Pass";
    }
}

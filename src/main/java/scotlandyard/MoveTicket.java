/*
 * A single move keyed by colour, ticket and target, built only through instance. equals and
 * hashCode use all three, so lookups such as contains treat two moves to the same place with the
 * same ticket as one.
 */
package scotlandyard;

import java.util.Objects;

/**
 * A move to a target location, paid for with one ticket.
 */
public class MoveTicket extends Move {

    public Ticket ticket;
    public int target;

    private MoveTicket(Colour colour, Ticket ticket, int target) {
        super(colour);
        this.ticket = ticket;
        this.target = target;
    }

    public static MoveTicket instance(Colour colour, Ticket ticket, int target) {
        return new MoveTicket(colour, ticket, target);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MoveTicket) {
            MoveTicket that = (MoveTicket) obj;
            return colour == that.colour && ticket == that.ticket && target == that.target;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colour, ticket, target);
    }

    @Override
    public String toString() {
        return colour + " " + ticket + " " + target;
    }
}

/*
 * Sends one move for a game together with a token. The move travels as its class simple name plus
 * its serialised fields, so the reader can rebuild the right Move subtype.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

import scotlandyard.Move;

public class MessageMove extends Message {

    public Integer gameId;
    public Move move;
    public Integer token;

    public MessageMove(Integer gameId, Move move, Integer token) {
        super(MessageType.MOVE);
        this.gameId = gameId;
        this.move = move;
        this.token = token;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        // Message.fromJSONMoveType recognises only the simple names MoveTicket, MovePass and
        // MoveDouble. Any other class gives a null move on the receiving side.
        data.put("move_type", this.move.getClass().getSimpleName());
        data.put("move", this.move);
        data.put("token", this.token);
        return super.toJSON(data);
    }

    /**
     * Move comparison relies on the Move classes' own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageMove) {
            MessageMove that = (MessageMove) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.move.equals(that.move)) {
                return false;
            }
            if (!this.token.equals(that.token)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.move + "," + this.token;
    }

}

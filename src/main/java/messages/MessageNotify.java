/*
 * Announces a move made in a game. It uses the same "move_type" and "move" keys as MessageMove but
 * carries no token, so Message.fromJSONNotify rebuilds it through the same move reader.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

import scotlandyard.Move;

public class MessageNotify extends Message {

    public Integer gameId;
    public Move move;

    public MessageNotify(Integer gameId, Move move) {
        super(MessageType.NOTIFY);
        this.gameId = gameId;
        this.move = move;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        // Throws NullPointerException if move is null, because the class name is read before
        // anything is serialised.
        data.put("move_type", this.move.getClass().getSimpleName());
        data.put("move", this.move);
        return super.toJSON(data);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageNotify) {
            MessageNotify that = (MessageNotify) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.move.equals(that.move)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.move;
    }
}

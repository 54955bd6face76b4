/*
 * Tells a player it is their turn, carrying the game id, every move they may make, their location,
 * a timestamp and a token. toJSON wraps each move in its own map with a class name. This lets
 * Message.fromJSONNotifyTurn rebuild a list of mixed Move subtypes in the same order.
 */
package messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scotlandyard.Colour;
import scotlandyard.Move;

public class MessageNotifyTurn extends Message {

    public Integer gameId;
    public List<Move> validMoves;
    public Integer location;
    public long timestamp;
    public Integer token;

    /**
     * location and token arrive as primitives and are boxed into the Integer fields, so they are
     * never null after construction.
     */
    public MessageNotifyTurn(Integer gameId, List<Move> validMoves, int location, long timestamp, int token) {
        super(MessageType.NOTIFY_TURN);
        this.gameId = gameId;
        this.validMoves = validMoves;
        this.location = location;
        this.timestamp = timestamp;
        this.token = token;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        data.put("valid_moves", serialisedMoves(this.validMoves));
        data.put("location", this.location);
        // Written as a JSON number and read back through a double by Message.longFromMap.
        data.put("timestamp", this.timestamp);
        data.put("token", this.token);
        return super.toJSON(data);
    }

    /**
     * Produces one map per move in list order; for example, a list holding one ticket move becomes
     * [{move_type: MoveTicket, move: {...}}]. An empty list gives an empty JSON array.
     */
    private List<Map<String, Object>> serialisedMoves(List<Move> moves) {
        List<Map<String, Object>> sList = new ArrayList<>();
        for (Move m : moves) {
            Map<String, Object> moveMap = new HashMap<>();
            moveMap.put("move_type", m.getClass().getSimpleName());
            moveMap.put("move", m);
            sList.add(moveMap);
        }
        return sList;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageNotifyTurn) {
            MessageNotifyTurn that = (MessageNotifyTurn) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            // List equality needs the same moves in the same order.
            if (!this.validMoves.equals(that.validMoves)) {
                return false;
            }
            if (!this.location.equals(that.location)) {
                return false;
            }
            if (this.timestamp != that.timestamp) {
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
        // Shows the colour of the first valid move, or null when the list is empty.
        Colour c = null;
        if (this.validMoves.size() > 0) {
            c = this.validMoves.get(0).colour;
        }
        return this.type + " " + this.gameId + " " + c + " " + this.location + " " + this.timestamp
                + " " + this.token;
    }
}

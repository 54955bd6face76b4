/*
 * Pairs a game id with one colour. Message.fromJSONJoin parses the colour back with
 * Colour.valueOf, so it must appear in the JSON as the constant's name.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

import scotlandyard.Colour;

public class MessageJoin extends Message {

    public Integer gameId;
    public Colour colour;

    public MessageJoin(Integer gameId, Colour colour) {
        super(MessageType.JOIN);
        this.gameId = gameId;
        this.colour = colour;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        data.put("colour", this.colour);
        return super.toJSON(data);
    }

    /**
     * Equal only when both the game id and the colour match. A null field throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageJoin) {
            MessageJoin that = (MessageJoin) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.colour.equals(that.colour)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.colour;
    }
}

/*
 * Carries a finished game's id and winning colours. toJSON writes the set as a JSON array, which
 * Message.fromJSONGameOver reads back into a set.
 */
package messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;

public class MessageGameOver extends Message {

    public Integer gameId;
    public Set<Colour> winners;

    public MessageGameOver(Integer gameId, Set<Colour> winners) {
        super(MessageType.GAME_OVER);
        this.gameId = gameId;
        this.winners = winners;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("winners", winners);
        data.put("game_id", gameId);
        return super.toJSON(data);
    }

    /**
     * Set equality ignores order, so the same winners in any order compare equal. A null winners
     * or gameId field throws here.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageGameOver) {
            MessageGameOver that = (MessageGameOver) obj;
            if (!this.winners.equals(that.winners)) {
                return false;
            }
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.winners.toString();
    }

}

/*
 * Carries a game id and the list of opponent names, written under "game_id" and "opponents".
 * Message.fromJSONPendingGame rebuilds them as a list of strings.
 */
package messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePendingGame extends Message {

    public Integer gameId;
    public List<String> opponents;

    public MessagePendingGame(Integer gameId, List<String> opponents) {
        super(MessageType.PENDING_GAME);
        this.gameId = gameId;
        this.opponents = opponents;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        data.put("opponents", this.opponents);
        return super.toJSON(data);
    }

    /**
     * Opponent lists compare element by element in order, so the same names in another order make
     * two messages unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessagePendingGame) {
            MessagePendingGame that = (MessagePendingGame) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.opponents.equals(that.opponents)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.opponents;
    }
}

/*
 * Carries only a game id under "game_id", which Message.fromJSONInstance reads back as a number.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

public class MessageInstance extends Message {

    public Integer gameId;

    public MessageInstance(Integer gameId) {
        super(MessageType.INSTANCE);
        this.gameId = gameId;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        return super.toJSON(data);
    }

    /**
     * Compares the boxed ids with equals, so two separately boxed equal ids still match. A null
     * gameId throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageInstance) {
            MessageInstance that = (MessageInstance) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId;
    }

}

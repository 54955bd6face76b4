/*
 * Carries a game id and a detective count, written under "game_id" and "n_detectives". The field
 * name differs from the JSON key, so Message.fromJSONNewInstance and toJSON must change together.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

public class MessageNewInstance extends Message {

    public Integer gameId;
    public Integer nDetectives;

    public MessageNewInstance(Integer gameId, Integer nDetectives) {
        super(MessageType.NEW_INSTANCE);
        this.gameId = gameId;
        this.nDetectives = nDetectives;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        data.put("n_detectives", this.nDetectives);
        return super.toJSON(data);
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.nDetectives;
    }

    /**
     * Both boxed values are compared with equals. A null field throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageNewInstance) {
            MessageNewInstance that = (MessageNewInstance) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.nDetectives.equals(that.nDetectives)) {
                return false;
            }
            return true;
        }
        return false;
    }
}

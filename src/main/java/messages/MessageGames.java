/*
 * Carries a map from integer game id to a list of student names, serialised under "games" with
 * each id written as a JSON object key.
 */
package messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageGames extends Message {

    public Map<Integer, List<String>> games;

    public MessageGames(Map<Integer, List<String>> games) {
        super(MessageType.GAMES);
        this.games = games;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("games", games);
        return super.toJSON(data);
    }

    /**
     * List equality is order-sensitive, so the same students in another order make two messages
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageGames) {
            MessageGames that = (MessageGames) obj;
            if (!this.games.equals(that.games)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.type + " " + this.games;
    }

}

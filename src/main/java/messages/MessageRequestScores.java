package messages;

import java.util.HashMap;

/**
 * Asks the matchmaker for every team's rating.
 */
public class MessageRequestScores extends Message {

    public MessageRequestScores() {
        super(MessageType.REQUEST_SCORES);
    }

    @Override
    public String toJSON() {
        // The empty map leaves only the type in the JSON.
        return super.toJSON(new HashMap<String, Object>());
    }
}

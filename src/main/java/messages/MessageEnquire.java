package messages;

import java.util.HashMap;

/**
 * Asks the matchmaker for the list of running games.
 */
public class MessageEnquire extends Message {

    public MessageEnquire() {
        super(MessageType.ENQUIRE);
    }

    @Override
    public String toJSON() {
        // The empty map leaves only the type in the JSON.
        return super.toJSON(new HashMap<String, Object>());
    }
}

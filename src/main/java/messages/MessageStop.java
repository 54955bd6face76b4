package messages;

import java.util.HashMap;

/**
 * Stops the connection that reads it. It carries nothing but its type.
 */
public class MessageStop extends Message {

    public MessageStop() {
        super(MessageType.STOP);
    }

    @Override
    public String toJSON() {
        // The empty map leaves only the type in the JSON.
        return super.toJSON(new HashMap<String, Object>());
    }
}

package messages;

import java.util.HashMap;

/**
 * Tells that a client's connection has closed. It carries nothing but its type.
 */
public class MessageClose extends Message {

    public MessageClose() {
        super(MessageType.CLOSE);
    }

    @Override
    public String toJSON() {
        // The empty map leaves only the type in the JSON.
        return super.toJSON(new HashMap<String, Object>());
    }
}

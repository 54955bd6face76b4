package messages;

import java.util.HashMap;

/**
 * Names the TCP transport. It carries nothing but its type.
 */
public class MessageTcp extends Message {

    public MessageTcp() {
        super(MessageType.TCP);
    }

    @Override
    public String toJSON() {
        // The empty map leaves only the type in the JSON.
        return super.toJSON(new HashMap<String, Object>());
    }
}

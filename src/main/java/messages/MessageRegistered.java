/*
 * Builds a REGISTERED message carrying a game id, a list of colours, a host and a port; toJSON
 * maps them to game_id, colours, host and port, and equals compares all four after the base check.
 */
package messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scotlandyard.Colour;

/**
 * Notify that a match for a player has now been registered with a specific game id.
 */
public class MessageRegistered extends Message {
	public Integer gameId;
	/**
	 * equals compares this list element by element and in order, so the same colours reordered
	 * count as different.
	 */
	public List<Colour> colours;
	public String host;
	public Integer port;

	public MessageRegistered(Integer gameId, List<Colour> colours, String host, Integer port) {
		super(MessageType.REGISTERED);
		this.gameId = gameId;
		this.colours = colours;
		this.host = host;
		this.port = port;
	}

	@Override
	public String toJSON() {
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("game_id", gameId);
		data.put("colours", colours);
		data.put("host", host);
		data.put("port", port);

		return super.toJSON(data);
	}
	
	public String toString() {
		return type + " " + gameId + " " + colours + " " + host + " " + port;
	}
	
	@Override
	public boolean equals(Object obj){
		if(!super.equals(obj))
			return false;
		
		if(obj instanceof MessageRegistered){
			MessageRegistered that = (MessageRegistered) obj;
			if(!this.gameId.equals(that.gameId))
				return false;
			if(!this.colours.equals(that.colours))
				return false;
			if(!this.host.equals(that.host))
				return false;
			// Integer fields are compared with equals rather than ==, so ids and ports match by
			// value even outside the boxed-integer cache.
			if(!this.port.equals(that.port))
				return false;
		}else{
			return false;
		}
		
		return true;
	}
}

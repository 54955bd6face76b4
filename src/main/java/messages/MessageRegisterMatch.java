/*
 * Builds a REGISTER_MATCH message holding a student id and a list of opponents; toJSON puts both
 * into a map under student_id and opponents, and equals adds both fields to the base comparison.
 */
package messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request the server to register a new match according to the host's and opponent names.
 */
public class MessageRegisterMatch extends Message {
	public String studentId;
	public List<String> opponents;

	public MessageRegisterMatch(String studentId, List<String> opponents) {
		super(MessageType.REGISTER_MATCH);
		this.studentId = studentId;
		this.opponents = opponents;
	}

	@Override
	public String toJSON() {
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("student_id", studentId);
		data.put("opponents", opponents);

		return super.toJSON(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;

		if (obj instanceof MessageRegisterMatch) {
			MessageRegisterMatch that = (MessageRegisterMatch) obj;
			if (!this.studentId.equals(that.studentId))
				return false;
			// List equality depends on order, so the same opponents listed in a different order
			// make the messages unequal.
			if (!this.opponents.equals(that.opponents))
				return false;
		} else {
			return false;
		}

		return true;
	}

	public String toString() {
		return type + " " + studentId + " " + opponents;
	}
}

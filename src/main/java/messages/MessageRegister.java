/*
 * Builds a REGISTER message carrying one student id, serializes it under the key student_id, and
 * treats two instances as equal when the base check passes and the ids match.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

public class MessageRegister extends Message {
	public String studentId;

	public MessageRegister(String studentId) {
		super(MessageType.REGISTER);
		this.studentId = studentId;
	}

	@Override
	public String toJSON() {
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("student_id", studentId);

		return super.toJSON(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;

		// Any object that is not a MessageRegister is unequal, even if the base check passed.
		if (obj instanceof MessageRegister) {
			MessageRegister that = (MessageRegister) obj;
			if (!this.studentId.equals(that.studentId))
				return false;
		} else {
			return false;
		}

		return true;
	}

	public String toString() {
		return type + " " + studentId;
	}
}

/*
 * Runs a read loop over a Messenger, passing each message to interpret until a MessageStop ends
 * the loop, then closes the messenger.
 */
package net;

import messages.Message;
import messages.MessageStop;

public class Client {
	protected Messenger messenger;
	protected boolean closed; // is the thread done

	public Client(Messenger messenger) {
		this.messenger = messenger;
		this.closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public void interpretMessages() {
		this.closed = false;
		while (!isClosed()) {
			interpret(messenger.read());
		}
		messenger.close();
	}

	// Handling messages

	public void interpret(Message message) {
		// The cast is needed to reach the MessageStop overload; without it the call would resolve
		// to this same method and recurse.
		if (message instanceof MessageStop)
			interpret((MessageStop) message);
	}

	public void interpret(MessageStop message) {
		this.closed = true;
	}
}

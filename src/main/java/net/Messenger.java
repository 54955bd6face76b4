package net;

import messages.Message;

/**
 * One client's link to a server: read blocks until the next message arrives.
 */
public interface Messenger {

	/**
	 * Returns one message per call.
	 */
	public Message read();

	public void close();
}

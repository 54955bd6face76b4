/*
 * Pairs a message with a client id of type T.
 */
package net;

import messages.Message;

public class ClientMessage<T> {
	public Message message;
	public T id;

	public ClientMessage(T id, Message message) {
		this.id = id;
		this.message = message;
	}
}

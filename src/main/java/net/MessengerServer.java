package net;

import messages.Message;

/**
 * A server that exchanges messages with many clients, each known by an id of type T. Its run
 * method serves the clients; read blocks until the next message from any of them.
 */
public interface MessengerServer<T> extends Runnable {

	public ClientMessage<T> read();

	/**
	 * Sends to the one client with this id.
	 */
	public void write(Message message, T id);

	public void close();

	/**
	 * Drops one client while the others stay connected.
	 */
	public void closeClient(T id);
}

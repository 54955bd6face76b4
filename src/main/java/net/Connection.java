/*
 * Starts a MessengerServer on its own thread, then reads ClientMessage pairs from it and
 * dispatches each message with its client id until a MessageStop calls close(), which also closes
 * the server.
 */
package net;

import messages.Message;
import messages.MessageStop;

public class Connection<T> implements Runnable {

	private MessengerServer<T> server;
	private boolean closed;

	public Connection(MessengerServer<T> server) {
		this.server = server;
		this.closed = true;
	}
	
	public void close() {
		this.closed = true;
		server.close();
	}
	
	public void closeClient(T id) {
		server.closeClient(id);
	}

	public boolean isClosed() {
		return closed;
	}
	
	public void write(Message message, T id) {
		this.server.write(message, id);
	}

	public void interpretMessages() {
		this.closed = false;
		while (!isClosed()) {
			ClientMessage<T> clientMessage = server.read();
			interpret(clientMessage.message, clientMessage.id);
		}
		server.close();
	}

	// Handling messages

	public void interpret(Message message, T id) {
		if (message instanceof MessageStop)
			interpret((MessageStop) message, id);
	}
	
	public void interpret(MessageStop message, T id) {
		close();
	}

	// Multithreading

	@Override
	public void run() {
		// The server needs its own thread because interpretMessages does not return until the
		// connection is closed.
		new Thread(server).start();
		this.interpretMessages(); // blocks thread
	}

}

package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import messages.Message;
import messages.MessageClose;

/**
 * A TCP server that exchanges one JSON message a line with each client. Every accepted connection
 * gets the next Integer id; when a connection ends, read hands out a MessageClose with its id.
 */
public class Server implements MessengerServer<Integer> {

	private ServerSocket serverSocket;
	private Map<Integer, Socket> sockets;
	private Map<Integer, PrintWriter> writers;
	private BlockingQueue<ClientMessage<Integer>> messages;
	/**
	 * Ids start at 0 and each accepted connection takes the next one. Only run advances the
	 * counter.
	 */
	private Integer nextId;

	public Server(int port) {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not listen on port " + port, e);
		}
		sockets = new ConcurrentHashMap<Integer, Socket>();
		writers = new ConcurrentHashMap<Integer, PrintWriter>();
		messages = new LinkedBlockingQueue<ClientMessage<Integer>>();
		nextId = 0;
	}

	@Override
	public void run() {
		// Ends once close shuts the server socket and accept throws.
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Integer id = nextId++;
				sockets.put(id, socket);
				// Autoflush sends each println at once, one message per line.
				writers.put(id, new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8));
				// Each client gets its own reader thread, and all of them feed the shared queue.
				new Thread(() -> readClient(id, socket)).start();
			} catch (IOException e) {
				// The server socket was closed.
			}
		}
	}

	// Hands out each line that decodes, then a MessageClose when the connection ends.
	private void readClient(Integer id, Socket socket) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Message message = Message.fromJSON(line);
				// Lines that do not decode are dropped, and the connection stays open.
				if (message != null)
					messages.add(new ClientMessage<Integer>(id, message));
			}
		} catch (IOException e) {
			// The connection ended.
		}
		// The client is removed before MessageClose is queued, so write drops any reply to that
		// close.
		closeClient(id);
		messages.add(new ClientMessage<Integer>(id, new MessageClose()));
	}

	@Override
	public ClientMessage<Integer> read() {
		while (true) {
			try {
				return messages.take();
			} catch (InterruptedException e) {
				// Keep waiting: a reader only stops when the server hands it a message.
			}
		}
	}

	@Override
	public void write(Message message, Integer id) {
		// A null, unknown or already closed id makes the write a no-op.
		PrintWriter writer = (id == null) ? null : writers.get(id);
		if (writer == null)
			return;
		// Several threads may write to one client, and locking the writer keeps their lines whole.
		synchronized (writer) {
			writer.println(message.toJSON());
		}
	}

	@Override
	public void closeClient(Integer id) {
		if (id == null)
			return;
		// The writer goes first so nothing more is sent while the socket closes. A second call
		// finds nothing and returns.
		writers.remove(id);
		Socket socket = sockets.remove(id);
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	@Override
	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// Already closed.
		}
		// ConcurrentHashMap lets closeClient remove entries during this loop.
		for (Integer id : sockets.keySet())
			closeClient(id);
	}
}

package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import messages.Message;

/** Plays a judge, a client or a GUI over loopback: one JSON message a line. */
public class TestClient implements AutoCloseable {

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	public TestClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		// Reads then throw SocketTimeoutException, so a silent server fails the test instead of
		// hanging it.
		socket.setSoTimeout(15000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		// Autoflush sends each println at once, so the peer never waits on a buffered line.
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
	}

	public static int freePort() throws IOException {
		// Port 0 makes the system pick an unused port, which is released on return so the server
		// under test can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public void send(String json) {
		out.println(json);
	}

	public void send(Message message) {
		send(message.toJSON());
	}

	/** The next message; fails the read after 15 seconds of silence. */
	public Message receive() throws IOException {
		String line = in.readLine();
		if (line == null)
			throw new IOException("connection closed");
		return Message.fromJSON(line);
	}

	/** Skips messages until one equals the expected one. */
	public void await(Message expected) throws IOException {
		// This ends only on a match or when receive throws on a timeout or a closed connection.
		while (!expected.equals(receive())) {
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}

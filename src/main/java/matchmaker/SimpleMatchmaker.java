package matchmaker;

import java.util.ArrayList;
import java.util.List;

import messages.Message;
import messages.MessageClose;
import messages.MessageConnection;
import messages.MessageInstance;
import messages.MessageNewInstance;
import messages.MessageRegister;
import messages.MessageRegistered;

import net.Connection;
import net.MessengerServer;

import scotlandyard.Colour;

public class SimpleMatchmaker {
	private JudgeConnection judgeConnection;
	private ClientConnection clientConnection;
	private Integer judgeId;
	private String judgeHost;
	private Integer judgePort;
	private List<Integer> unmatchedPlayers;
	private Integer nextGameId = 0;
	
	/** Create and start a SimpleMatchmaker. */
	public SimpleMatchmaker(MessengerServer<Integer> judgeServer, MessengerServer<Integer> clientServer) {
		judgeConnection = new JudgeConnection(judgeServer);
		clientConnection = new ClientConnection(clientServer);
		judgeId = null;
		judgeHost = null;
		judgePort = null;
		unmatchedPlayers = new ArrayList<Integer>();
		
		new Thread(judgeConnection).start();
		new Thread(clientConnection).start();
	}
	
	/** Connection to the judge server. */
	private class JudgeConnection extends Connection<Integer> {
		public JudgeConnection(MessengerServer<Integer> judgeServer) {
			super(judgeServer);
		}
		
		
		@Override
		public void interpret(Message message, Integer id) {
			super.interpret(message, id);
			if (message instanceof MessageConnection) {
				interpret((MessageConnection)message, id);
			}
			else if (message instanceof MessageInstance) {
				interpret((MessageInstance)message, id);
			}
			else if (message instanceof MessageClose) {
				interpret((MessageClose)message, id);
			}
		}

		/** MessageConnection interpreter; get host and port of the judge. */
		public void interpret(MessageConnection message, Integer id) {
			judgeId = id;
			judgeHost = message.host;
			judgePort = message.port;
			// Requests sent while there was no judge were lost: ask again for each waiting pair.
			synchronized (unmatchedPlayers) {
				for (int i = 1; i < unmatchedPlayers.size(); i += 2) {
					judgeConnection.write(new MessageNewInstance(nextGameId++, 5), judgeId);
				}
			}
		}
		
		
		/** MessageInstance interpreter; start a game when two players are registered. */
		public void interpret(MessageInstance message, Integer id) {
			// The game id comes from the judge's reply to the request sent when the second player
			// registered, or when the judge connected.
			if (id.equals(judgeId)) {
				synchronized (unmatchedPlayers) {
					if (unmatchedPlayers.size() >= 2) {
						List<Colour> mrX = new ArrayList<Colour>();
						mrX.add(Colour.Black);
						List<Colour> detectives = new ArrayList<Colour>();
						detectives.add(Colour.Blue);
						detectives.add(Colour.Green);
						detectives.add(Colour.Red);
						detectives.add(Colour.White);
						detectives.add(Colour.Yellow);
						
						// The first registered client plays Mr. X and the second gets all five
						// detective colours.
						clientConnection.write(new MessageRegistered(message.gameId, mrX, judgeHost, judgePort), unmatchedPlayers.get(0));
						clientConnection.write(new MessageRegistered(message.gameId, detectives, judgeHost, judgePort), unmatchedPlayers.get(1));
						
						// Removing index 0 twice takes out the two players just informed.
						unmatchedPlayers.remove(0);
						unmatchedPlayers.remove(0);
					}
				}
			}
		}
		
		/** MessageClose interpreter; we lost our judge. */
		public void interpret(MessageClose message, Integer id) {
			if (id.equals(judgeId)) {
				judgeId = null;
				judgeHost = null;
				judgePort = null;
			}
		}
		
	}
	
	/** Connection to the client server. */
	private class ClientConnection extends Connection<Integer> {
		public ClientConnection(MessengerServer<Integer> clientServer) {
			super(clientServer);
		}
		
		
		@Override
		public void interpret(Message message, Integer id) {
			super.interpret(message, id);
			if (message instanceof MessageRegister) {
				interpret((MessageRegister)message, id);
			}
			else if (message instanceof MessageClose) {
				interpret((MessageClose)message, id);
			}
		}

		/** MessageRegister interpreter; register a client, request a new game from the judge. */
		public void interpret(MessageRegister message, Integer id) {
			synchronized (unmatchedPlayers) {
				unmatchedPlayers.add(id);
				if (unmatchedPlayers.size() >= 2) {
					// Five is passed to the judge with the new game id; the id grows by one with each
					// request.
					judgeConnection.write(new MessageNewInstance(nextGameId++, 5), judgeId);
				}
			}
		}
		
		/** MessageClose interpreter; a client's socket got closed*/
		public void interpret(MessageClose message, Integer id) {
			synchronized (unmatchedPlayers) {
				if (unmatchedPlayers.contains(id)) {
					// Removes the element equal to id, not the index, because id is an Integer.
					unmatchedPlayers.remove(id);
				}
			}
		}
	}
}

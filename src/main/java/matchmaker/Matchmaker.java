package matchmaker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.Message;
import messages.MessageClose;
import messages.MessageConnection;
import messages.MessageEnquire;
import messages.MessageGameOver;
import messages.MessageGames;
import messages.MessageInstance;
import messages.MessageNewInstance;
import messages.MessagePendingGame;
import messages.MessageRegister;
import messages.MessageRegisterMatch;
import messages.MessageRegistered;
import messages.MessageRequestConnection;
import messages.MessageRequestScores;
import messages.MessageScores;

import net.Connection;
import net.DatabaseHelper;
import net.MessengerServer;

import scotlandyard.Colour;

public class Matchmaker {
	
	private static final long kPoolLimit = 6L;
	// Wait 5 seconds for player to match whilst there aren't enough players.
	private static final long kTimeInterval = 5000;

	// Managers of three different connection types:
	// The judge connection, client connection and GUI connection.
	private JudgeConnection judgeConnection; 
	private ClientConnection clientConnection; 
	private GuiConnection guiConnection;

	// Handle the details of the judges that are currently connected.
	private JudgeHandler judgeHandler;
	
	private PlayerHandler playerHandler;

	// A team table handler handles the storage of players in the matchmaker.
	private TeamTableHandler teamTableHandler; 
	// A game table handler handles the storage of games in the matchmaker.
	private GameTableHandler gameTableHandler;
	// Indicates whether not the ratings are currently being updated.
	// Rescoring may be performed infrequently so will run in a separate thread.
	private volatile boolean updatingRatings;
	// A timer handles time intervals between the arrival of players.
	private Timer matchTimer;
	private MatchHandler matchHandler;

	private static final Integer kTournamentSize = 4;

	/**
	 * Returns once the connection and input threads are started; all further work happens on those
	 * threads.
	 */
	public Matchmaker(MessengerServer<Integer> judgeServer,
					  MessengerServer<Integer> clientServer,
					  MessengerServer<Integer> guiServer) {	
		//Connection handlers.
		judgeConnection = new JudgeConnection(judgeServer);
		clientConnection = new ClientConnection(clientServer);
		guiConnection = new GuiConnection(guiServer);
		//Storage handlers.
		DatabaseHelper databaseHelper = new DatabaseHelper();
		teamTableHandler = new TeamTableHandler(databaseHelper);
		gameTableHandler = new GameTableHandler(this, databaseHelper);

		playerHandler = new PlayerHandler(teamTableHandler);
		updatingRatings = false;

		// One timer thread runs every MatchHandler, so matching rounds never overlap.
		matchTimer = new Timer();

		// The judge handler is made before the connections start, as judge messages use it.
		judgeHandler = new JudgeHandler();

		// Start each of the connections handlers running in threads.
		new Thread(judgeConnection).start();
		new Thread(clientConnection).start();
		new Thread(guiConnection).start();

		new Thread(new InputListener()).start();
	}

	private class JudgeConnection extends Connection<Integer> {
		public JudgeConnection(MessengerServer<Integer> judgeServer) {
			super(judgeServer);
		}

		@Override
		public void write(Message message, Integer gameId) {
			// With no judge for the game the message is dropped.
			JudgeHandler.MatchedJudge judge = judgeHandler.getJudge(gameId);
			if (judge == null) return;
			// Messages to a judge must be sent to the judge connected with the game.
			super.write(message, judge.id);
		}

		@Override
		public void interpret(Message message, Integer id) {
			super.interpret(message, id);
			if (message instanceof MessageInstance) {
				interpret((MessageInstance) message, id);
			} else if (message instanceof MessageGameOver) {
				interpret((MessageGameOver) message, id);
			} else if (message instanceof MessageClose) {
				interpret((MessageClose) message, id);
			} else if (message instanceof MessageConnection) {
				interpret((MessageConnection) message, id);
			}
		}

		/**
		 * Interprets a MessageInstance
		 * A MessageInstance signifies that a game has just started.
		 * It is sent by the Judge.
		 * The players are removed from the list of pending games,
		 * told which judge to join and the spectators are updated.
		 */
		public void interpret(MessageInstance message, Integer id) {
			Integer gameId = message.gameId;
			
			// Remove players from pending games
			Map<String, List<Colour>> players = gameTableHandler.gameBegun(gameId);
			// Null for a game that is not pending; nothing is sent.
			if (players == null) return;
			// Players leave the pending games before the judge lookup, so with no judge they are
			// neither pending nor told where to connect.
			playerHandler.gameBegun(players);

			JudgeHandler.MatchedJudge judge = judgeHandler.getJudge(gameId);

			if (judge == null) return;
		
			// Send a MessageRegistered to each of the players.
			for (Map.Entry<String, List<Colour>> entry : players.entrySet())
				clientConnection.write(new MessageRegistered(gameId, entry.getValue(), judge.host, judge.port), playerHandler.getIdForPlayer(entry.getKey()));
			
			updateSpectators();
		}

		/**
		 * Interprets a MessageGameOver
		 * A MessageGameOver signifies that a game has finished.
		 * It is sent from the Judge.
		 * The corresponding game details are added to the historical records.
		 */
		public void interpret(MessageGameOver message, Integer id) {
			Integer gameId = message.gameId;
			// The judge is released before the result is stored and any next bracket is made.
			judgeHandler.gameEnded(gameId);
			
			Set<Colour> winners = message.winners;

			gameTableHandler.gameEnded(winners, gameId);

			if (gameTableHandler.inTournament) {
				// Add the winners from the game to a shortlist.
				List<String> shortlist = gameTableHandler.makeShortlist(gameId);

				// Null leaves the tournament as it is, with no new bracket.
				if (shortlist != null) {
					// A single remaining player is the tournament winner.
					if (shortlist.size() == 1) {
						System.out.println("Tournament has ended, winner was: " + shortlist.get(0)); 
					} else {
						setUpBracket();
					}
				}
			}
			updateSpectators();
		}

		public void interpret(MessageClose message, Integer id) {
			// Judges are released by connection id, not by game.
			judgeHandler.judgeClosed(id);
		}

		public void interpret(MessageConnection message, Integer id) {
			System.out.println("A judge has connected.");
			// The judge is kept track of for later redirection of players.
			judgeHandler.addJudge(id, message.host, message.port);
			checkForWaitingGames();
		}

		public void checkForWaitingGames() {
			// If a judge has just joined, check if there are any games to start.
			if (judgeHandler.numJudges() == 1) {
				Set<Integer> gameIds = gameTableHandler.getAllPendingGames();
				for (Integer gameId : gameIds) {
					// A null id means no player is told about players still missing.
					clientConnection.startGameWithPlayers(gameId, null);
				}
			}
		}
	}

	/**
	 * Interprets a clients message
	 * MessageRegister is the registration of a player to be matched automatically.
	 * MessageRegisterMatch is the registration from a player.
	 * They will include a list of the players that they wish to play against.
	 */
	private class ClientConnection extends Connection<Integer> {
		public ClientConnection(MessengerServer<Integer> clientServer) {
			super(clientServer);
		}

		@Override
		public void interpret(Message message, Integer id) {
			super.interpret(message, id);
			if (message instanceof MessageRegister) {
				interpret((MessageRegister) message, id);
			} else if (message instanceof MessageRegisterMatch) {
				interpret((MessageRegisterMatch) message, id);
			} else if (message instanceof MessageEnquire) {
				interpret((MessageEnquire) message, id);
			} else if (message instanceof MessageClose) {
				interpret((MessageClose) message, id);
			} else if (message instanceof MessageRequestConnection) {
				interpret((MessageRequestConnection) message, id);
			}
		}

		public void interpret(MessageRegister message, Integer id) {
			String studentId = message.studentId;
			System.out.println("Player Registered: " + studentId);
			// Indicate that player has joined 
			// to make sure they are available to play.
			playerHandler.addPlayer(studentId, id);
			// Look for a game that the player is already registered for.
			Integer gameId = gameTableHandler.getPendingGame(studentId);
			System.out.println("Pending games for " + studentId + ": " + gameId);

			if (gameId != null) {
				// Once every shortlisted player has joined, all bracket games are started
				// together.
				boolean progressed = isTournamentReady();
				if (progressed) {
					progressTournament();
				}
				// Start game if they are in a pending game, unless progressTournament has just
				// started it as a bracket game.
				if (!progressed || !gameTableHandler.getBracket().contains(gameId)) {
					startGameWithPlayers(gameId, id);
				}
			} else {
				// Otherwise add to the list of available players
				playerHandler.addUnmatchedPlayer(studentId);
				scheduleTimer();
			}
		}

		public void interpret(MessageRegisterMatch message, Integer id) {
			String studentId = message.studentId;
			playerHandler.addPlayer(studentId, id);
			// Get all other players
			List<String> playerIds = message.opponents;
			Integer gameId = 
				gameTableHandler.getPendingMatchedGame(studentId);
			// This adds to the message's own opponents list, which must be modifiable, so the
			// sender gets a colour too. It happens after the lookup, which only uses studentId.
			playerIds.add(studentId); 
			// Attempt to assign colours within the player handler.
			if (gameId == null) {
				// Add the complete game to the pending matched games list.
				Map<String, List<Colour>> gamePlayers = 
					playerHandler.assignPlayerColours(playerIds);
				// When colours cannot be assigned no game is made and the sender is sent nothing.
				if (gamePlayers == null) return;
				gameId = gameTableHandler.addPendingMatchedGame(gamePlayers);
			}
			startGameWithPlayers(gameId, id);
		}

		public void interpret(MessageEnquire message, Integer id) {
			// The client is a spectator from now on: it is sent the games whenever they change.
			playerHandler.addSpectator(id);
			MessageGames gamesMessage = getSpectatorGames();
			write(gamesMessage, id);
		}

		public void interpret(MessageRequestConnection message, Integer id) {
			Integer gameId = message.gameId;
			JudgeHandler.MatchedJudge judge = judgeHandler.getJudge(gameId);
			if (judge == null) return;
			// The client is given the address of the judge running the requested game.
			write(new MessageConnection(judge.host, judge.port), id);
		}

		public void interpret(MessageClose message, Integer id) {
			playerHandler.remove(id);
		}

		// Starts the pending game if all of its players have joined.
		public void startGameWithPlayers(Integer gameId, Integer id) {
			System.out.println("Starting game: " + gameId);
			List<String> missingPlayers = new ArrayList<String>();
			Set<String> allPlayers = gameTableHandler.getPendingGamePlayers(gameId);
			// Null when the game is not pending, for example once it has begun.
			if (allPlayers == null) return;
	
			for (String p : allPlayers)
				if (!playerHandler.playerJoined(p))
					missingPlayers.add(p);	
			
			// Send pending game message if players have not joined
			// It may be a spectator who has started the new game however.
			if (missingPlayers.size() > 0) {
				// A null id means nobody is told about the missing players.
				if (id != null) {
					clientConnection.write(
							new MessagePendingGame(gameId, missingPlayers), 
							id);
				}
			} else {
			// Start the game if everyone has joined.
				judgeConnection.write(new MessageNewInstance(gameId, 5), gameId);
			}
		}
	}

	protected class GuiConnection extends Connection<Integer> {
		private List<Integer> clients;

		public GuiConnection(MessengerServer<Integer> guiServer) {
			super(guiServer);
			// Written by the GUI thread while the rating thread sends scores to every client.
			clients = new CopyOnWriteArrayList<Integer>();
		}

		@Override
		public void interpret(Message message, Integer id) {
			super.interpret(message, id);
			if (message instanceof MessageRequestScores) {
				interpret((MessageRequestScores) message, id);
			}
		}

		public void interpret(MessageRequestScores message, Integer id) {
			// Each request lists the client for every later sendScores broadcast.
			clients.add(id);
			MessageScores scoresMessage = getScores();
			write(scoresMessage, id);
		}


		public void sendScores() { 
			System.out.print("Sending scores.");
			MessageScores message = getScores();
			for (Integer client : clients) {
				write(message, client);
			}
		}

		// Produces a scores message from the ratings of all players.
		private MessageScores getScores() {
			Map<String, Double> scores = playerHandler.getAllRatings();
			return new MessageScores(scores);
		}

		private class ValueComparator implements Comparator<String> {
			private Map<String, Double> scores;
			public ValueComparator(Map<String, Double> scores) {
				this.scores = scores;
			}
			
			@Override
			public int compare(String o1, String o2) {
				if (scores.get(o1) <= scores.get(o2))
					return 1;
				return -1;
			}
		}
	}
	
	public MessageGames getSpectatorGames() {
		Map<Integer, List<String>> allGames = gameTableHandler.getSpectatorGames();
		return new MessageGames(allGames);
	}


	public void updateSpectators() {
		MessageGames gamesMessage = getSpectatorGames();
		for (Integer id : playerHandler.getSpectators()) {
			clientConnection.write(gamesMessage, id);
		}
	}

	public void setUpBracket() {
		// If no longer in a tournament, exit.
		if (!gameTableHandler.inTournament) return;

		// Make a new bracket from the winners shortlist
		List<Map<String, List<Colour>>> bracket = 
			playerHandler.makeBracket(gameTableHandler.getShortlist());
		System.out.println("Made Bracket:" + bracket);

		// Create new pendings games and set these as the bracket
		CopyOnWriteArrayList<Integer> bracketIds = new CopyOnWriteArrayList<Integer>();
		for (Map<String, List<Colour>> game : bracket) {
			Integer id = gameTableHandler.addPendingGame(game);
			bracketIds.add(id);
		}
		// Add the bracket to the game table.
		gameTableHandler.setBracket(bracketIds);
	}

	// Unlock the further progression of the tournament.
	public void progressTournament() {
		// Send instance message to all games.
		for (Integer gameId : gameTableHandler.getBracket()) {
			judgeConnection.write(new MessageNewInstance(gameId, 5), gameId);
		}
	}

	/**
	 * Creates the initial matches for the tournament
	 */
	private void startTournament(Integer shortlistSize) {
		// Create a shortlist from the current players registered.
		CopyOnWriteArrayList<String> shortlist = playerHandler.makeShortlist(shortlistSize);
		// With no shortlist the tournament is not started and inTournament keeps its old value.
		if (shortlist == null) return;
		System.out.println("Made Initial Shortlist: " + shortlist);
		// Upon return of the first winner the next list will be retrieved.
		gameTableHandler.inTournament = true;

		// Both the flag and the shortlist must be set before setUpBracket, which returns at once
		// outside a tournament and builds the games from this shortlist.
		gameTableHandler.setShortlist(shortlist);

		// create the initial bracket
		setUpBracket();
	}

	/**
	 * Returns true should the initial players of a tournament
	 * have joined.
	 */
	private boolean isTournamentReady() {
		if (!gameTableHandler.inTournament) return false;

		boolean allJoined = true;
		for (String player : gameTableHandler.getShortlist()) {
			if (!playerHandler.playerJoined(player)) {
				System.err.println("Player in shortlist, " 
						+ player + " has not joined.");
				allJoined = false;
			}
		}
		return allJoined;
	}

	private class MatchHandler extends TimerTask {
		public void run() {
			// Read before matchPlayer so the player this round is built around is known.
			String nextPlayer = playerHandler.getNextUnmatchedPlayer();
			Map<String, List<Colour>> gamePlayers = 
				playerHandler.matchPlayer();
			if (gamePlayers == null) return;

			Integer gameId = gameTableHandler.addPendingGame(gamePlayers);
			// The keys are copied so removing nextPlayer leaves gamePlayers untouched, which the
			// colour swap below still reads.
			Set<String> players = new HashSet<String>(gamePlayers.keySet());
			players.remove(nextPlayer);
			// The game must hold a player besides nextPlayer, or next() throws
			// NoSuchElementException.
			String opponent = players.iterator().next();
			// Add a pending game with the swapped colours
			// Only one player will be able to join
			// and play with their assigned colours
			Map<String, List<Colour>> swappedPlayers = 
				new HashMap<String, List<Colour>>();
			swappedPlayers.put(nextPlayer, gamePlayers.get(opponent));
			swappedPlayers.put(opponent, gamePlayers.get(nextPlayer));
			gameTableHandler.addPendingGame(swappedPlayers);
			// Passing nextPlayer's id means they get a MessagePendingGame while the opponent has
			// not joined.
			clientConnection.startGameWithPlayers(gameId, playerHandler.getIdForPlayer(nextPlayer));

			// Reschedules for whoever is still unmatched.
			scheduleTimer();
		}
	}


	/**
	 * Only one MatchHandler is ever pending; each call replaces the previous one and times it from
	 * the current pool.
	 */
	private void scheduleTimer() {
		// Cancel any previous handlers which had been scheduled.
		if (matchHandler != null) matchHandler.cancel();
			
		// Match almost immediately once the pool of unmatched players is large enough.
		
		long difference;
		// More than kPoolLimit waiting, so 7 or more, skips the wait.
		if (playerHandler.getNumUnmatchedPlayers() > kPoolLimit) {
			difference = 100;
		} else {
			// Only add within the 5 second limit.
			String nextPlayer = playerHandler.getNextUnmatchedPlayer();
			// With nobody unmatched, the previous task stays cancelled and nothing is scheduled.
			if (nextPlayer == null) return;
			long currentTime = System.currentTimeMillis();
			// The delay runs until the oldest waiting player has waited kTimeInterval. For
			// example, if they registered at 1000 ms and it is now 3000 ms, 1000 + 5000 - 3000
			// gives 3000 ms; at 7000 ms it would be -1000.
			difference = playerHandler.getTimestamp(nextPlayer) + kTimeInterval - currentTime;
		}
		// A cancelled TimerTask can never be scheduled again, so each scheduling needs a new
		// MatchHandler.
		matchHandler = new MatchHandler();
		// Timer.schedule rejects a negative delay with IllegalArgumentException, so an overdue
		// player is matched after 100 ms instead.
		if (difference < 0) difference = 100;
		matchTimer.schedule(matchHandler, difference);
	}


	/**
	 * Synchronized so the check and the set happen together. The worker clears the flag without
	 * the lock, and the volatile field makes that visible here.
	 */
	public synchronized void updateRatings(Map<Integer, MatchedGame> finishedGames) {
		if (!updatingRatings) {
			// Set here, not in the new thread, so a second request cannot start a second job.
			updatingRatings = true;
			new Thread(new RatingHandler(finishedGames)).start();
		}
	}

	private class RatingHandler implements Runnable {
		// A mapping of game id's to matched game objects.
		// If null then all games should be retrieved from the database.
		private Map<Integer, MatchedGame> finishedGames;
		public RatingHandler(Map<Integer, MatchedGame> finishedGames) {
			this.finishedGames = finishedGames;
		}
		public void run() {
			// A null map means a full recalculation from every finished game in the database.
			if (finishedGames == null) {
				finishedGames = gameTableHandler.getAllFinishedGames(true);
				playerHandler.recalculatePlayerRatings(finishedGames);
			} else {
				playerHandler.calculatePlayerRatings(finishedGames);
			}
			guiConnection.sendScores();
			// Cleared only after the scores are sent, so requests made in the meantime are
			// ignored.
			updatingRatings = false;
		}
	}
	
	private class InputListener implements Runnable {
		public void run() {
			Scanner scanner = new Scanner(System.in);
			// hasNext blocks on standard input, and the loop ends only when input closes. Commands
			// are whitespace-separated words.
			while (scanner.hasNext()) {
				String command = scanner.next();
				if (command.equals("switch")) {
					// Runs on this input thread, alongside the connection threads.
					startTournament(kTournamentSize);
				} else if (command.equals("rescore")) {
					updateRatings(null);
				} else {
					System.out.println("Not recognised");
				}
			}
		}
	}
}

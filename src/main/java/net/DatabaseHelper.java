/*
 * Maps the matchmaker's state to two tables. Rows of teams become MatchedTeam objects keyed by
 * team id. Rows of games, chosen by an integer status, become MatchedGame objects whose colours
 * and winners go to and from JSON with Gson. All work goes over the one Connection opened in the
 * constructor, and only the constructor throws. A failed read returns the rows read before the
 * error, a failed existence check returns false, and a failed write is printed and dropped.
 */
package net;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import matchmaker.MatchedGame;
import matchmaker.MatchedTeam;

import scotlandyard.Colour;

/**
 * Keeps the matchmaker's teams and games in an SQLite file: matchmaker.db in the working
 * directory, or the file named by the system property matchmaker.database. The tables are created
 * when they are missing. Every method is synchronized, as calls come from several threads.
 */
public class DatabaseHelper {

	/**
	 * Gson needs these type tokens to rebuild the generic map and list, whose element types
	 * erasure would otherwise lose.
	 */
	private static final Type kPlayersType = new TypeToken<Map<String, List<Colour>>>() {}.getType();
	private static final Type kWinnersType = new TypeToken<List<String>>() {}.getType();

	private Connection connection;
	private Gson gson;

	public DatabaseHelper() {
		String file = System.getProperty("matchmaker.database", "matchmaker.db");
		gson = new Gson();
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file);
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS teams (team_id TEXT PRIMARY KEY, "
						+ "rating REAL, played_games INTEGER, timestamp INTEGER)");
				// players holds each team's colours and winners the winning teams, both as JSON.
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS games (game_id INTEGER PRIMARY KEY, "
						+ "status INTEGER, timestamp INTEGER, players TEXT, winners TEXT)");
			}
		} catch (SQLException e) {
			// Without an open database nothing else can work, so this failure stops construction.
			throw new IllegalStateException("Could not open the database " + file, e);
		}
	}

	public synchronized ConcurrentHashMap<String, MatchedTeam> getAllTeams() {
		ConcurrentHashMap<String, MatchedTeam> teams = new ConcurrentHashMap<String, MatchedTeam>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT team_id, rating, played_games, timestamp FROM teams")) {
			while (rs.next()) {
				String id = rs.getString(1);
				// Columns are read by their position in the SELECT: id, rating, played games,
				// timestamp.
				teams.put(id, new MatchedTeam(id, rs.getDouble(2), rs.getInt(3), rs.getLong(4)));
			}
		} catch (SQLException e) {
			System.err.println("Could not read the teams: " + e);
		}
		return teams;
	}

	public synchronized boolean isTeam(String teamId) {
		return exists("SELECT 1 FROM teams WHERE team_id = ?", teamId);
	}

	public synchronized void addTeam(String teamId, Double rating, Integer playedGames, Long timestamp) {
		// team_id is bound last so addTeam and updateTeam take their arguments in the same order.
		// An existing team_id breaks the primary key, so that insert fails and is only printed.
		update("INSERT INTO teams (rating, played_games, timestamp, team_id) VALUES (?, ?, ?, ?)",
				rating, playedGames, timestamp, teamId);
	}

	public synchronized void updateTeam(String teamId, Double rating, Integer playedGames, Long timestamp) {
		update("UPDATE teams SET rating = ?, played_games = ?, timestamp = ? WHERE team_id = ?",
				rating, playedGames, timestamp, teamId);
	}

	public synchronized ConcurrentSkipListMap<Integer, MatchedGame> getAllGames(int status) {
		// A skip-list map keeps the games sorted by game id.
		ConcurrentSkipListMap<Integer, MatchedGame> games = new ConcurrentSkipListMap<Integer, MatchedGame>();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT game_id, timestamp, players, winners FROM games WHERE status = ?")) {
			statement.setInt(1, status);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<Colour>> players = gson.fromJson(rs.getString(3), kPlayersType);
					MatchedGame game = new MatchedGame(rs.getInt(1), players, rs.getLong(2));
					List<String> winners = gson.fromJson(rs.getString(4), kWinnersType);
					// Winners are added back one by one, as MatchedGame is built without them.
					for (String winner : winners)
						game.addWinner(winner);
					games.put(game.getGameId(), game);
				}
			}
		} catch (SQLException e) {
			System.err.println("Could not read the games: " + e);
		}
		return games;
	}

	public synchronized boolean isGame(Integer gameId) {
		return exists("SELECT 1 FROM games WHERE game_id = ?", gameId);
	}

	public synchronized void addGame(MatchedGame game, int status) {
		// As with teams, game_id is bound last to line up with updateGame's WHERE clause.
		update("INSERT INTO games (status, timestamp, players, winners, game_id) VALUES (?, ?, ?, ?, ?)",
				status, game.getTimestamp(), gson.toJson(game.getPlayers()), gson.toJson(game.getWinners()),
				game.getGameId());
	}

	public synchronized void updateGame(MatchedGame game, int status) {
		// Updating a game_id that has no row changes nothing and raises no error.
		update("UPDATE games SET status = ?, timestamp = ?, players = ?, winners = ? WHERE game_id = ?",
				status, game.getTimestamp(), gson.toJson(game.getPlayers()), gson.toJson(game.getWinners()),
				game.getGameId());
	}

	private boolean exists(String sql, Object key) {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setObject(1, key);
			try (ResultSet rs = statement.executeQuery()) {
				// True as soon as the query yields one row; SELECT 1 needs no real columns.
				return rs.next();
			}
		} catch (SQLException e) {
			System.err.println("Could not query the database: " + e);
			return false;
		}
	}

	private void update(String sql, Object... values) {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.executeUpdate();
		} catch (SQLException e) {
			System.err.println("Could not write to the database: " + e);
		}
	}
}

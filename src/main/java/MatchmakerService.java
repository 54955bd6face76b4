import matchmaker.Matchmaker;

import net.MessengerServer;
import net.Server;

public class MatchmakerService {

    /**
     * Launch a matchmaker service.
     * Matchmaker requires three command line arguments: the judge port,
     * the client port and the GUI port.
     */
    public static void main(String[] args) {
        // Exactly three arguments are read, in the order judge, client, GUI port; a missing one or
        // a non-numeric one throws before any server is created.
        int matchmakerJudgePort = Integer.parseInt(args[0]);
        int matchmakerClientPort = Integer.parseInt(args[1]);
        int matchmakerGuiPort = Integer.parseInt(args[2]);
        MessengerServer<Integer> judgeServer = new Server(matchmakerJudgePort);
        MessengerServer<Integer> clientServer = new Server(matchmakerClientPort);
        MessengerServer<Integer> guiServer = new Server(matchmakerGuiPort);
        new Matchmaker(judgeServer, clientServer, guiServer);
    }
}

import matchmaker.SimpleMatchmaker;

import net.MessengerServer;
import net.Server;

public class SimpleMatchmakerService {

    /**
     * Launch a matchmaker service.
     * Matchmaker requires two command line arguments: the judge port
     * and the client port.
     */
    public static void main(String[] args) {
        // The order is judge port then client port, the reverse of the printed message; a missing
        // or non-numeric argument throws at this point.
        int matchmakerJudgePort = Integer.parseInt(args[0]);
        int matchmakerClientPort = Integer.parseInt(args[1]);
        System.out.println("Matchmaker listening to clients on port " + matchmakerClientPort + " and judges on port " +
                matchmakerJudgePort + ".");
        MessengerServer<Integer> judgeServer = new Server(matchmakerJudgePort);
        MessengerServer<Integer> clientServer = new Server(matchmakerClientPort);
        new SimpleMatchmaker(judgeServer, clientServer);
    }
}

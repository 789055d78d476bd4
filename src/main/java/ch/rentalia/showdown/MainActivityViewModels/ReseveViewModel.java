package ch.rentalia.showdown.MainActivityViewModels;

import android.util.Log;

import ch.rentalia.showdown.WelcomeActivityUi.ViewModel;

import java.security.InvalidParameterException;

/**
 * The games array is indexed through idForGameName, so its length 3 must match the game numbers 1
 * to 3.
 */
public class ReseveViewModel extends ViewModel {
    public ReserveGameModel[] games;
    public boolean firstTime;

    public ReseveViewModel() {
        super();
        games = new ReserveGameModel[3];
        games[idForGameName(1)] = new ReserveGameModel(1);
        games[idForGameName(2)] = new ReserveGameModel(2);
        games[idForGameName(3)] = new ReserveGameModel(3);
        firstTime = true;
    }

    /**
     * Maps game numbers 1, 2 and 3 to array slots 0, 1 and 2. Any other number throws
     * InvalidParameterException.
     */
    public static int idForGameName(int game) {
        if (game == 1) {
            return 0;
        }
        if (game == 2) {
            return 1;
        }
        if (game == 3) {
            return 2;
        }
        throw new InvalidParameterException("not game with name " + game);
    }

    /**
     * Game 1 is Texas, 2 is Omaha and 3 is the second Texas game. The cancel routes below use the
     * same numbering.
     */
    public static String reserveRouteForGameName(int game) {
        Log.d("RESERVE GAME", "" + game);
        if (game == 1) {
            return "/reserveTexas";
        }
        if (game == 2) {
            return "/reserveOmaha";
        }
        if (game == 3) {
            return "/reserveTexasSecond";
        }
        throw new InvalidParameterException("not game with name " + game);
    }

    public static String cancelReserveRouteForGameName(int game) {
        if (game == 1) {
            return "/cancelTexasReservation";
        }
        if (game == 2) {
            return "/cancelOmahaReservation";
        }
        if (game == 3) {
            return "/cancelTexasReservationSecond";
        }
        throw new InvalidParameterException("not game with name " + game);
    }
}

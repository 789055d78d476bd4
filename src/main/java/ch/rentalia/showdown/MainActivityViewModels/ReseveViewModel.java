/*
 * Keeps one ReserveGameModel per game and maps RequestMaker's three game constants to array slots
 * and server routes. Texas, Omaha and the second Texas game map to indexes 0, 1 and 2 and to their
 * own reserve and cancel paths. Any other value throws InvalidParameterException, so callers must
 * pass one of those constants. The class extends the WelcomeActivityUi ViewModel, not the androidx
 * one.
 */
package ch.rentalia.showdown.MainActivityViewModels;

import android.util.Log;

import ch.rentalia.showdown.RequestMaker;
import ch.rentalia.showdown.WelcomeActivityUi.ViewModel;

import java.security.InvalidParameterException;

public class ReseveViewModel extends ViewModel {
    public ReserveGameModel[] games;
    /**
     * Public flag that starts true; nothing in this class resets it.
     */
    public boolean firstTime;

    public ReseveViewModel() {
        super();
        // Sized for the three games. Each slot is filled through idForGameName, so its index
        // matches later lookups by game constant.
        games = new ReserveGameModel[3];
        games[idForGameName(RequestMaker.GAME_TEXAS)] = new ReserveGameModel(RequestMaker.GAME_TEXAS);
        games[idForGameName(RequestMaker.GAME_OMAHA)] = new ReserveGameModel(RequestMaker.GAME_OMAHA);
        games[idForGameName(RequestMaker.GAME_TEXAS_SECOND)] = new ReserveGameModel(RequestMaker.GAME_TEXAS_SECOND);
        firstTime = true;
    }

    public static int idForGameName(int game) {
        if (game == RequestMaker.GAME_TEXAS) {
            return 0;
        }
        if (game == RequestMaker.GAME_OMAHA) {
            return 1;
        }
        if (game == RequestMaker.GAME_TEXAS_SECOND) {
            return 2;
        }
        throw new InvalidParameterException("not game with name " + game);
    }

    public static String reserveRouteForGameName(int game) {
        Log.d("RESERVE GAME", "" + game);
        if (game == RequestMaker.GAME_TEXAS) {
            return "/reserveTexas";
        }
        if (game == RequestMaker.GAME_OMAHA) {
            return "/reserveOmaha";
        }
        if (game == RequestMaker.GAME_TEXAS_SECOND) {
            return "/reserveTexasSecond";
        }
        throw new InvalidParameterException("not game with name " + game);
    }

    public static String cancelReserveRouteForGameName(int game) {
        if (game == RequestMaker.GAME_TEXAS) {
            return "/cancelTexasReservation";
        }
        if (game == RequestMaker.GAME_OMAHA) {
            return "/cancelOmahaReservation";
        }
        if (game == RequestMaker.GAME_TEXAS_SECOND) {
            return "/cancelTexasReservationSecond";
        }
        throw new InvalidParameterException("not game with name " + game);
    }
}

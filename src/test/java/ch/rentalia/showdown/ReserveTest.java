/*
 * Robolectric tests for the reservation tab, where each game has its own page in a ViewPager with
 * nine seats, a seat number, a reserve or cancel button and a message. Each test logs in, opens
 * the tab and reaches a game's page by moving the pager to it and looking up the page fragment by
 * the tag its adapter gave it. Seat states are read from the drawable resource each seat image was
 * built from, and reservations are checked against the backend's seat holders as well as the
 * ReserveGameModel of that game. Some tests change the backend's data or act as a second user
 * through direct calls, then reload the tab to see how the picked and reserved seat follow.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.MainActivityUi.Reserve.ReserveMainFragment;
import ch.rentalia.showdown.MainActivityViewModels.ReserveGameModel;
import ch.rentalia.showdown.MainActivityViewModels.ReseveViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReserveTest extends AppHarness {

    /**
     * While a seat in one game is reserved, the other games' pages show this text instead of the
     * reserve button.
     */
    private static final String ONE_GAME = "Du kannst nur für eine Spielvariante gleichzeitig reservieren.";
    /**
     * Indexed by the seat number as the screen shows it, with slot 0 unused, so SEATS[3] is the
     * view of seat 3.
     */
    private static final int[] SEATS = {0, R.id.activity_main_fragment_reserve_main_seat_1, R.id.activity_main_fragment_reserve_main_seat_2,
            R.id.activity_main_fragment_reserve_main_seat_3, R.id.activity_main_fragment_reserve_main_seat_4};

    private MainActivity main;

    private void openReserve() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        tab(main, R.id.navigation_reserve);
        // The tab is ready once the first page exists and its model has a status from the loaded
        // tables.
        waitUntil(() -> page(0) != null && model(0).getStatus().getValue() != null);
    }

    private ReserveGameModel model(int game) {
        // The models sit in the same order as the pager's pages: 0 Texas, 1 Omaha, 2 the second
        // Texas game.
        return ViewModelProviders.of(main).get(ReseveViewModel.class).games[game];
    }

    /** The page of that game, shown in the pager first. */
    private View page(int game) {
        ReserveMainFragment reserve = shown(main, ReserveMainFragment.class);
        // Gives null while the tab or its view is not yet there, so callers can use it inside
        // waitUntil.
        if (reserve == null || reserve.getView() == null) return null;
        ViewPager pager = reserve.getView().findViewById(R.id.activity_main_fragment_reserve_pager);
        // Moving the pager without smooth scroll makes the adapter create the page, which may not
        // exist yet for pages further away.
        pager.setCurrentItem(game, false);
        // One wait step with a condition that already holds, before the page fragment is looked
        // up.
        waitUntil(() -> true);
        androidx.fragment.app.Fragment page = reserve.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_fragment_reserve_pager + ":" + game);
        return page == null ? null : page.getView();
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int seatImage(View page, int seat) {
        // getCreatedFromResId gives the drawable resource the image was set from, so seats compare
        // against R.drawable.taken_seat.
        return shadowOf(((ImageView) page.findViewById(SEATS[seat])).getDrawable()).getCreatedFromResId();
    }

    /** Leaves the tab and comes back, which loads the tables again. */
    private void reopenReserve() {
        tab(main, R.id.navigation_home);
        tab(main, R.id.navigation_reserve);
    }

    @Test
    public void pickReserveAndCancelASeatOneGameAtATime() throws Exception {
        openReserve();
        View texas = page(0);
        assertEquals("Texas Hold'em", text(texas, R.id.activity_main_fragment_reserve_main_next_session_game));
        // The sample data starts with seat 2 of the Texas game taken.
        assertEquals(R.drawable.taken_seat, seatImage(texas, 2));

        texas.findViewById(SEATS[3]).performClick();
        // Picking seat 3 only selects it; the number is shown, but nothing is sent until the
        // button is pressed.
        assertEquals("3", text(texas, R.id.activity_main_fragment_reserve_main_seat_number));
        texas.findViewById(R.id.activity_main_fragment_reserve_main_button).performClick();
        waitUntil(() -> model(0).isSeatResearved().getValue());
        // The backend records the reservation under the logged-in user at seat 3.
        assertEquals(ANNA, backend.game("Texas").holders[3]);
        assertEquals("Stornieren", text(texas, R.id.activity_main_fragment_reserve_main_button));

        View omaha = page(1);
        // Holding a Texas seat blocks Omaha: its page shows the one-game message and hides its
        // button.
        assertEquals(ONE_GAME, text(omaha, R.id.activity_main_fragment_reserve_cant_reserve_message));
        assertEquals(View.GONE, omaha.findViewById(R.id.activity_main_fragment_reserve_main_button).getVisibility());

        texas = page(0);
        texas.findViewById(R.id.activity_main_fragment_reserve_main_button).performClick();
        // The same button now cancels; the backend's holder for seat 3 is cleared, and Omaha can
        // be reserved again.
        waitUntil(() -> !model(0).isSeatResearved().getValue());
        assertNull(backend.game("Texas").holders[3]);
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.activity_main_fragment_reserve_main_button).getVisibility());
    }

    /** Picks the seat and reserves it. */
    private void reserve(View page, int seat) {
        page.findViewById(SEATS[seat]).performClick();
        page.findViewById(R.id.activity_main_fragment_reserve_main_button).performClick();
    }

    @Test
    public void aReservationAnsweredAfterLeavingTheTabCounts() throws Exception {
        openReserve();
        // The stand-in answers only once the tab is left.
        synchronized (backend) {
            // The backend's request handler is synchronized on the backend object, so holding its
            // monitor delays the answer until the tab has been left.
            reserve(page(0), 3);
            tab(main, R.id.navigation_home);
        }
        // The answer must still reach the game model although the reserve tab is no longer shown.
        waitUntil(() -> model(0).isSeatResearved().getValue());
        tab(main, R.id.navigation_reserve);
        waitUntil(() -> page(1) != null && ONE_GAME.equals(text(page(1), R.id.activity_main_fragment_reserve_cant_reserve_message)));
    }

    @Test
    public void aNewTableForTheGameReleasesTheOldReservation() throws Exception {
        openReserve();
        reserve(page(0), 3);
        waitUntil(() -> model(0).isSeatResearved().getValue());

        JSONObject data = sampleData();
        // Table 12 replaces the table 11 that the other tests use, so after the restart the
        // backend no longer holds the user's seat.
        data.getJSONArray("games").getJSONObject(0).put("table_id", 12);
        restartBackend(data, ANNA, "karo-ass");
        reopenReserve();
        // Reloading must clear both the reservation and the picked seat of that game.
        waitUntil(() -> !model(0).isSeatResearved().getValue() && model(0).getSelectedSeat().getValue() == null);
    }

    @Test
    public void aGameThatTurnsToAWaitingListOffersOnlyTheWaitingList() throws Exception {
        openReserve();
        View texas = page(0);
        JSONObject data = sampleData();
        // State 2 makes the backend refuse reservations for this game; the page was taken before
        // the restart, so it still offers seats.
        data.getJSONArray("games").getJSONObject(0).put("state", 2);
        restartBackend(data, ANNA, "karo-ass");
        // The refused reservation reloads the tables, now with the waiting list.
        reserve(texas, 3);
        // The refusal reloads the tables, and the model takes status 2, the waiting list state.
        waitUntil(() -> model(0).getStatus().getValue() == 2);
        assertEquals("Warteliste öffnen", text(texas, R.id.activity_main_fragment_reserve_main_button));
        assertEquals(View.VISIBLE, texas.findViewById(R.id.activity_main_fragment_reserve_cant_reserve_message).getVisibility());
        assertEquals(View.INVISIBLE, texas.findViewById(R.id.activity_main_fragment_reserve_main_seat_text_container).getVisibility());
    }

    @Test
    public void aRefreshDropsAPickExactlyWhenThatSeatIsTaken() throws Exception {
        openReserve();
        // Picks seat 3, which the model stores as index 2.
        page(0).findViewById(SEATS[3]).performClick();

        String ben = authenticate(BEN, "pik-dame");
        // A second user takes seat 4 directly at the backend, so the pick on seat 3 must survive
        // the reload.
        call("/reserveTexas?token=" + ben + "&table_id=11&seat_id=4", "GET");
        reopenReserve();
        waitUntil(() -> page(0) != null && seatImage(page(0), 4) == R.drawable.taken_seat);
        // Seat 3 shows as 2 because the model's seat index is the screen's seat number minus one.
        assertEquals(Integer.valueOf(2), model(0).getSelectedSeat().getValue());

        call("/cancelTexasReservation?token=" + ben, "GET");
        // Now the second user holds seat 3 itself, so the reload must drop the pick.
        call("/reserveTexas?token=" + ben + "&table_id=11&seat_id=3", "GET");
        reopenReserve();
        waitUntil(() -> model(0).getSelectedSeat().getValue() == null);
        waitUntil(() -> seatImage(page(0), 3) == R.drawable.taken_seat);
    }

    @Test
    public void aReservationRefusedByTheServerDropsThePickAndReloads() throws Exception {
        openReserve();
        View texas = page(0);
        texas.findViewById(SEATS[3]).performClick();
        // The second user takes seat 3 after it was picked on screen, so the reservation below is
        // refused.
        call("/reserveTexas?token=" + authenticate(BEN, "pik-dame") + "&table_id=11&seat_id=3", "GET");

        texas.findViewById(R.id.activity_main_fragment_reserve_main_button).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Dieser Platz ist schon besetzt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused pick is dropped, and the reloaded table then shows seat 3 as taken.
        assertNull(model(0).getSelectedSeat().getValue());
        waitUntil(() -> seatImage(page(0), 3) == R.drawable.taken_seat);
    }

    @Test
    public void waitingListAndClosedGamesShowTheirMessages() throws Exception {
        JSONObject data = sampleData();
        // State 3 marks Omaha as closed for the day and carries the message the page must show.
        data.getJSONArray("games").getJSONObject(1).put("state", 3).put("message", "Omaha fällt heute aus.");
        startBackend(data);
        openReserve();

        View omaha = page(1);
        assertEquals("Omaha fällt heute aus.", text(omaha, R.id.activity_main_fragment_reserve_cant_reserve_message));
        // A closed game shows the server's message and no button at all.
        assertEquals(View.GONE, omaha.findViewById(R.id.activity_main_fragment_reserve_main_button).getVisibility());

        View second = page(2);
        assertEquals("Alle Plätze sind besetzt. Trag Dich in die Warteliste ein.", text(second, R.id.activity_main_fragment_reserve_cant_reserve_message));
        Button waitingList = second.findViewById(R.id.activity_main_fragment_reserve_main_button);
        assertEquals("Warteliste öffnen", waitingList.getText().toString());
        // The waiting list button opens an outside link as an ACTION_VIEW intent instead of
        // reserving.
        waitingList.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://club.example/warteliste", link.getDataString());
    }

    @Test
    public void theGameModelRefusesImpossibleSteps() {
        ReserveGameModel model = new ReserveGameModel(1);
        // selectSeat accepts indexes 0 to 8 for nine seats, so 9 and -1 are out of range; with no
        // seat picked or reserved, reserving and cancelling must be refused too.
        for (Runnable step : new Runnable[]{() -> model.selectSeat(9), () -> model.selectSeat(-1),
                model::reserveSeat, model::cancelReservation}) {
            try {
                step.run();
                fail("The model took an impossible step");
            } catch (Error expected) {
                // refused as it should be
            }
        }
        // 8 is the highest index that is accepted.
        model.selectSeat(8);
        assertEquals(Integer.valueOf(8), model.getSelectedSeat().getValue());
    }
}

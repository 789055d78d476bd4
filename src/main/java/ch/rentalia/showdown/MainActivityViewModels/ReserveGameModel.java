/*
 * Holds the LiveData for one game's reservation screen: the seat array, texts, links, status,
 * type, the locally selected seat and whether the user holds a reservation. RequestMaker delivers
 * table data to onTableDataRecived, which reconciles the selection with the new seats and
 * publishes every value. selectSeat and unSelectAllSeats change the selection, while reserveSeat
 * and cancelReservation send requests whose callbacks update the reserved flag. The selected seat
 * is a 0-based index, while the server uses 1-based seat ids. An optional
 * CommunicationWithSubFragments is told about refreshes and about successful reserve or cancel
 * results.
 */
package ch.rentalia.showdown.MainActivityViewModels;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ch.rentalia.showdown.CommunicationWithSubFragments;
import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.RequestMaker;

/*
Provide Data for one game and can reserve/cancel a seat for this game
 */
public class ReserveGameModel {
    private MutableLiveData<RequestMaker.SeatData[]> mSeatData;
    private MutableLiveData<String> mTitle;
    /**
     * 0-based index of the selected seat, from 0 to 8, or null when no seat is selected. Once a
     * reservation is known, it holds the reserved seat.
     */
    private MutableLiveData<Integer> mSeatSelected;
    /**
     * Null until the first table response; onTableDataRecived compares it with each new table id
     * to detect a table switch.
     */
    private Integer mTableId;
    /**
     * Seeded false and only ever set to true or false in this class, so the unboxing in
     * selectSeat, unSelectAllSeats and cancelReservation never meets null.
     */
    private MutableLiveData<Boolean> mReserved;
    private MutableLiveData<String> mGameName;
    private MutableLiveData<Boolean> mToShow;
    private MutableLiveData<String> mMessageToShow;
    private MutableLiveData<String> mLinkText;
    private MutableLiveData<String> mLinkToShow;
    private MutableLiveData<String> mMessageOmaha;
    private MutableLiveData<String> mMessageTexas;
    private MutableLiveData<String> mMessageTexasSecond;
    private MutableLiveData<Integer> mTypeId;
    /**
     * Has no value until the first response, so getValue returns null before then.
     */
    private MutableLiveData<Integer> mStatus;

    private boolean mToShowFromServer;

    private MutableLiveData<Boolean> mCanReserve;
    private boolean mCanReserveBool;

    /**
     * Set true when reserveSeat or cancelReservation starts a request, and set back to false in
     * both the success and the error callbacks.
     */
    private boolean mRequestOnGoing;
    private CommunicationWithSubFragments mCommunication = null;
    private int mGameId;

    /**
     * Every value here is set with setValue, so RequestMaker must call this on the main thread.
     */
    public final RequestMaker.OnTableDataRecived onTableDataRecived = new RequestMaker.OnTableDataRecived() {
        @Override
        public void onTableDataRecived(int tableId, RequestMaker.SeatData[] seatData, String title, int reservatedSeat, boolean toShow, String info, String gameName, boolean canReserve, int status, String linkToShow, String linkText, String messageToShow, String messageTexas, String messageOmaha, String messageTexasSecond, int typeId) {
            // Switching tables clears the selection and the reservation of the old table; the
            // response below sets the reservation on the new one.
            if (mTableId != null && mTableId != tableId) {
                mReserved.setValue(false);
                unSelectAllSeats();
                mTableId = tableId;
            }else if (mTableId == null){
                mTableId = tableId;
            }
            // A local selection is dropped when that seat is now taken. This is skipped while
            // reserved because unSelectAllSeats would throw. The 1-based seat id is turned into
            // the 0-based selected index before comparing.
            if (mSeatSelected.getValue() != null && !mReserved.getValue()) {
                for (int i = 0; i < seatData.length; i++) {
                    if (seatData[i].getId() - 1 == mSeatSelected.getValue() && seatData[i].isTaken()) {
                        unSelectAllSeats();
                        break;
                    }
                }
            }
            // Example: reservatedSeat 3 selects index 2 and marks it reserved. A value of -1 means
            // the user holds no seat here, so only the flag is cleared and any local selection is
            // kept.
            if (reservatedSeat != -1) {
                mSeatSelected.setValue(reservatedSeat - 1);
                mReserved.setValue(true);
            }else{
                mReserved.setValue(false);
            }
            mSeatData.setValue(seatData);
            mTitle.setValue(title);
            mGameName.setValue(gameName);
            mToShow.setValue(toShow);
            mMessageToShow.setValue(messageToShow);
            mLinkText.setValue(linkText);
            mLinkToShow.setValue(linkToShow);
            mStatus.setValue(status);
            mMessageTexas.setValue(messageTexas);
            mMessageOmaha.setValue(messageOmaha);
            mMessageTexasSecond.setValue(messageTexasSecond);
            mTypeId.setValue(typeId);
            setCanReserve(canReserve);
            // The listener is notified after every LiveData is updated, so it reads the new
            // values.
            if (mCommunication != null) {
                mCommunication.notifyUpdate();
            }
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            //get called when the request can not be executed
            ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
        }
    };
    /**
     * Callbacks for reserveSeat; on success the selection stays and is marked reserved.
     */
    private final RequestMaker.OnSeatReserved onSeatReserved = new RequestMaker.OnSeatReserved() {
        @Override
        public void onSeatReserved() {
            mReserved.setValue(true);
            mRequestOnGoing = false;
            if (mCommunication != null) {
                mCommunication.successfulReserveForGame(mGameId);
            }
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            // On failure the local selection is dropped and getData is requested, so the seat view
            // is refreshed from the server before the error dialog shows.
            unSelectAllSeats();
            mRequestOnGoing = false;
            if (mCommunication != null) {
                mCommunication.getData();
            }
            //get called when the request can not be executed
            ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
        }
    };
    /**
     * Callbacks for cancelReservation. On success only the reserved flag is cleared, and the seat
     * index stays selected.
     */
    private final RequestMaker.OnCancleReservation onCancleReservation = new RequestMaker.OnCancleReservation() {

        @Override
        public void onCancleReservation() {
            mReserved.setValue(false);
            mRequestOnGoing = false;
            if (mCommunication != null) {
                mCommunication.successfulCancelReservation();
            }
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            // The reserved flag is left unchanged on failure, so the screen still shows the
            // reservation.
            mRequestOnGoing = false;
            //get called when the request can not be executed
            ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
        }
    };
    private static final String RESERVE_TOPIC_NAME = "reserve";

    public ReserveGameModel(int gameId) {
        this.mSeatSelected = new MutableLiveData<>();
        mSeatSelected.setValue(null);
        mTableId = null;
        this.mSeatData = new MutableLiveData<>();
        this.mTitle = new MutableLiveData<>();
        this.mReserved = new MutableLiveData<>();
        mReserved.setValue(false);
        this.mToShow = new MutableLiveData<>();
        mToShow.setValue(true);
        this.mMessageToShow = new MutableLiveData<>();
        this.mMessageOmaha = new MutableLiveData<>();
        this.mMessageTexas = new MutableLiveData<>();
        this.mMessageTexasSecond = new MutableLiveData<>();
        mMessageOmaha.setValue("");
        mMessageTexas.setValue("");
        mMessageTexasSecond.setValue("");
        mMessageToShow.setValue("");
        this.mLinkText = new MutableLiveData<>();
        mLinkText.setValue("");
        mToShowFromServer = true;
        mTitle.setValue("");
        mRequestOnGoing = false;
        this.mGameName = new MutableLiveData<>();
        mGameName.setValue("");
        this.mCanReserve = new MutableLiveData<>();
        mCanReserve.setValue(false);
        this.mGameId = gameId;
        this.mStatus = new MutableLiveData<>();
        this.mLinkToShow = new MutableLiveData<>();
        mLinkToShow.setValue("");
        this.mTypeId = new MutableLiveData<>();
        // mTypeId starts as the game id and is replaced by typeId on each table response.
        mTypeId.setValue(gameId);
    }

    public LiveData<Integer> getSelectedSeat() {
        return mSeatSelected;
    }
    /*
    select the seat with the given seat number; not allowed while a seat is reserved
     */
    public void selectSeat(int number) {
        // Accepts 0 to 8, the nine seat indexes; reserveSeat adds 1 when it sends the seat.
        if (number < 0 || number >= 9) {
            throw new Error("Seat number out of the range");
        }
        // To change seats while reserved, cancelReservation has to succeed first.
        if (mReserved.getValue()) {
            throw new Error("Can not select seat if it is already reserved");
        }
        mSeatSelected.setValue(number);
    }
    /*
    reserve the selected seat and update the response to show if seat is reserved
     */
    public void reserveSeat() {
        if (mSeatSelected.getValue() == null) {
            throw new Error("Can not reserve seat if it is not selected");
        }
        //for communication to get request on going
        mRequestOnGoing = true;
        // Example: selected index 4 is sent as seat 5 on the table id taken from the latest table
        // response.
        RequestMaker.getInstance().reserveSeat(mTableId, mSeatSelected.getValue() + 1, mGameId, onSeatReserved);
    }
    /*
    cancel the reservation and update the response to show if seat is not reserved
     */
    public void cancelReservation() {
        if (!mReserved.getValue()) {
            throw new Error("Can not cancel reservation if seat is not reserved");
        }
        //for communication to get request on going
        mRequestOnGoing = true;
        // Cancels by game id alone; no table or seat is passed.
        RequestMaker.getInstance().cancelReservation(mGameId, onCancleReservation);
    }

    public void setCommunication(CommunicationWithSubFragments communication) {
        mCommunication = communication;
    }
    /*
    true if there is a request on going
     */
    public boolean isRequestOnGoing() {
        return mRequestOnGoing;
    }
    /*
    only true if the user has reserved the shown seat
     */
    public LiveData<Boolean> isSeatResearved() {
        return mReserved;
    }
    /*
    unselect the selected seat; not allowed while the seat is reserved
     */
    public void unSelectAllSeats() {
        if (mReserved.getValue()) {
            throw new Error("Can not unselect until you cancel reservation");
        }
        // The selection is cleared to null, not to -1, because null is what onTableDataRecived and
        // reserveSeat test for.
        mSeatSelected.setValue(null);
    }

    public LiveData<Boolean> canReserve() {
        return mCanReserve;
    }

    /**
     * Public, so outside code can change the value, but the next table response overwrites it with
     * the server's canReserve.
     */
    public void setCanReserve(boolean canReserve) {
        mCanReserve.setValue(canReserve);
    }

    public LiveData<String> getTitle() {
        return mTitle;
    }

    public LiveData<String> getGameName() {
        return mGameName;
    }

    public LiveData<RequestMaker.SeatData[]> getSeatData() {
        return mSeatData;
    }

    public LiveData<Boolean> getToShow() {
        return mToShow;
    }

    public LiveData<String> getMessageToShow() {
        return mMessageToShow;
    }

    public LiveData<String> getMessageTexas() {
        return mMessageTexas;
    }

    public LiveData<String> getMessageOmaha() {
        return mMessageOmaha;
    }

    public LiveData<String> getMessageTexasSecond() {
        return mMessageTexasSecond;
    }

    public LiveData<String> getLinkText() {
        return mLinkText;
    }

    public LiveData<String> getLinkToShow() {
        return mLinkToShow;
    }

    public LiveData<Integer> getStatus() {
        return mStatus;
    }

    public LiveData<Integer> getType() {
        return mTypeId;
    }

    private void updateToShow(boolean toShowFromServer, boolean canReserve, String price) {
        mToShowFromServer = toShowFromServer;
        mCanReserveBool = canReserve;
        if (mToShowFromServer && mCanReserveBool) {
            mToShow.setValue(true);
            mMessageToShow.setValue("");
        } else if (mToShowFromServer) {
            mToShow.setValue(false);
            mMessageToShow.setValue("Du kannst nur für eine Spielvariante gleichzeitig reservieren.");
        } else {
            mToShow.setValue(false);
            if (price != null) {
                mMessageToShow.setValue(price);
            }
        }
    }
}

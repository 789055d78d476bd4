/*
 * Shows one game's table of nine seats and lets the user pick, reserve or cancel a seat, or see a
 * message or waiting-list link instead. onViewCreated takes this game's ReserveGameModel from the
 * activity-wide ReseveViewModel, using the index the pager put in the arguments, then initUi looks
 * up the views and registers observers. The status observer chooses one of three layouts and
 * registers the observers that layout needs, and the static helper classes repaint the views when
 * the model's LiveData changes. Each seat's state lives in its ImageView tag as a SeatType, which
 * painting code sets and the click handler reads, so every seat must be tagged before it can be
 * clicked.
 */
package ch.rentalia.showdown.MainActivityUi.Reserve;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.MainActivityViewModels.ReserveGameModel;
import ch.rentalia.showdown.MainActivityViewModels.ReseveViewModel;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;

/**
 * Needs arguments holding ReservePagerAdapter.ARG_GAME_MODEL before its view is created, as
 * ReservePagerAdapter.getItem supplies.
 */
public class ReserveGameFragment extends Fragment implements MainActivity.NamedFragment {

    // models
    private ReserveGameModel model;
    //views
    private Button mReserveButton;
    private TextView mActionText;
    private LinearLayout mSeatNumberContainer;
    private TextView mSeatNumber;
    private TextView mNextSessionView;
    private LinearLayout mAvalableSeatsIndicator;
    private TextView mNextSessionGame;
    /**
     * Seat views indexed from 0, the same index the model uses for the selected seat and that the
     * seat number shows plus one.
     */
    private ImageView[] mSeats;
    private TextView mCantReserveMessage = null;
    private ConstraintLayout mTable = null;

    public ReserveGameFragment(){
        // The array has room for nine seats, so the seat id array resource must hold no more than
        // nine entries; the status handlers loop over all of mSeats, so each slot has to be
        // filled.
        mSeats = new ImageView[9];
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_fragment_reserve_game, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The index is the pager position, so page 0 shows games[0], page 1 shows games[1], and so
        // on.
        int index = this.getArguments().getInt(ReservePagerAdapter.ARG_GAME_MODEL);
        // The ViewModel is scoped to the activity, so this model outlives the fragment's view and
        // is the same object ReserveMainFragment and the pager adapter read.
        model = ViewModelProviders.of(getActivity()).get(ReseveViewModel.class).games[index];
        initUi(view, model);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // initilise ui components with default values
    private void initUi(View view, ReserveGameModel model){
         mReserveButton= view.findViewById(R.id.activity_main_fragment_reserve_main_button);
         mActionText= view.findViewById(R.id.activity_main_fragment_reserve_main_action_text);
         mSeatNumberContainer= view.findViewById(R.id.activity_main_fragment_reserve_main_seat_text_container);
         mSeatNumber= view.findViewById(R.id.activity_main_fragment_reserve_main_seat_number);
         mNextSessionView= view.findViewById(R.id.activity_main_fragment_reserve_main_next_session_start);
         mAvalableSeatsIndicator= view.findViewById(R.id.activity_main_fragment_reserve_main_available_seats_indicators);
         mCantReserveMessage= view.findViewById(R.id.activity_main_fragment_reserve_cant_reserve_message);
         mTable= view.findViewById(R.id.activity_main_fragment_reserve_main_seat_container);
         this.mNextSessionGame = view.findViewById(R.id.activity_main_fragment_reserve_main_next_session_game);

        // load the seat IDs
        TypedArray seatIds=getResources().obtainTypedArray(R.array.activity_main_fragment_reserve_main_seat_ids);

        // Create the seat array (seat ids are stored in reverse order)
        for(int i=0;i<seatIds.length();i++){
            // Entries are read from the end, so with nine ids seat 0 gets the last resource id and
            // seat 8 the first; enableSeats uses the same mapping so indices agree.
            mSeats[i]= view.findViewById(seatIds.getResourceId(seatIds.length()-1-i, 0));
        }
        // TypedArray instances are pooled and must be recycled once read.
        seatIds.recycle();

        // Inside the anonymous observer below, this would mean the observer, so the fragment is
        // kept in a local for the helper classes.
        ReserveGameFragment fragment=this;

        // observers
        model.getStatus().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                // The observers of the previous status go first, so only this status's stay.
                for (LiveData<?> data : new LiveData<?>[]{model.getLinkText(), model.getMessageTexas(), model.getMessageOmaha(),
                        model.getMessageTexasSecond(), model.getSelectedSeat(), model.isSeatResearved(), model.getSeatData(), model.canReserve()}) {
                    data.removeObservers(getViewLifecycleOwner());
                }
                // Status 2: every seat shows as taken and cannot be clicked, and the button opens
                // the link held by the model.
                if(status==2) {
                    mCantReserveMessage.setVisibility(View.VISIBLE);
                    mReserveButton.setVisibility(View.VISIBLE);
                    mSeatNumberContainer.setVisibility(View.INVISIBLE);
                    mAvalableSeatsIndicator.setVisibility(View.INVISIBLE);
                    mActionText.setVisibility(View.INVISIBLE);

                    // Clearing the click listeners makes sure no seat can be selected while this
                    // layout is shown.
                    for (int i = 0; i < mSeats.length; i++) {
                        mSeats[i].setTag(SeatType.TAKEN);
                        mSeats[i].setImageDrawable(getResources().getDrawable(R.drawable.taken_seat));
                        mSeats[i].setOnClickListener(null);
                    }
                    model.getLinkText().observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            mCantReserveMessage.setText(s);
                        }
                    });
                    mReserveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Parses whatever getLinkToShow holds at click time, not at the time
                            // the layout was built.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkToShow().getValue())));
                        }
                    });
                    mReserveButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                    mReserveButton.setText("Warteliste öffnen");
                }else if(status==3){
                    mCantReserveMessage.setVisibility(View.VISIBLE);
                    mReserveButton.setVisibility(View.GONE);
                    mSeatNumberContainer.setVisibility(View.GONE);
                    mAvalableSeatsIndicator.setVisibility(View.GONE);
                    mActionText.setVisibility(View.GONE);

                    for (int i = 0; i < mSeats.length; i++) {
                        Drawable drawable = getResources().getDrawable(R.drawable.available_seat);
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, Color.rgb(231, 231, 231));
                        mSeats[i].setImageDrawable(drawable);
                        mSeats[i].setOnClickListener(null);
                    }

                    // Compares boxed values with ==, which only matches if getType holds the same
                    // object or a small cached Integer equal to the constant.
                    if(model.getType().getValue() == RequestMaker.GAME_TEXAS) {
                        model.getMessageTexas().observe(getViewLifecycleOwner(), new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                mCantReserveMessage.setText(s);
                            }
                        });
                    }else if(model.getType().getValue() == RequestMaker.GAME_OMAHA){
                        model.getMessageOmaha().observe(getViewLifecycleOwner(), new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                mCantReserveMessage.setText(s);
                            }
                        });
                    }else{
                        model.getMessageTexasSecond().observe(getViewLifecycleOwner(), new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                mCantReserveMessage.setText(s);
                            }
                        });
                    }
                }else{
                    mCantReserveMessage.setVisibility(View.GONE);
                    mReserveButton.setVisibility(View.VISIBLE);
                    mSeatNumberContainer.setVisibility(View.VISIBLE);
                    mAvalableSeatsIndicator.setVisibility(View.VISIBLE);
                    mActionText.setVisibility(View.VISIBLE);

                    TypedArray seatIds=getResources().obtainTypedArray(R.array.activity_main_fragment_reserve_main_seat_ids);

                    // Read once to paint the starting state; later selection changes reach the
                    // seats through OnSelectedSeatChanged.
                    Integer selectedSeat = model.getSelectedSeat().getValue();

                    // set the seat states and listeners
                    for(int i=0;i<seatIds.length();i++){
                        if(selectedSeat!=null && selectedSeat==i){
                            // The selected seat counts as taken once it is reserved, so the user
                            // cannot pick it again; this needs isSeatResearved to hold a value
                            // whenever a seat is selected.
                            if(!model.isSeatResearved().getValue()) {
                                mSeats[i].setTag(SeatType.SELECTED);
                                mSeats[i].setImageDrawable(getResources().getDrawable(R.drawable.selected_seat));
                            }else{
                                mSeats[i].setTag(SeatType.TAKEN);
                                mSeats[i].setImageDrawable(getResources().getDrawable(R.drawable.taken_seat));
                            }
                        }else{
                            mSeats[i].setTag(SeatType.FREE);
                            Drawable drawable = getResources().getDrawable(R.drawable.available_seat);
                            drawable = DrawableCompat.wrap(drawable);
                            // Free seats get a green tint here, the same green changeButtonColor
                            // uses for a picked seat.
                            DrawableCompat.setTint(drawable, Color.rgb(92, 183, 141));
                            mSeats[i].setImageDrawable(drawable);
                        }
                        // Every seat gets a listener with its own index whatever its state;
                        // OnSeatClicked reads the tag at click time to decide if the click counts.
                        mSeats[i].setOnClickListener(new OnSeatClicked(model, i));
                    }

                    // observers
                    model.getSelectedSeat().observe(getViewLifecycleOwner(), new OnSelectedSeatChanged(fragment));
                    model.isSeatResearved().observe(getViewLifecycleOwner(), new OnReserveChanged(fragment, model));
                    model.getSeatData().observe(getViewLifecycleOwner(), new OnSeatDataChanged(fragment, model));
                    mReserveButton.setOnClickListener(new OnReserveClicked(model));
                    // Decides whether this game can still be reserved while another game holds a
                    // reservation.
                    model.canReserve().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean aBoolean) {
                            // Nothing changes while getToShow is false.
                            if(!model.getToShow().getValue()) {
                                return;
                            }
                            // Example: a seat is reserved in another game, so this game gets false
                            // while holding no reservation; the selection is cleared, seats stop
                            // taking clicks and the message replaces the controls. If this game
                            // holds the reservation, seats stay clickable.
                            if (!model.isSeatResearved().getValue() && !aBoolean) {
                                model.unSelectAllSeats();
                                enableSeats(false, view, model);
                                mCantReserveMessage.setText("Du kannst nur für eine Spielvariante gleichzeitig reservieren.");
                            } else {
                                enableSeats(true, view, model);
                            }
                            // The button, seat number and action text follow the flag, and the
                            // message takes their place when it is false.
                            mReserveButton.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                            mSeatNumberContainer.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                            mActionText.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                            mCantReserveMessage.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                        }
                    });

                    seatIds.recycle();
                }
            }
        });
        // Both observers are registered once, outside the status observer, so status changes never
        // remove them.
        model.getTitle().observe(getViewLifecycleOwner(), new OnNameChanged(this));
        model.getGameName().observe(getViewLifecycleOwner(), new OnGameNameChanged(this));

    }

    // enables or disables clicks on all seats (adds or removes the listeners)
    private void enableSeats(boolean state, View view, ReserveGameModel model){
            // load the seat IDs
            TypedArray seatIds=getResources().obtainTypedArray(R.array.activity_main_fragment_reserve_main_seat_ids);
            for(int i=0;i<seatIds.length();i++){
                ImageView seat = view.findViewById(seatIds.getResourceId(seatIds.length()-1-i, 0));
                if(state){
                    seat.setOnClickListener(new OnSeatClicked(model, i));
                }else{
                    seat.setOnClickListener(null);
                }
            }
            seatIds.recycle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // change the button color depending on the game state
    private void changeButtonColor(){
        if(model.getSelectedSeat().getValue()!=null){
            // Unboxes the reservation flag, so it must hold a value whenever a seat is selected.
            if(model.isSeatResearved().getValue()){
                DrawableCompat.setTint(
                        DrawableCompat.wrap(mReserveButton.getBackground()),
                        Color.rgb(173, 34, 54)
                );
            }else{
                DrawableCompat.setTint(
                        DrawableCompat.wrap(mReserveButton.getBackground()),
                        Color.rgb(92, 183, 141)
                );
            }
        }else{
            DrawableCompat.setTint(
                    DrawableCompat.wrap(mReserveButton.getBackground()),
                    Color.rgb(216, 216, 216)
            );
        }
    }

    //region get fragment name
    @Override
    public String getFragmentName() {
        return this.getResources().getString(R.string.activity_main_fragment_reseve_name);
    }
    //endregion

    //region helper classes
    private enum SeatType{
        TAKEN,
        SELECTED,
        FREE;

        /**
         * Finds the constant whose ordinal equals i, e.g. 1 gives SELECTED, and throws for any
         * value outside 0 to 2.
         */
        public static SeatType fromInt(int i){
            for(SeatType type: SeatType.values()){
                if(type.ordinal()==i){
                    return type;
                }
            }
            throw new Error("No such value in enum");
        }
    }

    // seat clicked handler
    private static class OnSeatClicked implements View.OnClickListener{

        private ReserveGameModel mModel;
        private int mSeatIndex;

        public OnSeatClicked(ReserveGameModel model, int seatIndex)
        {
            mModel = model;
            mSeatIndex = seatIndex;
        }

        @Override
        public void onClick(View view){
            // Assumes the tag was set by one of the painting paths, since a seat without a tag
            // would give a null type here.
            SeatType type=(SeatType)view.getTag();
            // Once a reservation exists, no seat can be picked until it is cancelled.
            if(mModel.isSeatResearved().getValue()) {// prevents to change the reseved seat
                return;
            }
            // only free seats can be selected
            if(!type.equals(SeatType.SELECTED) && !type.equals(SeatType.TAKEN)){
                // The model updates its selected seat, which OnSelectedSeatChanged then paints.
                mModel.selectSeat(mSeatIndex);
            }
        }
    }

    // OnSelected seat changed listener
    private static class OnSelectedSeatChanged implements Observer<Integer>{
        private ReserveGameFragment mFragment;

        public OnSelectedSeatChanged(ReserveGameFragment fragment)
        {
            mFragment = fragment;
        }

        @Override
        public void onChanged(Integer index){
            if(index==null){
                // here the ui must be reset by unselecting all the seats
                mFragment.mSeatNumberContainer.setVisibility(View.INVISIBLE);
                mFragment.mActionText.setVisibility(View.INVISIBLE);
                // The button cannot be pressed until a seat is chosen again.
                mFragment.mReserveButton.setEnabled(false);

                // unselect the seat that is selected
                for(int i=0;i<mFragment.mSeats.length;i++){
                    if(((SeatType)mFragment.mSeats[i].getTag()).equals(SeatType.SELECTED)){
                        mFragment.mSeats[i].setTag(SeatType.FREE);
                        mFragment.mSeats[i].setImageResource(R.drawable.available_seat);
                    }
                }
                mFragment.mSeatNumber.setText("");

            }else{
                // here the ui must be reset by selecting the corresponding seat
                mFragment.mSeatNumberContainer.setVisibility(View.VISIBLE);
                mFragment.mActionText.setVisibility(View.VISIBLE);
                if(!mFragment.mReserveButton.isEnabled()){
                    mFragment.mReserveButton.setEnabled(true);
                }

                // The old selection is cleared first so at most one seat shows as selected after
                // the new one is marked.
                for(int i=0;i<mFragment.mSeats.length;i++){
                    ImageView seat=mFragment.mSeats[i];
                    if(((SeatType)seat.getTag()).equals(SeatType.SELECTED)){
                        seat.setTag(SeatType.FREE);
                        seat.setImageResource(R.drawable.available_seat);
                    }
                }

                // The index must lie within mSeats, 0 to 8.
                mFragment.mSeats[index].setTag(SeatType.SELECTED);
                mFragment.mSeats[index].setImageResource(R.drawable.selected_seat);
                // Seat numbers shown to the user start at 1, so index 0 shows "1" and index 8
                // shows "9".
                mFragment.mSeatNumber.setText(String.format("%d",index+1));
            }

            mFragment.changeButtonColor();

        }

    }

    // reserve button clicked
    private static class OnReserveClicked implements View.OnClickListener{

        private ReserveGameModel mModel;

        public OnReserveClicked(ReserveGameModel model){
            mModel = model;
        }

        @Override
        public void onClick(View view) {
            // Clicks while a request is pending are dropped, so repeated taps cannot send a second
            // reserve or cancel before the first answer.
            if(mModel.isRequestOnGoing()){
                return;
            }
            if(mModel.isSeatResearved().getValue()) {
                mModel.cancelReservation();
            }else{
                mModel.reserveSeat();
            }
        }
    }

    // reserve state changed
    private static class OnReserveChanged implements Observer<Boolean>{

        private ReserveGameFragment mFragment;
        private ReserveGameModel mModel;

        public OnReserveChanged(ReserveGameFragment fragment,ReserveGameModel model){
            mFragment = fragment;
            mModel = model;
        }

        @Override
        public void onChanged(Boolean reserved) {
            if(reserved) {
                mFragment.mReserveButton.setText(mFragment.getString(R.string.activity_main_fragment_reserve_cancle_button));
                mFragment.mActionText.setText(mFragment.getString(R.string.activity_main_fragment_reserve_main_action_text_reserved));
            }else{
                // unreserved
                mFragment.mReserveButton.setText(R.string.activity_main_fragment_reserve_reserve_button);
                mFragment.mActionText.setText(mFragment.getString(R.string.activity_main_fragment_reserve_main_action_text_picked));
            }
            mFragment.changeButtonColor();
        }
    }

    // when data changed on web
    private static class OnSeatDataChanged implements Observer<RequestMaker.SeatData[]>{

        private ReserveGameFragment mFragment;
        private ReserveGameModel mModel;

        public OnSeatDataChanged(ReserveGameFragment fragment,ReserveGameModel model){
            mFragment = fragment;
            mModel = model;
        }

        @Override
        public void onChanged(RequestMaker.SeatData[] data){
            // data loaded from the server

            if(data == null){
                return;
            }
            for(int i=0;i<data.length;i++){
                // The locally selected seat is skipped so a refresh cannot undo the user's pick;
                // e.g. with seat index 3 selected, data with id 4 is ignored and id 5 paints
                // mSeats[4].
                if(mModel.getSelectedSeat().getValue()==null || data[i].getId()-1!=mModel.getSelectedSeat().getValue()) {
                    if (data[i].isTaken()) {
                        // Every id from the server must lie between 1 and the number of seats, or
                        // the index falls outside mSeats.
                        mFragment.mSeats[data[i].getId() - 1].setImageResource(R.drawable.taken_seat);
                        mFragment.mSeats[data[i].getId() - 1].setTag(SeatType.TAKEN);
                    } else {
                        mFragment.mSeats[data[i].getId() - 1].setImageResource(R.drawable.available_seat);
                        mFragment.mSeats[data[i].getId() - 1].setTag(SeatType.FREE);
                    }
                }
            }
        }

    }

    // when a title is changed
    private static class OnNameChanged implements Observer<String> {

        private ReserveGameFragment mFragment;

        public OnNameChanged(ReserveGameFragment fragment){
            mFragment = fragment;
        }

        @Override
        public void onChanged(String s) {
            mFragment.mNextSessionView.setText(s);
        }
    }

    /**
     * Shows the model's game name above the table.
     */
    private static class OnGameNameChanged implements Observer<String>{

        private ReserveGameFragment mFragment;

        public OnGameNameChanged(ReserveGameFragment fragment){
            mFragment = fragment;
        }

        @Override
        public void onChanged(String s) {
            this.mFragment.mNextSessionGame.setText(s);
        }
    }
    //endregion


    // create instance
    public static ReserveGameFragment newInstance(){
        return new ReserveGameFragment();
    }
}

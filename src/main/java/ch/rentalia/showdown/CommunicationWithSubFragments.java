package ch.rentalia.showdown;

import java.io.Serializable;

/**
 * Interface which is implemented if the parent fragment and the sub fragment
 * need to communicate like on reserve fragments and game list. who needs to update
 * his data and what logic is needed for this update are in the respective fragments.
 * This interface essentially tells the to do a action.
 */
public interface CommunicationWithSubFragments extends Serializable {

    /**
     * Each implementing fragment decides what reloading its data means; this interface only
     * triggers it.
     */
    void getData();
    void successfulCancelReservation();
    void successfulReserveForGame(int rating);
    void notifyUpdate();

}

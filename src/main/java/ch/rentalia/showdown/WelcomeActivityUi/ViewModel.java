/*
 * Relays page-step requests from page fragments to a single registered callback, passing +1 for
 * next and -1 for previous. Requests made while no callback is set are dropped.
 */
package ch.rentalia.showdown.WelcomeActivityUi;

public class ViewModel extends androidx.lifecycle.ViewModel {

    public interface OnPageChange {
        public void onPageChange(int diff);
    }

    private OnPageChange mCallback;

    public ViewModel () {
        mCallback = null;
    }

    public void nextPage () {
        if (mCallback != null) {
            mCallback.onPageChange(1);
        }
    }

    public void prevPage () {
        if (mCallback != null) {
            mCallback.onPageChange(-1);
        }
    }

    public boolean isCallbackSet () {
        return mCallback != null;
    }

    public void setCallback (OnPageChange callback) {
        this.mCallback = callback;
    }
}

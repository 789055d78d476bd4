/*
 * Holds the home screen's state as LiveData: a high-hand percentage, an array of home entries and
 * timer data. Each is seeded in the constructor, so observers never start from null. The
 * onHomeDataRecived callback is handed to RequestMaker. On a successful response it stores the
 * user in the UserProvider singleton and pushes the new values, and getUserData reads the user
 * back from that singleton.
 */
package ch.rentalia.showdown.MainActivityViewModels;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.RequestMaker;

public class HomeViewModel extends ViewModel {
    private MutableLiveData<RequestMaker.HomeData[]> mHomeData;
    private MutableLiveData<TimerData> mTimerData;
    private MutableLiveData<Integer> mHighHandProcentage;

    /**
     * This calls setValue, so RequestMaker must deliver the response on the main thread, as
     * LiveData requires.
     */
    public final RequestMaker.OnHomeDataRecived onHomeDataRecived = new RequestMaker.OnHomeDataRecived() {
        @Override
        public void onHomeDataRecived(UserProvider.User user, int highHandProcentage, RequestMaker.HomeData[] homeData, boolean toShowTimer, int countDown) {
            UserProvider.getInstance().setUserData(user);
            mHighHandProcentage.setValue(highHandProcentage);
            mHomeData.setValue(homeData);
            mTimerData.setValue(new TimerData(toShowTimer, countDown));
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            //get called when the request can not be executed
            ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
        }
    };

    public HomeViewModel() {
        this.mHomeData = new MutableLiveData<>();
        mHomeData.setValue(new RequestMaker.HomeData[0]);
        this.mHighHandProcentage = new MutableLiveData<>();
        mHighHandProcentage.setValue(0);
        this.mTimerData = new MutableLiveData<>();
        // Before any response the timer counts as shown with zero time left.
        mTimerData.setValue(new TimerData(true, 0));
    }

    public LiveData<Integer> getHighHandProcentage() {
        return mHighHandProcentage;
    }

    public LiveData<RequestMaker.HomeData[]> getHomeData() {
        return mHomeData;
    }

    public LiveData<UserProvider.User> getUserData() {
        return UserProvider.getInstance().getUserData();
    }

    public LiveData<TimerData> getTimerData() {return mTimerData;}

    /**
     * Immutable pair of whether the timer is shown and how much time is left. The private
     * constructor means only HomeViewModel creates instances.
     */
    public static final class TimerData {
        private int mTimeLeft;
        private boolean mToShow;
        private TimerData(boolean toShow, int timeLeft) {
            this.mTimeLeft = timeLeft;
            this.mToShow = toShow;
        }
        public int getTimeLeft() {
            return mTimeLeft;
        }
        public boolean isToShow() {
            return mToShow;
        }
    }
}

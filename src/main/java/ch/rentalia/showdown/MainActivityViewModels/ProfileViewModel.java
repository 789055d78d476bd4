/*
 * Declares an empty ViewModel subclass that holds no state and exposes no methods.
 */
package ch.rentalia.showdown.MainActivityViewModels;

import androidx.lifecycle.ViewModel;

public class ProfileViewModel extends ViewModel {
    //NOT IMPLEMENTED
}

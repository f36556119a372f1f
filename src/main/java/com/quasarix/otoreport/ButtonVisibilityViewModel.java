/*
 * ViewModel holding one observable flag for whether a button shows; setShowButton uses setValue,
 * so it must be called on the main thread.
 */
package com.quasarix.otoreport;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ButtonVisibilityViewModel extends ViewModel {
    private final MutableLiveData<Boolean> showButton = new MutableLiveData<>();

    public void setShowButton(Boolean show) {
        showButton.setValue(show);
    }

    public LiveData<Boolean> getShowButton() {
        return showButton;
    }
}

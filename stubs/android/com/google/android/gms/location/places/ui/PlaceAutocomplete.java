// Stand-in for Google Play services' PlaceAutocomplete: opens the stand-in picker PlaceAutocompleteActivity and reads its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(PlaceAutocompleteActivity.EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LATITUDE, 0),
                        intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra(PlaceAutocompleteActivity.EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        /**
         * The mode is ignored here, unlike the library, which picks a fullscreen or overlay picker
         * from it.
         */
        public IntentBuilder(int mode) {
            // The stand-in picker has one look for every mode.
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}

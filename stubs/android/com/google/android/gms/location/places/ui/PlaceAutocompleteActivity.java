// Stand-in for Google Play services' place picker screen: the person types an address and its coordinates.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {

    static final String EXTRA_ADDRESS = "address";
    static final String EXTRA_LATITUDE = "latitude";
    static final String EXTRA_LONGITUDE = "longitude";
    static final String EXTRA_STATUS_MESSAGE = "status_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        final EditText etAddress = new EditText(this);
        etAddress.setHint("Address");
        layout.addView(etAddress);

        final EditText etLatitude = new EditText(this);
        etLatitude.setHint("Latitude");
        etLatitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(etLatitude);

        final EditText etLongitude = new EditText(this);
        etLongitude.setHint("Longitude");
        etLongitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(etLongitude);

        Button btnOk = new Button(this);
        btnOk.setText("OK");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                try {
                    // Coordinates are parsed from typed text here, not looked up from the address
                    // as the library's picker does; text that is not a number ends with
                    // RESULT_ERROR and a status message instead of a place.
                    data.putExtra(EXTRA_LATITUDE, Double.parseDouble(etLatitude.getText().toString().trim()));
                    data.putExtra(EXTRA_LONGITUDE, Double.parseDouble(etLongitude.getText().toString().trim()));
                    data.putExtra(EXTRA_ADDRESS, etAddress.getText().toString().trim());
                    setResult(RESULT_OK, data);
                } catch (NumberFormatException e) {
                    data.putExtra(EXTRA_STATUS_MESSAGE, "Coordinates are not numbers: " + e.getMessage());
                    setResult(PlaceAutocomplete.RESULT_ERROR, data);
                }
                finish();
            }
        });
        layout.addView(btnOk);

        setContentView(layout);
    }
}

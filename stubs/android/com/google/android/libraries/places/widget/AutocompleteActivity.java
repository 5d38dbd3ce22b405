// Stand-in for Google Places' AutocompleteActivity, which can't be had here: the user types a place,
// the device's Geocoder lists what it finds (kept to the country asked for), and the one tapped goes
// back to the caller with the fields it asked for. A geocoder failure ends the screen with
// RESULT_ERROR and a Status, as Google's screen does.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    EditText query;
    TextView message;
    ArrayAdapter<String> adapter;
    final List<Address> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setHint("Search a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search());
        message = new TextView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(found.get(position)));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(search);
        layout.addView(message);
        layout.addView(list);
        setContentView(layout);
    }

    void search() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        List<Address> addresses;
        try {
            addresses = new Geocoder(this).getFromLocationName(text, 5);
        } catch (IOException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
            finish();
            return;
        }
        found.clear();
        adapter.clear();
        for (Address a : addresses == null ? new ArrayList<Address>() : addresses) {
            if (a.hasLatitude() && a.hasLongitude() && (country == null || country.equalsIgnoreCase(a.getCountryCode()))) {
                found.add(a);
                adapter.add(name(a, text) + "\n" + address(a));
            }
        }
        message.setText(found.isEmpty() ? "No place found" : "");
    }

    void pick(Address a) {
        ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent result = new Intent();
        if (fields.contains(Place.Field.ID.name())) {
            result.putExtra(Autocomplete.EXTRA_ID, "geo:" + a.getLatitude() + "," + a.getLongitude());
        }
        if (fields.contains(Place.Field.NAME.name())) {
            result.putExtra(Autocomplete.EXTRA_NAME, name(a, query.getText().toString().trim()));
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            result.putExtra(Autocomplete.EXTRA_ADDRESS, address(a));
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            result.putExtra(Autocomplete.EXTRA_LAT_LNG, new LatLng(a.getLatitude(), a.getLongitude()));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    static String name(Address a, String typed) {
        return a.getFeatureName() != null ? a.getFeatureName() : typed;
    }

    static String address(Address a) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
        }
        if (text.length() == 0) {
            for (String part : new String[] {a.getLocality(), a.getAdminArea(), a.getCountryName()}) {
                if (part != null) {
                    text.append(text.length() > 0 ? ", " : "").append(part);
                }
            }
        }
        return text.toString();
    }
}

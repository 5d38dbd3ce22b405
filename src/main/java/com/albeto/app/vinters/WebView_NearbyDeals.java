package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 12): to be written.
public class WebView_NearbyDeals extends AppCompatActivity {
}

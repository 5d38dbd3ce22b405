package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 7): to be written.
public class Search_Booking extends AppCompatActivity {
}

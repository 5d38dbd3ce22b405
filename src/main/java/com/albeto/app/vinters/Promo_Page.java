package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 6): to be written.
public class Promo_Page extends AppCompatActivity {
}

package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 11): to be written.
public class Referral_Cashout extends AppCompatActivity {
}

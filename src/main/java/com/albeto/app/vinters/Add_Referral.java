package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 10): to be written.
public class Add_Referral extends AppCompatActivity {
}

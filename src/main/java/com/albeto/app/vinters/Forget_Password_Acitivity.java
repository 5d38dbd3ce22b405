package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 5): to be written.
public class Forget_Password_Acitivity extends AppCompatActivity {
}

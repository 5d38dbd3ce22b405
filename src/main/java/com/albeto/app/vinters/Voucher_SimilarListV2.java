package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 10): to be written.
public class Voucher_SimilarListV2 extends AppCompatActivity {
}

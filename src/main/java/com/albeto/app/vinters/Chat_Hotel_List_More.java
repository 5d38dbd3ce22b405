package com.albeto.app.vinters;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 9): to be written.
public class Chat_Hotel_List_More extends AppCompatActivity {
}

/*
 * Closes itself as soon as it is created, without setting any layout.
 */
package com.talvelio.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RecordVideoActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

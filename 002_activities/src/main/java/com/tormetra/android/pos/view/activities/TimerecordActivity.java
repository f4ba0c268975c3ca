/*
 * Shows a screen whose only content is a text view with the title "Zeiterfassung"; no layout
 * resource is used.
 */
package com.tormetra.android.pos.view.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The time recording of the staff.
 */
public class TimerecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Zeiterfassung");
        setContentView(title);
    }
}

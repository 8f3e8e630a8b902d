/*
 * An activity whose creation only calls the superclass and sets the activity_bochu_login layout as
 * its content view, with no other logic or state.
 */
package com.renlalio.cloudappyf.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renlalio.cloudappyf.R;

public class BochuLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bochu_login);
    }
}

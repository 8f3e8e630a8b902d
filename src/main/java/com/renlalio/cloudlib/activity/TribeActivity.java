/*
 * Shows a fixed layout with no behaviour of its own.
 */
package com.renlalio.cloudlib.activity;

import android.os.Bundle;

import com.renlalio.cloudlib.R;

public class TribeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_notify);
    }
}

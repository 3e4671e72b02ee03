package com.belremex.qebase.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.qebase.R;

/**
 * The launcher. Capture screens return here when the session is lost.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}

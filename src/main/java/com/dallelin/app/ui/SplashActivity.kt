package com.dallelin.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SplashScreen {
                // Finishing after the start keeps Back in MainActivity from returning to the
                // splash.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}

package com.simplemobiletools.fotoinmotion.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Shown after sign-in: hands the user's "type" on to the camera screen and closes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", getIntent().getStringExtra("type"))
        startActivity(intent)
        finish()
    }
}

package com.simplemobiletools.fotoinmotion.activities

import android.support.v7.app.AppCompatActivity

class SplashActivity : AppCompatActivity()

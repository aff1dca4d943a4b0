package com.simplemobiletools.fotoinmotion.activities

import android.app.Application

class SensingApplication : Application()

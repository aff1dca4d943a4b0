/*
 * Shows a login screen that first asks for a set of runtime permissions, then checks for an active
 * network and either shows a dialog that closes the screen or sets up the sign-in button. The
 * button compares the entered username and password against five fixed pairs. A match starts
 * SplashActivity with the username as the "type" extra and closes this screen, while a mismatch
 * shows a toast. The text fields are assigned only on the connected path, so the click handler
 * depends on onCreate having taken that branch.
 */
package com.simplemobiletools.fotoinmotion.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.simplemobiletools.fotoinmotion.R
import com.simplemobiletools.fotoinmotion.activities.SplashActivity

class LoginActivity : AppCompatActivity() {

    private val REQUEST_CODE: Int = 1
    private var emailField: EditText? = null
    private var passwordField: EditText? = null

    /**
     * Read again on each access; false when there is no active network or the active one is not
     * connected.
     */
    protected val isNetworkAvailable: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }
    fun requestPermissions()
    {
        var permissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.GET_ACCOUNTS)

        // The request does not block, so onCreate carries on with the network check while the user
        // is still answering the permission prompts.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requestPermissions()
        // On the offline path no fields or button listener are set up, and OK on the dialog
        // finishes the activity.
        if(!isNetworkAvailable)
        {
            var builder = AlertDialog.Builder(this)
            builder.setTitle("Alert - Connection Problem")
            builder.setMessage("No Internet connection available. Please check your Wi-Fi or mobile data connection.")
            builder.setPositiveButton(android.R.string.ok, {dialogInterface, i -> finish()})
            builder.show()
        }else {
            emailField = findViewById<EditText>(R.id.email)
            passwordField = findViewById<EditText>(R.id.password)
            val btn: Button = findViewById(R.id.email_sign_in_button)
            btn.setOnClickListener {
                // Each check needs the username and its own password together; an empty body means
                // a match and falls through to the navigation below, and comparison is exact and
                // case-sensitive, so "events" does not match "Events".
                if (emailField!!.text.toString() == "FIM" && passwordField!!.text.toString() == "PASSWORD_PLACEHOLDER_1")
                {
                }else {

                    if (emailField!!.text.toString() == "Journalism" && passwordField!!.text.toString() == "PASSWORD_PLACEHOLDER_2")
                    {
                    } else {

                        if (emailField!!.text.toString() == "Events" && passwordField!!.text.toString() == "PASSWORD_PLACEHOLDER_3")
                        {
                        } else {

                            if (emailField!!.text.toString() == "Fashion" && passwordField!!.text.toString() == "PASSWORD_PLACEHOLDER_4")
                            {
                            } else {

                                if (emailField!!.text.toString() == "CTM" && passwordField!!.text.toString() == "PASSWORD_PLACEHOLDER_5")
                                {
                                } else {
                                    Toast.makeText(this@LoginActivity, "Incorrect username or password. Please check your credentials and try again.", Toast.LENGTH_SHORT).show()
                                    // Leaves only the click lambda, skipping the navigation so the
                                    // screen stays open for another try.
                                    return@setOnClickListener
                                }
                            }//else-fashion
                        }//else-Events
                    }//else-Journalism
                }// else - FIM
                val nextIntent = Intent(this@LoginActivity, SplashActivity::class.java)
                // Passes the matched username as typed, e.g. "Fashion", so the next screen
                // receives one of the five fixed names.
                nextIntent.putExtra("type",emailField!!.text.toString())
                startActivity(nextIntent)
                // Finishing here removes the login screen from the back stack, so Back from the
                // next screen does not return to it.
                finish()


                }
            }
    }
}

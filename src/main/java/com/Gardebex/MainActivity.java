/*
 * Splash screen that shows its layout, waits on a background thread, then opens CalendarView and
 * finishes itself so Back does not return to the splash.
 */
package com.Gardebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class MainActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);

           requestWindowFeature(Window.FEATURE_NO_TITLE);

           setContentView(R.layout.splash);

           // Shows the splash screen for about 2 seconds, then opens the calendar
           Thread welcomeThread = new Thread() {
                        int wait = 0;

                               @Override
                               public void run() {
                                       try {
                                               super.run();
                        // Twenty sleeps of 100 ms make up the wait; an interruption ends it early,
                        // and the finally block still opens the calendar.
                        while (wait < 2000) {
                           sleep(100);
                           wait += 100;
                        }
                                       }
                                       catch (Exception e) {
                                       }
                                       finally {

                                               startActivity(new Intent(MainActivity.this, CalendarView.class));
                                               finish();
                                       }
                               };
           };
           welcomeThread.start();
    }
}

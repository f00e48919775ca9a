package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx appcompat's AppCompatActivity, which no registry here serves: the
 * framework Activity does all that MainActivity asks of it.
 */
public class AppCompatActivity extends Activity {
}

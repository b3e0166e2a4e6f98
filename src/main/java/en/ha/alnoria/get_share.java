/*
 * Takes text shared from another app, saves it as the lookup word in the "MainActivity"
 * preferences, then after 100 ms opens SplashScreen and closes itself.
 */
package en.ha.alnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import alnoria.common.code.SplashScreen;

public class get_share extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Only on first creation, so a recreated activity does not save the word again.
    if (savedInstanceState == null && intent != null) {
      if (intent.getAction().equals(Intent.ACTION_SEND)) {
        String lookupword = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (lookupword != null && lookupword.length() > 0) {
          SharedPreferences sp = getSharedPreferences("MainActivity",
              MODE_PRIVATE);
          // commit writes synchronously, so the word is saved before the delayed handoff runs.
          sp.edit().putString("Lookup_word", lookupword).commit();
          Log.d("Look up word saved", lookupword);
        }
      }
    }
    // Hand over to the splash screen shortly after storing the shared word
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        Intent main = new Intent(get_share.this, SplashScreen.class);
        // Brings an existing SplashScreen instance forward instead of stacking a new one.
        main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(main);
        // Back navigation skips this activity.
        finish();
      }
    }, 100);

  }
}

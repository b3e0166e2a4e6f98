/*
 * Base class for the screen tests. Before each test it clears the paid-ad flag and prepares a
 * fresh phone. launch() installs the expansion file, follows the launcher start until MainActivity
 * is up and keeps it in main. The helpers then switch tabs, build list rows through the adapter,
 * tap rows and read the HTML last loaded into the detail. tab() works through main, so launch()
 * must run first.
 */
package alnoria.common.code;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import en.ha.alnoria.R;
import en.ha.alnoria.phone.Phone;
import en.ha.alnoria.phone.PhoneStart;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started from its launcher with the data installed; helpers to reach its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    MainActivity main;

    @Before
    public void phone() throws Exception {
        // The flag is static, so without this reset a value left by an earlier test would carry
        // over.
        Const.PAID_FOR_AD = false;
        Phone.prepare(100000);
    }

    MainActivity launch() throws Exception {
        Phone.installExpansionFile();
        return main = Phone.launch(PhoneStart.launcherIntent(), MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T tab(int index) throws Exception {
        main.getTabHost().setCurrentTab(index);
        // 300 ms of phone time lets the tab's activity start before it is fetched.
        Phone.idle(300);
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    static ListView list(DictActivity dict) {
        return dict.findViewById(R.id.word_list);
    }

    static View row(DictActivity dict, int position) {
        return list(dict).getAdapter().getView(position, null, list(dict));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String word(DictActivity dict, int position) {
        return text(row(dict, position), R.id.word);
    }

    static int icon(DictActivity dict, int position) {
        // Returns the resource id the row's icon was created from, for example R.drawable.fav_off
        // for a word that is not starred.
        return shadowOf(((ImageView) row(dict, position).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    static void tap(DictActivity dict, int position) throws Exception {
        list(dict).performItemClick(null, position, position);
        Phone.idle(300);
    }

    static String detail(DictActivity dict) {
        WebView web = dict.mDetailFragment.getView().findViewById(R.id.detail_web);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}

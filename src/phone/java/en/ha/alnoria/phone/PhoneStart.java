/* The start: runs the app on the Robolectric phone as a launcher and the share menu do, and prints
 * what it shows.
 *   mvn test -Dtest=PhoneStart#launch           first start with the expansion file, then a later start
 *   mvn test -Dtest=PhoneStart#share -Dword=ruwa  a word shared from another app */
package en.ha.alnoria.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import alnoria.common.code.MainActivity;
import alnoria.common.code.SplashScreen;
import en.ha.alnoria.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    /**
     * Starts the app twice in one phone. The first start finds the expansion file copied in place;
     * the second starts over whatever the first left behind. Both starts follow the activity
     * launches until MainActivity is up, then print its tabs and rows.
     */
    @Test
    public void launch() throws Exception {
        Phone.prepare(100000);
        Phone.installExpansionFile();
        System.out.println("== first start (expansion file " + Phone.ZIP + ")");
        show(Phone.launch(launcherIntent(), MainActivity.class));
        System.out.println("== later start");
        Phone.trail = "";
        show(Phone.launch(launcherIntent(), MainActivity.class));
    }

    /**
     * Starts the app once from its launcher so that its data is in place, then sends the word the
     * way another app's share menu would. That intent resolves to a different activity, and
     * Phone.launch follows it on to MainActivity.
     */
    @Test
    public void share() throws Exception {
        Phone.prepare(100000);
        Phone.installExpansionFile();
        Phone.launch(launcherIntent(), MainActivity.class);
        // The -Dword property picks the word; without it, "ruwa" is used.
        Intent send = shareIntent(System.getProperty("word", "ruwa"));
        System.out.println("== shared \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\" to " + send.getComponent().getClassName());
        MainActivity main = Phone.launch(send, MainActivity.class);
        // Gives the lookup started by the share 1.5 s of phone time to reach the list and the
        // detail before they are printed.
        Phone.idle(1500);
        show(main);
        // The detail web view lives in the activity embedded in the current tab, not in
        // MainActivity, so it is reached through the local activity manager.
        WebView detail = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.detail_web);
        System.out.println("detail: " + shadowOf(detail).getLastLoadDataWithBaseURL().data);
    }

    public static Intent launcherIntent() {
        // Setting the package limits resolution to this app's own launcher activity.
        return resolved(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    // text sent to the app as another app's share menu does
    public static Intent shareIntent(String text) {
        return resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    // the intent addressed to the activity that the phone resolves it to
    static Intent resolved(Intent intent) {
        // resolveActivity returns null when nothing matches, so a missing manifest entry fails
        // here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Phone.start loads the activity class named by the component, so the intent must carry an
        // explicit class.
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Prints the activity trail, then the tab labels with the current one in brackets, then each
     * row of the current tab's word list as its visible texts. With three tabs and the second one
     * current, the line reads "tabs: A [B] C".
     */
    static void show(MainActivity main) {
        System.out.println("started: " + Phone.trail);
        // Clearing the trail here makes the next call print only the activities started after this
        // one.
        Phone.trail = "";
        TabWidget tabs = main.getTabHost().getTabWidget();
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            line.append(i == main.getTabHost().getCurrentTab() ? " [" : " ").append(texts(tabs.getChildTabViewAt(i)))
                .append(i == main.getTabHost().getCurrentTab() ? "]" : "");
        System.out.println(line);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView list = tab.findViewById(R.id.word_list);
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh by the adapter with no view to recycle, so every row is printed,
        // not only those on screen.
        for (int i = 0; i < adapter.getCount(); i++)
            System.out.println("  " + texts(adapter.getView(i, null, list)));
    }

    /**
     * Joins, depth first and with single spaces, the text of every visible TextView under v. Empty
     * texts add nothing, and a view that is neither a TextView nor a group gives "". Only a
     * TextView's own visibility is checked, so text inside a hidden group still counts.
     */
    static String texts(View v) {
        if (v instanceof TextView)
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty())
                s.append(s.length() > 0 ? " " : "").append(t);
        }
        return s.toString();
    }
}

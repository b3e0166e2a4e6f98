/*
 * Checks the favourites and history tabs, which are built from taps in the two dictionary tabs. It
 * covers starring from a detail, the row icons that tell which dictionary a word came from,
 * deleting in edit mode, and history's delete-all.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;

import android.view.View;

import en.ha.alnoria.R;
import en.ha.alnoria.phone.Phone;

import org.junit.Test;

public class ListsTest extends AppTest {

    @Test
    public void theStarAddsAndRemovesAFavouriteAndEditModeDeletesThem() throws Exception {
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        dict.findViewById(R.id.favorite).performClick();
        Phone.idle(300);
        assertEquals(R.drawable.fav_on, icon(dict, 13));
        DictActivity dict2 = tab(1);
        tap(dict2, 2);
        dict2.findViewById(R.id.favorite).performClick();
        Phone.idle(300);

        // Tab 3 lists favourites with the latest first: ɓera, starred second, is row 0 and carries
        // the second dictionary's icon.
        DictActivity fav = tab(3);
        assertEquals(2, list(fav).getAdapter().getCount());
        assertEquals("ɓera", word(fav, 0));
        assertEquals(R.drawable.lang2, icon(fav, 0));
        fav.findViewById(R.id.edit).performClick();
        // The row's delete button removes the entry at once, so the adapter count drops from 2 to
        // 1.
        list(fav).getAdapter().getView(0, null, list(fav)).findViewById(R.id.delete).performClick();
        assertEquals(1, list(fav).getAdapter().getCount());
        assertEquals("go", word(fav, 0));

        tap(fav, 0);   // the detail's star takes it off again
        fav = tab(0);
        tap(fav, 13);
        fav.findViewById(R.id.favorite).performClick();
        Phone.idle(300);
        assertEquals(R.drawable.fav_off, icon(fav, 13));
        assertEquals(0, fav.mBisObject.GetItemCount(3));
    }

    @Test
    public void historyListsTheLatestFirstAndDeletesAllOnASecondPress() throws Exception {
        launch();
        tap(tab(0), 13);
        tap(tab(1), 15);
        tap(tab(0), 13);
        DictActivity his = tab(2);
        // Three taps on two words give only two rows: tapping go again moves it to the front
        // instead of adding a second row.
        assertEquals(2, list(his).getAdapter().getCount());
        assertEquals("go", word(his, 0));
        assertEquals(R.drawable.lang1, icon(his, 0));
        assertEquals(R.drawable.lang2, icon(his, 1));
        tap(his, 1);
        assertEquals(true, detail(his).contains("water; rain"));

        his.mViewPager.setCurrentItem(0);
        his.findViewById(R.id.edit).performClick();
        View deleteAll = his.findViewById(R.id.delete_all);
        deleteAll.performClick();
        // The first press only arms delete-all, and the list stays; the second press empties it.
        assertEquals(2, list(his).getAdapter().getCount());
        deleteAll.performClick();
        assertEquals(0, list(his).getAdapter().getCount());
    }
}

package en.ha.alnoria.phone;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity (whose getTabHost/getTabWidget are fakes). */
@Implements(TabActivity.class)
public class RealTabActivity extends RealParentActivity {}

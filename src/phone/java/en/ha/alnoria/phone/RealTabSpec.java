package en.ha.alnoria.phone;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec, so setContent(Intent) really goes to LocalActivityManager. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}

package en.ha.alnoria.phone;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake ShadowTabHost: no methods, so TabHost's real code runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}

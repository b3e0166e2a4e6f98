package en.ha.alnoria.phone;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Replaces ShadowActivityGroup (whose getCurrentActivity is a plain field). */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {}

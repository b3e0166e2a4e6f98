package en.ha.alnoria.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * ShadowActivity.getParent() returns only what ShadowActivity.setParent() stored; an activity embedded
 * by LocalActivityManager has its real parent in Activity.mParent (set by Activity.attach). Fall back to it.
 * As on a phone, finish() of an embedded activity goes to its parent's finishFromChild.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
  @RealObject private Activity real;

  @Implementation
  @Override
  protected Activity getParent() {
    Activity shadowParent = super.getParent();
    return shadowParent != null ? shadowParent : reflector(ActivityReflector.class, real).getParent();
  }

  @Implementation
  @Override
  protected void finish() {
    Activity parent = getParent();
    if (parent != null) {
      parent.finishFromChild(real);
    } else {
      super.finish();
    }
  }

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct
    Activity getParent();
  }
}

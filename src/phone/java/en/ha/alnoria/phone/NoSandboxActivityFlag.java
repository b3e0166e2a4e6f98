package en.ha.alnoria.phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread.performLaunchActivity (reached by LocalActivityManager) asks, when this flag is on,
 * whether the intent is an SDK-sandbox one, using mSystemContext (null under Robolectric) and
 * IPackageManager.getSdkSandboxPackageName (unsupported by Robolectric). Turn the flag off.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class NoSandboxActivityFlag {
  @Implementation
  protected static boolean sandboxActivitySdkBasedContext() {
    return false;
  }
}

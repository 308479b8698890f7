package scratch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SanityTest {
  @Test public void ctx() {
    assertEquals("com.valvovo.flashlight", RuntimeEnvironment.getApplication().getPackageName());
    assertEquals("Flashlight", RuntimeEnvironment.getApplication().getString(com.valvovo.flashlight.R.string.app_name));
    androidx.fragment.app.FragmentActivity a = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
    assertNotNull(a);
  }
}

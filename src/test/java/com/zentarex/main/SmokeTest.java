package com.zentarex.main;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() { assertEquals("Theme Shop", RuntimeEnvironment.getApplication().getString(R.string.app_name)); 
    android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4,4,android.graphics.Bitmap.Config.ARGB_8888);
    new android.graphics.Canvas(b).drawColor(0xffff0000);
    assertEquals(0xffff0000, b.getPixel(1,1)); }
}

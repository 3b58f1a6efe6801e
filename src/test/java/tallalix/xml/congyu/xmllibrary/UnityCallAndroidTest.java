/*
 * Tests UnityCallAndroid's static device queries and its clipboard and gallery jobs inside a
 * Robolectric activity. Each test first sets what the simulated device reports, using qualifiers,
 * sticky broadcasts, shadows or files on external storage. It then compares the result with
 * numbers worked out by hand. Messages for Unity are caught from System.out, where
 * UnityPlayer.UnitySendMessage prints them.
 */
package tallalix.xml.congyu.xmllibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnityCallAndroidTest
{
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity is stored in UnityPlayer.currentActivity before each test, so code that
        // reads that field finds this test's activity.
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void cpuJoinsFirstHardwareLineAndBuildHardware() throws Exception {
        String hardware = "";
        // The expected value comes from the /proc/cpuinfo of the host running the test. Only the
        // first line containing "hardware", in any case, counts, and the string stays empty if no
        // line matches.
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.toLowerCase().contains("hardware")) {
                hardware = line;
                break;
            }
        }
        reader.close();
        assertEquals(hardware + "&" + Build.HARDWARE, UnityCallAndroid.GetCPU());
    }

    @Test
    public void batteryIsPercentOfScaleOrMinusOne() {
        // Level 45 over scale 50 gives 45 * 100 / 50 = 90 percent. The second broadcast has no
        // scale, and for it the test expects -1.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
        activity.sendStickyBroadcast(battery);
        assertEquals(90, UnityCallAndroid.GetBatteryState());
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        assertEquals(-1, UnityCallAndroid.GetBatteryState());
    }

    /**
     * xxhdpi means 480 dpi, or three pixels per dp, so 360 by 780 dp is 1080 by 2340 pixels. The
     * diagonal is then hypot(2.25, 4.875), about 5.369 inches.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void screenGivesPixelsDpiAndDiagonal() {
        assertEquals(1080, UnityCallAndroid.GetPointX(), 0);
        assertEquals(2340, UnityCallAndroid.GetPointY(), 0);
        assertEquals(480, UnityCallAndroid.GetDpiX(), 0);
        assertEquals(480, UnityCallAndroid.GetDpiY(), 0);
        assertEquals(Math.hypot(1080 / 480.0, 2340 / 480.0), UnityCallAndroid.GetScreenSize(), 1e-6);
    }

    @Test
    public void clipboardGivesCopiedTextAndNullBeforeAnyCopy() throws Exception {
        // The clipboard field is static, so it is cleared first. Otherwise text left by another
        // test would hide the "null" expected before any copy.
        UnityCallAndroid.clipboard = null;
        UnityCallAndroid unity = new UnityCallAndroid();
        assertEquals("null", unity.getTextFromClipboard());
        unity.copyTextToClipboard(activity, "你好 Unity");
        assertEquals("你好 Unity", unity.getTextFromClipboard());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageIsLanguageDashCountry() {
        // The zh-rCN qualifier gives language zh and country CN, which must come back joined by a
        // dash.
        assertEquals("zh-CN", UnityCallAndroid.GetLanguage());
    }

    @Test
    public void availMemoryIsInMegabytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 * 1024 * 1024 * 1024, so dividing by 1024 * 1024 gives 3072.
        info.availMem = 3221225472L;
        ShadowActivityManager am = Shadow.extract(activity.getSystemService(Context.ACTIVITY_SERVICE));
        am.setMemoryInfo(info);
        assertEquals(3072, UnityCallAndroid.getAvailMemory());
    }

    // Robolectric leaves Debug.getMemoryInfo's figures at zero; this gives the device's.
    @Implements(Debug.class)
    public static class ShadowDeviceDebug
    {
        /**
         * Each field gets its own power of two, so any sum shows exactly which fields were added.
         */
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPss = 1;
            info.nativePss = 2;
            info.otherPss = 4;
            info.dalvikPrivateClean = 8;
            info.nativePrivateDirty = 16;
            info.otherSharedClean = 32;
            info.dalvikSharedDirty = 64;
            info.nativeSwappablePss = 128;
        }
    }

    @Test
    @Config(shadows = ShadowDeviceDebug.class)
    public void processMemoryGivesPssAndPrivatePlusShared() {
        // PSS is 1 + 2 + 4 = 7. Used memory is private clean 8 + private dirty 16 + shared clean
        // 32 + shared dirty 64 = 120, and the swappable 128 is in neither sum.
        assertEquals(7, UnityCallAndroid.getTotalPss());
        assertEquals(120, UnityCallAndroid.getAllUsedMemeory());
    }

    @Test
    public void savePicWritesJpegToDcimOrSaysWhatFailed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File files = new File(root, "Android/data/" + activity.getPackageName() + "/files");
        files.mkdirs();
        new File(root, "DCIM").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        FileOutputStream png = new FileOutputStream(new File(files, "shot.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        // A device's decoder gives null for data that is no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(new File(files, "broken.png").toPath(), "not a picture".getBytes("UTF-8"));

        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to catch the printed messages, and the finally block
        // restores it even if a call throws.
        System.setOut(new PrintStream(sent, true));
        try {
            // The calls cover success, a missing source and undecodable data, in the order their
            // messages are expected.
            UnityCallAndroid.savePicToGallery("shot");
            UnityCallAndroid.savePicToGallery("missing");
            UnityCallAndroid.savePicToGallery("broken");
        } finally {
            System.setOut(out);
        }
        byte[] jpeg = Files.readAllBytes(new File(root, "DCIM/shot.jpg").toPath());
        // Every JPEG starts with 0xFF 0xD8, and a successful save sends an empty message.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("DataObject.SavePicToGalleryMsg(\"\")\nDataObject.SavePicToGalleryMsg(\"File not exist.\")\n"
                + "DataObject.SavePicToGalleryMsg(\"Decode failed.\")\n",
                sent.toString("UTF-8"));
    }
}

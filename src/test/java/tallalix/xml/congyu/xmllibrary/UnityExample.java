/*
 * Calls each UnityCallAndroid query once against a Robolectric activity and prints the result,
 * then copies text to the clipboard and reads it back. When a picture path is given, the picture
 * is copied into the app's files folder on external storage, saved to the gallery, and the size of
 * the resulting JPEG is printed.
 */
package tallalix.xml.congyu.xmllibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Does Unity's part under Robolectric and calls every job of UnityCallAndroid:
// mvn -B -q test -Dtest=UnityExample -Dtext="some text" -Dpicture=path/to/shot.png
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // Integer.getInteger reads the level and scale system properties, so -Dlevel=45 -Dscale=50
        // reports 90. Without them the battery is 80 of 100.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("level", 80))
                .putExtra("scale", Integer.getInteger("scale", 100)));

        System.out.println("GetCPU: " + UnityCallAndroid.GetCPU());
        System.out.println("GetBatteryState: " + UnityCallAndroid.GetBatteryState());
        System.out.println("GetScreenSize: " + UnityCallAndroid.GetScreenSize());
        System.out.println("GetPointX: " + UnityCallAndroid.GetPointX());
        System.out.println("GetPointY: " + UnityCallAndroid.GetPointY());
        System.out.println("GetDpiX: " + UnityCallAndroid.GetDpiX());
        System.out.println("GetDpiY: " + UnityCallAndroid.GetDpiY());
        System.out.println("GetLanguage: " + UnityCallAndroid.GetLanguage());
        System.out.println("getAvailMemory: " + UnityCallAndroid.getAvailMemory());
        System.out.println("getTotalPss: " + UnityCallAndroid.getTotalPss());
        System.out.println("getAllUsedMemeory: " + UnityCallAndroid.getAllUsedMemeory());

        UnityCallAndroid unity = new UnityCallAndroid();
        unity.copyTextToClipboard(activity, System.getProperty("text", "hello"));
        System.out.println("getTextFromClipboard: " + unity.getTextFromClipboard());

        String picture = System.getProperty("picture");
        if (picture == null) {
            return;
        }
        File source = new File(picture);
        // The regex is case-sensitive and anchored at the end, so path/to/shot.png gives shot. A
        // file named shot.PNG keeps its whole name and is copied as shot.PNG.png.
        String name = source.getName().replaceFirst("\\.png$", "");
        File root = Environment.getExternalStorageDirectory();
        File files = new File(root, "Android/data/" + activity.getPackageName() + "/files");
        files.mkdirs();
        new File(root, "DCIM").mkdirs();
        // A missing source is not copied, yet the save still runs, so its failure message is
        // printed instead.
        if (source.exists()) {
            Files.copy(source.toPath(), new File(files, name + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        UnityCallAndroid.savePicToGallery(name);
        File jpeg = new File(root, "DCIM/" + name + ".jpg");
        // The size line appears only when the JPEG was written.
        if (jpeg.exists()) {
            System.out.println(jpeg + ": " + jpeg.length() + " bytes");
        }
    }
}

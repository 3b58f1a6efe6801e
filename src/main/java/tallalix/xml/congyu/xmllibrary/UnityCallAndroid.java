/*
 * Gives a Unity game static helpers for reading device facts and for clipboard and gallery actions
 * on Android, mostly through UnityPlayer.currentActivity. Most getters read display metrics,
 * memory, battery, locale or CPU data and return plain values to the caller. The clipboard pair
 * shares the static clipboard field, so getTextFromClipboard sees data only after
 * copyTextToClipboard has filled it. savePicToGallery does not return its outcome; it reports it
 * to the Unity object "DataObject" through the message "SavePicToGalleryMsg".
 */
package tallalix.xml.congyu.xmllibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class UnityCallAndroid 
{    
    /**
     * Holds the application context; savePicToGallery sets it before its UI-thread task reads it
     * for the media scan broadcast.
     */
    public static Context context;
    // 剪贴板管理工具类
    public static ClipboardManager clipboard;

    /**
     * 获取cpu型号
     * 返回 /proc/cpuinfo 中的 Hardware 行与 Build.HARDWARE，以&连接；出错时返回空串
     */
    public static String GetCPU() {
		String line = "";
	    String[] cpuInfo = {"", ""};  //0-cpuinfo中的Hardware行  //1-Build.HARDWARE
		try {
	        FileReader fr = new FileReader("/proc/cpuinfo");
	        BufferedReader reader = new BufferedReader(fr, 8192);
	        // Keeps only the first line whose lowercase form contains "hardware", e.g. "Hardware :
	        // X" gives "Hardware : X&" followed by Build.HARDWARE; with no such line the result
	        // starts with "&".
	        while(true){
	        	line = reader.readLine();
	        	if(line == null) {
	        		break;
	        	}
	        	if(line.toLowerCase().indexOf("hardware") != -1) {
	        		cpuInfo[0] = line;
	        		break;
	        	}
	        }
	        cpuInfo[1] = Build.HARDWARE; //合并一下这两条信息
	        reader.close();
		}catch (Exception ex){
			// Any read failure returns "" rather than a partial "&" string.
			return "";
		}
			
	    return cpuInfo[0] + "&" + cpuInfo[1];
	}

    /**
     * 获取电量
     * @return
     */
    public static int GetBatteryState() {
        Activity activityUnity = UnityPlayer.currentActivity;
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // broadcast.
        Intent batteryIntent = activityUnity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 0);

        // Gives a percentage, e.g. level 45 and scale 100 give 45; a zero level or scale gives -1,
        // so a truly empty battery also reads as -1.
        return (level > 0 && scale > 0)?(level * 100 / scale):-1;
    }

    /**
     * 获取屏幕尺寸
     * @return
     */
    public static double GetScreenSize() {
        Point mPoint = new Point();  
        Activity activityUnity = UnityPlayer.currentActivity;
        // Physical size in inches, e.g. 1080x1920 px at 480 dpi on both axes gives 2.25 and 4
        // inches, so sqrt(5.0625 + 16) ≈ 4.59; pixels are divided by the float dpi, so no integer
        // truncation.
        mPoint.x = activityUnity.getResources().getDisplayMetrics().widthPixels;
        mPoint.y = activityUnity.getResources().getDisplayMetrics().heightPixels;
        Resources resources = activityUnity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();  
        // 屏幕实际尺寸单位是英寸，勾股定理求出 inch
        return Math.sqrt(Math.pow(mPoint.x/displayMetrics.xdpi,2) + Math.pow(mPoint.y/displayMetrics.ydpi,2));
    }

    /**
     * 获取屏幕宽
     * @return
     */
    public static double GetPointX() {
        // Pixel counts are ints widened to double for the Unity side, like the other getters
        // below.
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高
     * @return
     */
    public static double GetPointY() {
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取dpiX
     * @return
     */
    public static double GetDpiX() {
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * 获取dpiY
     * @return
     */
    public static double GetDpiY() {
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().ydpi;
    }

    /**
     * 复制到剪切板  
     * @param context
     * @param text
     * @throws Exception
     */
    public void copyTextToClipboard(Context context, String text)
			throws Exception {
		// 获取剪贴板管理工具类 
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		// 将text装入到ClipData里
		ClipData clipData = ClipData.newPlainText("data", text); 
		// 将ClipData内容放到系统剪贴板里。
		clipboard.setPrimaryClip(clipData); 
	}

    /**
     * 从剪切板获取文本
     * @return
     */
    public String getTextFromClipboard() {
        // Returns the literal string "null", not a null reference, when copyTextToClipboard has
        // never run or the clipboard is empty.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return "null";
		}
		// 只处理纯文本内容
		ClipDescription description = clipboard.getPrimaryClipDescription();
		if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			// Reads only the first item of the primary clip.
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			return item.getText().toString();
		} else {
            return "null";    
		}
    }

    /**
     * 获取设备语言
     * @return
     */
    public static String GetLanguage() {
        Locale locale;

        // From API level 24 on, the first entry of the user's locale list is used, since it is the
        // top preferred language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Yields a tag such as "zh-CN"; a locale with no country gives a trailing hyphen, e.g.
        // "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
	}

    /**
     * 获取当前可用内存，返回数据以MB为单位。
     * 
     * @return 当前可用内存，无法获取时返回-1。
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            // availMem is in bytes, so 3221225472 / 1048576 gives 3072 MB; integer division drops
            // any fraction.
            return  outInfo.availMem / 1048576L; // 转成MB
        }
        return -1;
    }

    /**
     * Proportional set size of this process in kB, where shared pages count only in part.
     */
    public static int getTotalPss() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo.getTotalPss();
    }

    public static int getAllUsedMemeory() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Private and shared pages in kB; PSS is left out, as it already counts parts of both.
        return memoryInfo.getTotalPrivateClean()
            + memoryInfo.getTotalPrivateDirty()
            + memoryInfo.getTotalSharedClean()
            + memoryInfo.getTotalSharedDirty();
    }

    public static void savePicToGallery(String fileName) {
        final Activity activityUnity = UnityPlayer.currentActivity;
        context = activityUnity.getApplicationContext();
        // Source is the app's external files folder, e.g. fileName "shot" reads
        // ".../Android/data/<package>/files/shot.png".
        final String fileAbsolutePath = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/files/"+fileName+".png";
        
        File source = new File(fileAbsolutePath);
        // The existence check runs on the caller's thread, so a missing file is reported before
        // any work is posted.
        if (!source.exists()) {
            UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "File not exist.");
            return;
        }
        // Decoding, writing and the media broadcast run later on the UI thread; the method returns
        // before any of them finish.
        activityUnity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
                if (bitmap == null) {
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "Decode failed.");
                    return;
                }
                // The copy goes to the shared DCIM folder as a JPEG with the same base name, e.g.
                // "shot.jpg".
                String dstFilePath = Environment.getExternalStorageDirectory()+"/DCIM/"+fileName+".jpg";
                File file= new File(dstFilePath);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Log.w("cat", e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    return;
                }
    
                // The compress result is kept and checked only after the stream is flushed, closed
                // and the bitmap recycled, so each path frees the bitmap.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    Log.w("cat", e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    // On a flush error the stream is still closed, and any close error is dropped,
                    // since the error message has already been sent.
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                    bitmap.recycle();
                    return;
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.w("cat", e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    bitmap.recycle();
                    return;
                }
                bitmap.recycle();
                if (!compressed) {
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "Compress failed.");
                    return;
                }
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+dstFilePath)));
                // An empty message means success; every failure path sends a non-empty text
                // instead.
                UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "");
            }
        });
    }
    
}

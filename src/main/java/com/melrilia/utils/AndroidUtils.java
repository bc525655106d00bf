/*
 * Caches the app version and the screen size in static fields, which getUserAgent later formats
 * into an identifying string. init must run first, or getUserAgent throws.
 */
package com.melrilia.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;

import com.melrilia.common.exception.MelriliaRuntimeException;

import java.util.Locale;

public class AndroidUtils {

   private static Integer versionCode;
   private static String versionName;   

   private static Integer screenWidth;
   private static Integer screenHeight;
   
   public static void init(PackageInfo pkgInfo, Display display) throws PackageManager.NameNotFoundException {
	   versionCode = pkgInfo.versionCode;
      versionName = pkgInfo.versionName;
      // The display size is read only once, so later rotation or resizing is not reflected.
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
   }

   public static String getUserAgent() {
      if (versionCode == null || versionName == null) {
         throw new MelriliaRuntimeException("Version code or number not initialized - did you call init()?");
      }
      // Height comes before width; e.g. name "2.1", code 5 and an 800x480 display give
      // "MelriLia/2.1/5(Android ...;800;480)".
      return "MelriLia/" + versionName
         + "/" + versionCode 
         + "(Android " + Build.VERSION.RELEASE 
         + ";" + Locale.getDefault().getDisplayLanguage() 
         + ";" + Build.MANUFACTURER
         + ";" + Build.MODEL 
         + ";" + screenHeight + ";" + screenWidth + ")";
   }

}

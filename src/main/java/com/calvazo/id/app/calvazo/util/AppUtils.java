/*
 * Static helpers for Android UI feedback, device and screen queries, email checks and reading
 * cached session values. The screen helpers read pixel width from the default display's
 * DisplayMetrics, and the scaled variants derive their result from one of those widths. The
 * session helpers open a SessionManager, read a cached JSON string and parse it with
 * ResponseParser, returning an empty string when nothing is cached.
 */
package com.calvazo.id.app.calvazo.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Animates the view's rotation property between the given angles in degrees over 300 ms; the
     * caller must start the returned animator.
     */
    public static ObjectAnimator createRotationAnimator(View target, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(com.github.aakira.expandablelayout.d.a(8));
        return animator;
    }

    /**
     * Indefinite length keeps the snackbar up until it is dismissed, and it is returned unshown so
     * the caller can configure it before calling show().
     */
    public static Snackbar makeSnackbar(CoordinatorLayout view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
    }

    public static Boolean isValidEmail(String email) {
        String expression = "[a-zA-Z0-9+._%\\-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when there is no active network, and true while the active one is connected or
     * still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static int getScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }

    /**
     * Walks the string from its end, prepending each character and a comma after every third one:
     * "1234567" gives "1,234,567" and "123" stays "123". Every character counts toward a group of
     * three.
     */
    public static String formatWithThousandsSeparators(String longNum) {
        StringBuffer rev = new StringBuffer();
        int length = longNum.length();
        int size = 0;
        for (int k = length; k > 0; k--) {
            char ch = longNum.charAt(k - 1);
            rev.insert(0, ch);
            size = size + 1;
            // The k > 1 check stops a leading comma when the length is a multiple of three.
            if (size > 2) {
                if (k > 1) {
                    rev.insert(0, ",");
                    size = 0;
                }
            }
        }
        return rev.toString();
    }

    /**
     * Shows the message at once for the short duration, so there is nothing left for the caller to
     * configure.
     */
    public static void showShortSnackbar(CoordinatorLayout snackbarView, String message) {
        Snackbar snackbar = Snackbar.make(snackbarView, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Screen width times 45/117 in double math, then truncated: a 1080-pixel width gives 1080 /
     * 117 * 45 = 415.38, so 415.
     */
    public static int getWidthScaled45(Context context){
        return (int)((double)getScreenWidth(context) / 117 * 45);
    }

    public static int getOneThirdScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division truncates, so a 1000-pixel width gives 333.
        int width = displayMetrics.widthPixels/3;
        return width;
    }

    public static int getOneThirdScaled27(Context context){
        // A third of the width times 27/19, then truncated: 1080 pixels gives 360 / 19 * 27 =
        // 511.58, so 511.
        return (int) ((double)getOneThirdScreenWidth(context)/19 * 27);
    }

    public static int getHalfScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels/2;
        return width;
    }

    public static int getHalfScaled11(Context context){
        // Half the width times 11/19, then truncated: 1080 pixels gives 540 / 19 * 11 = 312.63, so
        // 312.
        return (int) ((double)getHalfScreenWidth(context)/19 * 11);
    }

    public static int getSixthScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels/6;
        return width;
    }

    public static int getTwoThirdsWidth(Context context){
        // All integer math on the third-width: 1080 pixels gives 360 / 2 * 3 = 540, and 1000
        // pixels gives 333 / 2 * 3 = 498.
        return getOneThirdScreenWidth(context)/2*3;
    }

    /**
     * Any exception from the telephony lookup, such as a missing permission, is logged and becomes
     * an empty string.
     */
    public static String getDeviceId(Context context){
        String data;
        try {
            data=((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
            data="";
        }
        return data;
    }

    public static String getLoginUserId(Context context){
        SessionManager cache=new SessionManager(context);
        // An empty cached login gives an empty id; otherwise the JSON is parsed as a UserProfile
        // and its user id is returned.
        return cache.getLogin().length()==0?"": ResponseParser.parseUserProfile(cache.getLogin()).getUserId();
    }

    public static String getHeaderActivityId(Context context){
        SessionManager cache=new SessionManager(context);
        // Same pattern for the cached header-detail video JSON, which is parsed as a VideoResponse
        // for its activity id.
        return cache.getHeaderDetailVideo().length()==0?"":ResponseParser.parseVideoResponse(cache.getHeaderDetailVideo()).getActivityId();
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting counts as 0, so it reads as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

}

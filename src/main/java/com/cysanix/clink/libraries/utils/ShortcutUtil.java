/*
 * Asks the home-screen launcher to add or remove shortcuts by broadcasting install and uninstall
 * intents. Each create method builds the intent the shortcut will launch and may decode a Base64
 * icon into a bitmap, scaled by resizeToLauncherIcon. It then passes everything to
 * broadcastShortcut, which wraps the target intent, label and icon into one broadcast. Shortcuts
 * point to a clink URI, a web page, or an installed app's launch intent.
 */
package com.cysanix.clink.libraries.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

public class ShortcutUtil {

    /**
     * The launch intent travels as an extra, and the launcher that receives the broadcast decides
     * whether the shortcut is actually created or removed.
     */
    public static void broadcastShortcut(final Context targetContext, Intent targetIntent, String shortcutName,
        Bitmap iconBitmap, Parcelable iconResource, boolean isRemoveShortcut

    ) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // Setting the duplicate extra to false asks the launcher not to add a second shortcut with
        // the same name and intent.
        shortcutIntent.putExtra("duplicate", false);

        // 아이콘 설정
        // bitmap을 우선 설정
        if (iconBitmap != null) {
            // A bitmap takes priority over a resource; every call in this class passes null for
            // the resource, so the bitmap or nothing is used.
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        }
        else {
            // resource를 설정하는 경우
            if (iconResource != null) {
                try {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                catch (Exception e) {
                    MLog.e("ShortcutUtil", "no iconResource", e);
                }
            }
        }

        // shortcut 생성을 요청하는건지 삭제를 요청하는 건지 action명이 틀리다
        if (isRemoveShortcut) {
            // Only the action differs between removal and installation, because the extras are the
            // same in both cases.
            shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        }
        else {
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        }

        // 런처에 알림
        targetContext.sendBroadcast(shortcutIntent);
    }

    /**
     * shortcut 생성/삭제.
     *
     * @param targetContext       패키지명으로 만든 Context 객체
     * @param targetPackageName   태그 startApp 패키지명
     * @param createShortcutLabel 설치될 아이콘 라벨
     * @param iconBase64String    설치할 아이콘 디스플레이
     * @param isRemoveShortcut    삭제/생성 플래그
     */
    public static void createInstallShortcut(final Context targetContext, String targetPackageName,
            String createShortcutLabel, String iconBase64String, boolean isRemoveShortcut) {

        // 실행할 인텐트 설정
        Intent targetIntent = new Intent();
        targetIntent.setAction(Intent.ACTION_VIEW);
        // clink scheme를 사용
        targetIntent.setData(Uri.parse("clink://com.cysanix.clink.shortcut?packagename=" + targetPackageName));

        // 아이콘 bitmap 생성
        Bitmap iconBitmap = null;
        // A null or empty string leaves the icon null, and so does a decode failure, which is only
        // logged, so the shortcut is still broadcast without a custom icon.
        if (iconBase64String != null && iconBase64String.length() > 0) {
            try {
                // Undecodable image bytes make byteArrayToBitmap return null, and
                // resizeToLauncherIcon passes that null through unchanged.
                iconBitmap = ImageUtil.byteArrayToBitmap(Base64.decode(iconBase64String));
                iconBitmap = ShortcutUtil.resizeToLauncherIcon(targetContext, iconBitmap);
            }
            catch (Base64DecoderException e) {
                MLog.e(e);
            }
        }

        // 런처에 설치
        ShortcutUtil.broadcastShortcut(targetContext, targetIntent, createShortcutLabel, iconBitmap, null, isRemoveShortcut);

    }


    public static void createInternetPageShortcut(final Context targetContext, final String url, String shortcutLabel, String iconBase64String){

        // 실행할 인텐트 설정
        Intent targetIntent = new Intent(Intent.ACTION_VIEW);
        targetIntent.setData(Uri.parse(url));
        // NEW_TASK lets the view intent start outside any existing task, and CLEAR_TOP drops
        // activities stacked above an existing instance of the target.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 아이콘 bitmap 생성
        Bitmap iconBitmap = null;
        if (iconBase64String != null && iconBase64String.length() > 0) {
            try {
                iconBitmap = ImageUtil.byteArrayToBitmap(Base64.decode(iconBase64String));
                iconBitmap = ShortcutUtil.resizeToLauncherIcon(targetContext, iconBitmap);
            }
            catch (Base64DecoderException e) {
                MLog.e(e);
            }
        }
        // 런처에 설치
        ShortcutUtil.broadcastShortcut(targetContext, targetIntent, shortcutLabel, iconBitmap, null, false);
    }


    /**
     * shortcut 생성/삭제.
     *
     * @param targetContext   패키지명으로 만든 Context 객체
     * @param targetIntent    태그 cmd 값
     * @param targetUrl       태그 url 값
     * @param shortcutLabel   생성될 아이콘 라벨
     * @param iconBase64String  아이콘 Base64인코딩 된 binary 데이터
     * @param isRemoveShortcut  삭제처리 여부
     */
    public static void createShortcut(final Context targetContext, String targetIntent, String targetUrl,
            String shortcutLabel, String iconBase64String,  boolean isRemoveShortcut
    ) {

        MLog.d("shortcut url : url");

        // 실행할 인텐트 설정
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        // clink scheme를 사용
        shortcutIntent.setData(Uri.parse("clink://com.cysanix.clink.shortcut?cmd=" + targetIntent + "&url=" + targetUrl));

        // 아이콘 bitmap 생성
        Bitmap iconBitmap = null;
        // Same icon handling as createInstallShortcut: a missing, empty or undecodable icon leaves
        // the bitmap null.
        if (iconBase64String != null && iconBase64String.length() > 0) {
            try {
                iconBitmap = ImageUtil.byteArrayToBitmap(Base64.decode(iconBase64String));
                iconBitmap = ShortcutUtil.resizeToLauncherIcon(targetContext, iconBitmap);
            }
            catch (Base64DecoderException e) {
                MLog.e(e);
            }
        }

        // 런처에 설치
        ShortcutUtil.broadcastShortcut(targetContext, shortcutIntent, shortcutLabel, iconBitmap, null, isRemoveShortcut);
    }



    public static void createLauncherShortcut(final Context targetContext, final String packName) {

        PackageManager pm = targetContext.getPackageManager();
        // This returns null when the package has no launchable activity or is not installed, and
        // in that case no shortcut is made.
        Intent launchViewIntent = pm.getLaunchIntentForPackage(packName);

        // CHECK: 대상 애플리케이션이 설치되었는지 여부 확인
        if (launchViewIntent == null) {
            MLog.e("ShortcutUtil", "Packagename : " + packName);
            return;
        }

        launchViewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        ResolveInfo ri = pm.resolveActivity(launchViewIntent, 0);
        // The label comes from the resolved launch activity, which can differ from the
        // application's own label.
        String shortcutLabel = ri.loadLabel(pm).toString();

        // Icon
        Bitmap iconBitmap = null;
        try {
            Drawable d = pm.getApplicationIcon(packName);
            // An icon that is not a BitmapDrawable, such as a vector or adaptive icon, throws
            // ClassCastException here, and the catch logs it and sends the shortcut with no icon.
            iconBitmap = ((BitmapDrawable) d).getBitmap();
            iconBitmap = ShortcutUtil.resizeToLauncherIcon(targetContext, iconBitmap);

        }
        catch (Exception e) {
            MLog.e(e);
            iconBitmap = null;
        }

        ShortcutUtil.broadcastShortcut(targetContext, launchViewIntent, shortcutLabel, iconBitmap, null, false);

    }

    public static Bitmap resizeToLauncherIcon(Context context, Bitmap bitmap) {

        int sdkVersion = Build.VERSION.SDK_INT;
        if (bitmap == null) return null;

        // 런처 별로 나올 사이즈가 차이가 있으므로 getLauncherLargeIconSize() 리턴 값으로 한다.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The launcher's large icon size is a single pixel value, used below for both width and
        // height.
        int providedIconSize = activityManager.getLauncherLargeIconSize();

        Point systemIconsize = new Point(providedIconSize, providedIconSize);
        int iconWidth = bitmap.getWidth();
        int iconHeight = bitmap.getHeight();

        // 런처 아이콘 크기와 10px 넘게 차이가 나면 크기를 맞춘다.
        if ((systemIconsize.x > iconWidth + 10 || systemIconsize.x < iconWidth - 10)
                || (systemIconsize.y > iconHeight + 10 || systemIconsize.y < iconHeight - 10)) {

            // Scaling happens only when a side differs from the target by more than 10 px, and it
            // always produces a square whatever the source aspect ratio. For example, a target of
            // 144 with a 96x96 icon gives 144 > 106, so the icon becomes 144x144, while a 140x140
            // icon stays as it is.
            bitmap = Bitmap.createScaledBitmap(bitmap, systemIconsize.x, systemIconsize.y, false);
        }

        // When no scaling was needed, the input bitmap itself is returned.
        return bitmap;
    }
}

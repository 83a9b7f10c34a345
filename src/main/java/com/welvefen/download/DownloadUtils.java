package com.welvefen.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.welvefen.adlib_android.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {
    private static String baseDirName = xorDecode(toXorChars(""));
    private static String cacheDirName = new StringBuilder(String.valueOf(baseDirName)).append(xorDecode(toXorChars(""))).toString();
    private static String apkSuffix = xorDecode(toXorChars(""));
    private static String apkDirPath = new StringBuilder(String.valueOf(baseDirName)).append(apkSuffix).toString();
    public static boolean reverseLoop = false;

    private static final String[] strings = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public static boolean isExternalStorageMounted() {
        try{
            if(!Environment.getExternalStorageState().equals(strings[4])) {
                return false;
            }
        }
        catch (Exception e){
            Logger.info(strings[3]);
            return false;
        }
        return true;
    }

    public static boolean startUpdateService(Context context){
        Intent i = (new Intent(strings[1])).putExtra(strings[0], true);

        if (context.startService(i)==null) {
            return false;
        }

        return true;
    }

    public static String getApkPackageName(Context context, String filePath){
        String packageName;
        try{
            PackageInfo  info = context.getPackageManager().getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);

            if(info != null){
                ApplicationInfo appInfo = info.applicationInfo;
                packageName = appInfo.packageName;
            }
            else{
                return "";
            }
        }
        catch (Exception exception){
            packageName = "";
        }
        return packageName;
    }

    public static String getApkDirPath() {
        String dir = "";
        try {
            boolean mounted = isExternalStorageMounted();
            if (mounted) {
                boolean exists = false;
                File  sdCardRoot = Environment.getExternalStorageDirectory();
                File appDir = new File(sdCardRoot.getAbsolutePath() + apkDirPath);
                try {
                    exists = appDir.exists();
                } catch (Exception e) {
                    throw e;
                }
                if (!exists) {
                    appDir.mkdirs();
                }
                return sdCardRoot.getAbsolutePath()+apkDirPath;
            }
        }
        catch (Exception e) {
            Logger.info(e.getMessage());
        }
        return dir;
    }

    public static boolean isApkDirPresent(){
        String dirPath = getApkDirPath();
        if(new File(dirPath).exists()){
            return true;
        }
        return false;
    }

    public static String joinPath(String dirPath, String name){
        return (String.valueOf(dirPath) + File.separator + name);
    }

    public static String getCacheDirPath(Context context) {
        String dir = "";
        try {
            boolean mounted = isExternalStorageMounted();
            if (mounted) {
                boolean exists = false;
                File  sdCardRoot = Environment.getExternalStorageDirectory();
                File appDir = new File(sdCardRoot.getAbsolutePath() + cacheDirName);
                try {
                    exists = appDir.exists();
                } catch (Exception e) {
                    throw e;
                }
                if (!exists) {
                    appDir.mkdirs();
                }
                return appDir.getPath();
            }
        }
        catch (Exception e) {

        }
        return dir;
    }

    public static List listInstalledPackages(Context context) {
        boolean passThrough = DownloadUtils.reverseLoop;
        List installedPackages = new ArrayList();
        ArrayList result = (ArrayList)context.getPackageManager().getInstalledPackages(0);
        int i = 0;
        if (!passThrough) {
            while(i < result.size()) {
                installedPackages.add(((PackageInfo)result.get(i)).packageName);
                ++i;
                if (passThrough) {
                    break;
                }
            }
        }

        return installedPackages;
    }

    public static boolean isPackageInstalled(Context context, String packageName){
        if (listInstalledPackages(context).contains(packageName)){
            return true;
        }
        return false;
    }

    public static boolean installApk(Context context, String filePath) {
        try {
            Intent intent = new Intent(strings[6]);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), strings[5]);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean passThrough = DownloadUtils.reverseLoop;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(strings[2]);
        NetworkInfo[] info;
        if (cm == null) {
            return false;
        } else {
            info = cm.getAllNetworkInfo();

            if (info != null) {
                int i = 0;
                if (!passThrough) {
                    while(i < info.length) {
                        if (info[i].isConnected()) {
                            return true;
                        }

                        ++i;
                        if (passThrough) {
                            break;
                        }
                    }
                }
            }

        }
        return false;
    }

    private static char[] toXorChars(java.lang.String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 0x73);
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a five-value repeating key
    private static java.lang.String xorDecode(char[] cs){
        for (int i = 0, len = cs.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 115;
                    break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new java.lang.String(cs).intern();
    }


}

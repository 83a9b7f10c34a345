/*
 * Checks the running app's own manifest against the activities, service, permissions and meta-data
 * entry that the library needs, and gathers the library's file, storage and digest helpers
 * alongside. A static table of strings is built once when the class loads by running `toXorChars`
 * and then `decodeStrings` on each literal. Every other method reads its messages, keys and names
 * by index from that table. `checkManifest` queries `PackageManager` for the package's declared
 * components and builds one report string, which it logs. The file helpers open and close their
 * own streams per call and report failures through `Logger` or a return value rather than by
 * throwing.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ManifestReporter {

    /**
     * Shared lookup table used by every method here; indices are fixed, so inserting or reordering
     * entries shifts the meaning of every `strings[n]` reference below.
     */
    private static final String[] strings;

    static {
        // Runs once at class load, before any static method can read the table; each entry passes
        // through `toXorChars` first and `decodeStrings` second, and that order matters because
        // both XOR the same characters.
        strings = new String[]{decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};
    }

    /**
     * Returns true when the report is non-empty, meaning at least one requirement was found
     * missing; false means every check passed. Activities are matched by exact class name,
     * services by a name prefix, and permissions by exact string. An exception from the package
     * queries is logged, and any text appended before it is still reported and returned.
     */
    public static boolean checkManifest(Context context, boolean isCheckGPS) {
        boolean isDebugEnable = DebugFlags.debug;
        StringBuffer buff = new StringBuffer();
        ArrayList activityList = new ArrayList();
        HashMap infos = new HashMap();
        // Expected activities go into a list for set subtraction and into a map from activity name
        // to the message printed when that activity is absent. Adding the same name twice only
        // duplicates the list entry; the map keeps one message per name.
        if (isCheckGPS) {
            activityList.add(ManifestReporter.strings[24]);
            infos.put(ManifestReporter.strings[24], ManifestReporter.strings[5]);
            activityList.add(ManifestReporter.strings[2]);
            infos.put(ManifestReporter.strings[2], ManifestReporter.strings[18]);
            if (isDebugEnable) {
                activityList.add(ManifestReporter.strings[24]);
                infos.put(ManifestReporter.strings[24], ManifestReporter.strings[5]);
            }
        } else {
            activityList.add(ManifestReporter.strings[24]);
            infos.put(ManifestReporter.strings[24], ManifestReporter.strings[5]);
        }
        // Permissions to be requested; unlike activities, each missing permission is reported as
        // prefix + permission name + postfix, so no per-item message map is needed.
        ArrayList permissionsList = new ArrayList();
        permissionsList.add(ManifestReporter.strings[13]);
        permissionsList.add(ManifestReporter.strings[15]);
        permissionsList.add(ManifestReporter.strings[7]);
        permissionsList.add(ManifestReporter.strings[1]);

        permissionsList.add(ManifestReporter.strings[10]);
        permissionsList.add(ManifestReporter.strings[16]);

        permissionsList.add(ManifestReporter.strings[22]);

        String prefix = ManifestReporter.strings[21];
        String postfix = ManifestReporter.strings[12];


        ArrayList activities = new ArrayList();
        ArrayList permissions = new ArrayList();
        try {

            // Four separate queries are made because each `PackageManager` flag fills only its own
            // part of the result, such as `activities`, `requestedPermissions` or `services`.
            PackageManager pm = context.getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);

            PackageInfo packageInfoObj = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);

            PackageInfo packageInfoService = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

            ApplicationInfo appInfoMeta = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            ActivityInfo[] ai = packageInfo.activities;
            ServiceInfo[] serviceInfos = packageInfoService.services;
            String[] permissionInfos = packageInfoObj.requestedPermissions;

            // -100 is the sentinel for "not configured": it is used both when the application has
            // no meta-data bundle at all and when the key is absent, and either case adds the two
            // meta-data lines to the report.
            int metaValue = appInfoMeta.metaData == null ? -100 : appInfoMeta.metaData.getInt(ManifestReporter.strings[4], -100);
            if (metaValue == -100) {
                buff.append(ManifestReporter.strings[25]);
                buff.append(ManifestReporter.strings[27]);
            }

            // 调试模式下每个循环的第一次迭代不检查循环条件
            if (ai == null) {
                buff.append(ManifestReporter.strings[19]);

                boolean first = isDebugEnable;
                // Reports every expected activity, because the package declares no activities at
                // all.
                for (Iterator iter = activityList.iterator(); first || iter.hasNext(); first = false) {
                    String element = (String) iter.next();
                    buff.append(new StringBuilder(String.valueOf((String) infos.get(element)))
                            .append("\n").toString());
                }
            } else {
                boolean first = isDebugEnable;
                for (int i = 0, len = ai.length; first || i < len; i++, first = false) {
                    activities.add(ai[i].name);
                }

                // Set subtraction leaves only expected names that the package does not declare.
                // `removeAll` drops every copy of a matching name, so a name added twice
                // disappears completely once it is declared.
                activityList.removeAll(activities);
                if (activityList.size() != 0) {

                    buff.append(ManifestReporter.strings[19]);
                    boolean firstItem = isDebugEnable;
                    for (Iterator iter = activityList.iterator(); firstItem || iter.hasNext(); firstItem = false) {
                        String element = (String) iter.next();
                        buff.append(new StringBuilder(String.valueOf((String) infos.get(element)))
                                .append("\n").toString());
                    }
                }

            }
            // 验证Service
            boolean servicesDone = false;
            // A null services array and an empty one produce the same missing-service message;
            // `servicesDone` stops the later scan from indexing into an array that has no entries.
            if (serviceInfos == null) {
                buff.append(ManifestReporter.strings[6]);
                buff.append(ManifestReporter.strings[11]).append(ManifestReporter.strings[26]).append(ManifestReporter.strings[8]).append(ManifestReporter.strings[14]).append(ManifestReporter.strings[20]).append(ManifestReporter.strings[3]).append(ManifestReporter.strings[17]);
                servicesDone = true;
            }
            if (!servicesDone && serviceInfos.length == 0) {
                buff.append(ManifestReporter.strings[6]);
                buff.append(ManifestReporter.strings[11]).append(ManifestReporter.strings[26]).append(ManifestReporter.strings[8]).append(ManifestReporter.strings[14]).append(ManifestReporter.strings[20]).append(ManifestReporter.strings[3]).append(ManifestReporter.strings[17]);
                servicesDone = !isDebugEnable;
            }
            if (!servicesDone) {

                boolean first = isDebugEnable;
                for (int i = 0; first || i < serviceInfos.length; i++, first = false) {
                    // A service counts as present if its class name starts with the required
                    // prefix (`indexOf == 0`); the first match ends the scan. The message is
                    // appended only when the last element is reached without a match. With three
                    // services and a match at index 1, nothing is reported.
                    if (serviceInfos[i].name.indexOf(ManifestReporter.strings[0]) == 0) {
                        break;
                    } else if (i == serviceInfos.length - 1) {
                        buff.append(ManifestReporter.strings[6]);
                        buff.append(ManifestReporter.strings[11]).append(ManifestReporter.strings[26]).append(ManifestReporter.strings[8]).append(ManifestReporter.strings[14]).append(ManifestReporter.strings[20]).append(ManifestReporter.strings[3]).append(ManifestReporter.strings[17]);

                    }
                }
            }
            if (permissionInfos == null) {
                buff.append(ManifestReporter.strings[9]);

                boolean first = isDebugEnable;
                for (Iterator iter = permissionsList.iterator(); first || iter.hasNext(); first = false) {
                    String element = (String) iter.next();

                    buff.append(new StringBuilder(String.valueOf(prefix)).append(element).append(postfix)
                            .append("\n").toString());

                }
            } else {
                boolean first = isDebugEnable;
                for (int i = 0, len = permissionInfos.length; first || i < len; i++, first = false) {
                    permissions.add(permissionInfos[i]);
                }

                // Same subtraction as for activities: whatever remains in `permissionsList` was
                // never requested in the manifest.
                permissionsList.removeAll(permissions);

                if (permissionsList.size() != 0) {
                    buff.append(ManifestReporter.strings[9]);

                    boolean firstItem = isDebugEnable;
                    for (Iterator iter = permissionsList.iterator(); firstItem || iter.hasNext(); firstItem = false) {
                        String element = (String) iter.next();
                        buff.append(new StringBuilder(String.valueOf(prefix)).append(element).append(postfix)
                                .append("\n").toString());
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(ManifestReporter.strings[23]);
        }

        // The report is logged even when it is empty.
        Logger.error(buff.toString());
        if (buff.length() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Finds the marker string in a lower-cased copy of the URL, so the search ignores case, while
     * the substring is still cut from the original URL. When the marker is absent, a fixed
     * fallback string from the table is returned instead.
     */
    public static String extractHost(String url) {
        String host = "";
        int index = url.toLowerCase().indexOf(strings[31]);
        if (index != -1) {
            int startIndex = url.toLowerCase().lastIndexOf("", index);
            if (startIndex == -1) {
                host = url;
            } else {
                host = url.substring(startIndex + 1, index + 4);
            }
        } else {
            host = strings[32];
        }
        return host;
    }

    /**
     * 判断SD卡是否挂载
     */
    public static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            // True only when the reported state equals the expected mounted-state constant; any
            // exception while querying also yields false.
            if (!state.equals(strings[33])) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把SD卡里的文件读取为二进制bytes
     *
     * @param file SD卡里的文件
     */
    public static byte[] readFileBytes(File file) {
        // Returns null for a null file or any `IOException`, including a missing file, because
        // `content` is only assigned after the whole stream has been read.
        byte[] content = null;
        try {
            if (file == null) {
                Logger.info(strings[29]);
                return null;
            }

            FileInputStream is = new FileInputStream(file);
            ByteArrayOutputStream baso = new ByteArrayOutputStream(4096);
            byte[] buff = new byte[4096];

            int len = 0;
            // Copies in 4096-byte chunks until `read` returns -1; a file of 10000 bytes takes
            // three reads of 4096, 4096 and 1808 bytes.
            while ((len = is.read(buff)) != -1) {
                baso.write(buff, 0, len);
            }
            is.close();
            baso.close();
            content = baso.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info(strings[28]);
        }
        return content;
    }

    /**
     * 保存文件到SD卡
     *
     * @param data     保存的数据
     * @param filePath 保存的地址
     */
    public static File saveBytes(byte[] data, String filePath) {
        BufferedOutputStream bos = null;
        File file = null;
        try {
            file = new File(filePath);
            // 文件处理
            if (file.exists()) {
                return file;
            }
            // Creates missing parent directories first; a bare file name has a null parent, which
            // throws and lands in the catch below.
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(strings[34]);
            if (file != null)
                file.delete();
            file = null;
        } finally {
            // Closing the buffered stream flushes its buffer to disk, so the data only reaches the
            // file here, after `return file` has already been evaluated.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    Logger.info(strings[34]);
                }
            }
        }
        return file;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 需要判断的字符串
     */
    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings (anything `trim` reduces to empty, such as "
        // \t") all count as blank.
        if (str == null)
            return true;
        else if ("".equals(str))
            return true;
        else if (str.trim().equals(""))
            return true;
        else
            return false;
    }

    /** 读取Internal文件---------------------------------------------------------*/
    public static String readInternalFile(Context context, String inFileName) throws FileNotFoundException {
        // Returns an empty string on any read failure. That includes a missing file, since
        // `FileNotFoundException` is a subclass of `IOException` and is caught here rather than
        // propagated.
        String tmp = "";
        try {
            FileInputStream fis = context.openFileInput(inFileName);
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            StringBuffer buffer = new StringBuffer();
            int ch;
            // Decodes the app-private file as UTF-8 one character at a time; `reader.read` returns
            // -1 at end of stream.
            while ((ch = reader.read()) != -1) {
                buffer.append((char) ch);
            }
            fis.close();
            tmp = buffer.toString();
        } catch (IOException e) {
        }
        return tmp;
    }

    /** 写入文件-----------------------------------------------------------------*/
    public static void writeInternalFile(Context context, String fileName, byte[] buffer) {
        try {
            // `MODE_PRIVATE` replaces any existing content in the app's private files directory;
            // every failure is silently ignored.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * 把文本内容写入文件
     *
     * @param file    目标文件
     * @param content 写入的内容
     */
    public static void writeFileText(Context context, File file, String content) {
        BufferedOutputStream bos = null;
        try {
            // Truncates and rewrites the target file, encoding the text with the platform default
            // charset via `getBytes()`.
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(content.getBytes());
        } catch (Exception e) {
            // Errors are logged only; the caller gets no signal that the write failed.
            Logger.info(strings[34]);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    Logger.info(strings[34]);
                }
            }
        }
    }

    /**
     * 把SD卡里的文件读取为二进制bytes
     *
     * @param file SD卡里的文件
     */
    public static byte[] readFileBytesSmall(File file) {
        // Same contract as `readFileBytes`, null on a null file or `IOException`, but uses 1 KB
        // chunks and does not log the null-file case.
        byte[] content = null;
        try {
            if (file == null) {
                return null;
            }
            FileInputStream is = new FileInputStream(file);
            ByteArrayOutputStream baso = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                baso.write(buff, 0, len);
            }
            is.close();
            baso.close();
            content = baso.toByteArray();
        } catch (IOException e) {
            Logger.info(strings[28]);
        }
        return content;
    }

    /**
     * 求摘要的十六进制字符串
     *
     * @param str 需要计算的字符串
     */
    public static final String hexDigest(String str) {
        try {
            StringBuffer sb = new StringBuffer();
            byte[] bytes = str.getBytes();
            // The digest algorithm is named by a table entry; an unknown algorithm name or a null
            // `str` throws, and the method then returns null.
            MessageDigest messageDigest = MessageDigest.getInstance(strings[30]);
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            int len = bytes.length;

            for (int i = 0, bt; i < len; i++) {
                bt = bytes[i];
                // Java bytes are signed, so negative values are shifted into 0..255 before hex
                // conversion; for example -86 becomes 170, which prints as "aa".
                if (bt < 0)
                {
                    bt += 256;
                }

                if (bt < 16) {
                    sb.append("");
                }

                sb.append(Integer.toHexString(bt));
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception from building or checking the path, for example a null name, is reported as
     * false.
     */
    public static boolean fileExists(String fileName) {
        try {
            return new File(fileName).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes only regular files; directories and missing paths are left alone, and any failure is
     * ignored.
     */
    public static void deleteFile(String fileName) {
        try {
            File f = new File(fileName);
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a one-character string is altered here, by XOR with '|' (124); longer strings pass
     * through unchanged to `decodeStrings`.
     */
    private static char[] toXorChars(String string) {
        final char key = '|';
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= key;
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 (22, 90, 20, 119, then 124).
     * Index 7, for instance, uses 7 % 5 = 2, giving key 20. The result is interned so identical
     * entries share one instance.
     */
    private static String decodeStrings(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}

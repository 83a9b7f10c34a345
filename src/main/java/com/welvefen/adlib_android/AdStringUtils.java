/*
 * Static helpers for random strings, hex conversion, line-break removal, date stamps, file reading
 * and writing, zip packing and unpacking, and storage paths. Every constant is built at class load
 * by passing a literal through encodeChars and then decodeString. The strings array supplies the
 * log tag, log prefixes, date patterns, an error message and a storage state that the methods
 * read. zipPath turns a folder or single path into a list of files for zipFiles, which returns the
 * archive path or an empty string.
 */
package com.welvefen.adlib_android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 常用的小工具类,二次包装方便使用
 * Assistant functions
 */
public class AdStringUtils {
    /**
     * Index 0 is the log tag, 1 and 5 are log message prefixes, 2 and 4 are date patterns, 3 is
     * the odd-length hex message and 6 is the storage state compared in getExternalStoragePath.
     */
    private static final String strings[] = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    /**
     * Alphabet from which randomString picks each character by a random index.
     */
    private static final String randomChars = decodeString(encodeChars(""));

    /**
     * Public constants built the same XOR way at class load, for use outside this class.
     */
    public static final String textAlpha=decodeString(encodeChars(""));

    public static final String textBravo=decodeString(encodeChars(""));

    public static final String textCharlie=decodeString(encodeChars(""));

    public static final String textDelta=decodeString(encodeChars(""));

    public static final String textEcho=decodeString(encodeChars(""));

    public static final String textFoxtrot=decodeString(encodeChars(""));

    public static final String textGolf=decodeString(encodeChars(""));

    public static final String textHotel=decodeString(encodeChars(""));

    public static final String textIndia=decodeString(encodeChars(""));

    public static final String textJuliett=decodeString(encodeChars(""));

    public static final String textLima=decodeString(encodeChars(""));

    public static String lastSegment(String path){
        // With no slash lastIndexOf gives -1, so the whole path comes back; "a/b.txt" gives
        // "b.txt".
        return path.substring(path.lastIndexOf("/")+1);
    }

    public static void writeFile(String content,String path){
        FileOutputStream fOut = null;  
        try {  
        	fOut = new FileOutputStream(path); 
        	// Writes the text in the platform default charset and replaces any existing file; an
        	// IOException is only printed, not passed to the caller.
        	fOut.write(content.getBytes());
        	fOut.close();
        } catch (IOException e) {  
        	e.printStackTrace();
        }
    }

    public static String randomString(int length) {
        // The seed is the current millisecond, so two calls in the same millisecond with the same
        // length return the same string.
        Random rd = new Random(System.currentTimeMillis());
        StringBuffer numStrBuff = new StringBuffer();
        try {
            for (int i = 0; i < length; i++) {
                int randomN = rd.nextInt(randomChars.length());
                numStrBuff.append(randomChars.charAt(randomN));
            }
        } catch (IllegalArgumentException illE) {
            throw illE;
        }
        return numStrBuff.toString();
    }

    public static String randomUuid(int length) {
        String uuidtmp = UUID.randomUUID().toString();
        Log.i(strings[0], strings[1] + uuidtmp.length());
        try {
            // Each UUID string is 36 characters with hyphens; length 50 joins two (72 characters)
            // and keeps the first 50.
            while (uuidtmp.length() < length)
                uuidtmp = uuidtmp.concat(UUID.randomUUID().toString());
        } catch (IllegalArgumentException illE) {
            throw illE;
        }
        return uuidtmp.substring(0, length);
    }

    public static String removeLineBreaks(String origText) {
        int curIndex = 0;
        String targetText = "";
        // Copies the text between line feeds and drops only the "\n" characters; "a\r\nb" becomes
        // "a\rb".
        int nextIndex = origText.indexOf("\n", curIndex);
        while (nextIndex != -1) {
            targetText = targetText.concat(origText.substring(curIndex, nextIndex));
            curIndex = nextIndex + 1;
            nextIndex = origText.indexOf("\n", curIndex);
        }
        // Appends the tail after the last line feed, or the whole text when there is none.
        targetText = targetText.concat(origText.substring(curIndex, origText.length()));
        return targetText;
    }

    public static String toHex(byte[] in) {
        String hexString = "";
        String x = "";
        try {
            for (int i = 0; i < in.length; i++) {
                // Masking with 0xff maps a negative byte to 0-255, so -1 gives "ff", not
                // "ffffffff"; a single digit gets a leading zero so each byte takes two
                // characters.
                x = Integer.toHexString(0xff & in[i]);
                if (1 == x.length())
                    hexString += ("0" + x);
                else
                    hexString += x;
            }
        } catch (IllegalArgumentException illE) {
            throw illE;
        }
        // {10, -1} gives "0AFF".
        return hexString.toUpperCase();
    }

    public static byte[] fromHex(byte[] in) {
        byte[] result = null;
        int bytlen = 0;
        try {
            bytlen = in.length / 2;
            // The input holds ASCII hex digits, two per output byte, so an odd count cannot be
            // converted.
            if (in.length % 2 != 0)
                throw new IllegalArgumentException(strings[3]);
            result = new byte[bytlen];
            String hexStr = "";
            for (int i = 0; i < in.length; i = i + 2) {
                hexStr = new String(in, i, 2);
                // A non-hex pair such as "0G" makes parseInt throw NumberFormatException, an
                // IllegalArgumentException; "FF" parses as 255 and the cast stores -1.
                result[i / 2] = (byte) Integer.parseInt(hexStr, 16);
            }
        } catch (IllegalArgumentException illE) {
            throw illE;
        }
        return result;
    }
    
    public static String getTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat(strings[4]);
        return format.format(new Date());
    }
    
    public static String getDateString() {
        SimpleDateFormat format = new SimpleDateFormat(strings[2]);
        return format.format(new Date());
    }

    /**
     * 压缩文件
     */
	private static String zipFiles(String[] files,String zipPath) {
	    int len = 0;
	    byte[] buffer = new byte[1024];
        File originalFile = null;
        // Any old archive is deleted first, so the result holds only the files named in this call.
        File zipfile = new File(zipPath);
        //删除原来的zip文件
        if (zipfile.exists())
             zipfile.delete();
        try {
             ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
             for (int i = 0; i < files.length; i++) {
                  originalFile = new File(files[i]);
                  // Paths that do not exist are skipped without error.
                  if (originalFile.exists() == false) {
                       continue;
                  }
                  FileInputStream fi = new FileInputStream(files[i]);
                  // Entries are named by the last path segment only, so folder structure is not
                  // stored.
                  zipOut.putNextEntry(new ZipEntry(lastSegment(files[i])));
                  while ((len = fi.read(buffer)) > 0){
                       zipOut.write(buffer, 0, len);
                  }
                  zipOut.closeEntry();
                  fi.close();
             }
             zipOut.close();
        }
        catch (IOException e) {
             Log.i(strings[0],e.toString());
             // An empty result tells the caller the archive was not completed.
             zipPath = "";
        }
        return zipPath;
   }

	private static String zipPath(String targetPath,String zipPath) {
        File targetfile = new File(targetPath);
        // A folder is expanded to the absolute paths of its direct children; any other path is
        // zipped on its own.
        if (targetfile.isDirectory()) {
             File[] files = targetfile.listFiles();
             String[] filePathName = new String[files.length];
             for (int i = 0; i < files.length; i++) {
                  filePathName[i] = files[i].getAbsolutePath();
             }
             return zipFiles(filePathName, zipPath);
        }
        else {
             return zipFiles(new String[]{targetPath} , zipPath);
        }
   }

	/** 
     * 解压zip文件 
     * @param zipFile 
     *        待解压的zip文件 
     * @param folder 
     *        要解压到的目标文件夹 
     */ 
    public static Vector unzipFile(String zipFile,String folder) { 
    	Log.i(strings[0],zipFile);
    	Log.i(strings[0],folder);
    	Vector vector=null;
    	 File f=new File(zipFile);
		// Returns null when the archive does not exist or an IOException occurs; otherwise the
		// names of the files written, in archive order.
		if(f.exists()){
			try {
				vector=new Vector();
        		 BufferedInputStream bufin=new BufferedInputStream(new FileInputStream(zipFile));
        	     ZipInputStream zin = new ZipInputStream(bufin);
       		     File unzipFile=new File(folder);
       		  // Creates the target folder and any missing parents before extraction.
       		  if(!unzipFile.exists()){
       			  unzipFile.mkdirs();
       		  }
        	     ZipEntry entry;
        	  while ((entry = zin.getNextEntry()) != null) {
            File zipEntryFile = new File(folder, entry.getName()); 
            String path=entry.getName();
            String basePath = unzipFile.getCanonicalPath() + File.separator;
            // Skips entries whose canonical path is not under the target folder, such as names
            // starting with "../"; the trailing separator also makes a name that resolves to the
            // folder itself fail.
            if (!zipEntryFile.getCanonicalPath().startsWith(basePath)) {
                continue;
            }
            if (entry.isDirectory()) {
                // Directory entries are created but not added to the returned list.
                zipEntryFile.mkdirs();
                continue;
            }
            // Parent folders are made here because an archive may list a file before, or without,
            // its directory entry.
            zipEntryFile.getParentFile().mkdirs();
                  FileOutputStream fos= new FileOutputStream(zipEntryFile);
                  byte[] buff=new byte[512];
                  int len=0;
                  while(true){
               	    // read returns -1 at the end of the current entry, not of the whole archive.
               	    len=zin.read(buff);
               	    if(len != -1){
               	    	fos.write(buff, 0, len);
               	    }else {
							break;
						}
               	} 
                    fos.close();
                    vector.add(path);
        } 
                zin.close(); 
        	     
        	     return vector;
			} catch (IOException e) {
				Log.i(strings[0],e.toString());
				return null;
			}
        	 
         }else{
        	 return null;
         }
    } 
	
	/**
	 * 获取存储卡路径
	 */
	public static String getExternalStoragePath() {
		String placeOfStore = "";
		String state = android.os.Environment.getExternalStorageState()
				.toLowerCase();
		// The state is lowercased before the comparison; in any other state an empty string is
		// returned.
		if (state.equals(strings[6])) {
			// 首先取到默认的目录
			placeOfStore = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (!placeOfStore.endsWith(""))
				placeOfStore += ("");
			Log.i(strings[0], strings[5] + placeOfStore);
		}
		return placeOfStore;
	}

	/**
	 * 创建文件夹
	 */
	public static void makeDir(String path){
		File f = new File(path);
		try {
			// mkdir makes only the last level, so a missing parent leaves the folder uncreated
			// without an exception.
			if (!f.exists())
				f.mkdir();
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

    public static String readFileText(String fileName) throws IOException {
		FileInputStream fstream = new FileInputStream(fileName);
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;
		String result="";
		//Read File Line By Line
		while ((strLine = br.readLine()) != null)   {
			// readLine strips line terminators, so lines are joined with no separator.
			result=result+strLine;
		}
		//Close the input stream
		in.close();
		return result;
    }

	public static byte[] readFileBytes(String fileName) throws IOException {
        FileInputStream fis=new FileInputStream(fileName);
        // Sizes the array from available() and fills it with one read call.
        byte data[]=new byte[fis.available()];
        fis.read(data);
        fis.close();
        return data;
    }

    public static String getBlank(String blank) {
        // Ignores its argument and always returns an empty string.
        return "";
    }

    private static char[] encodeChars(String constStr)
    {
        char[] result = constStr.toCharArray();
        // Only a one-character literal is changed, XORed with 0x0e; other lengths pass through as
        // they are.
        if (result.length == 1)
            result[0] ^= 0x000e;
        return result;
    }
    
    private static String decodeString(char[] strChar)
    {
        int index, key;
        index = 0;
        while (index < strChar.length)
        {
            // Keys repeat every five characters: 0x39, 0x58, 0x0a, 0x23, 0x0e; index 7 gives 7 % 5
            // = 2, key 0x0a.
            switch (index % 5)
            {
            case 0:
                key = 0x0039;
                break;
            case 1:
                key = 0x0058;
                break;
            case 2:
                key = 0x000a;
                break;
            case 3:
                key = 0x0023;
                break;
            default:
                key = 0x000e;
                break;
            }
            // XORs in place, changing the array it was given; encodeChars always passes a fresh
            // array from toCharArray.
            strChar[index] ^= key;
            index++;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return (new String(strChar)).intern();
    }

    /**
     * Static initializers run in text order; decodeString reads no fields, so building these after
     * the methods works the same.
     */
    public static final String labels[]=new String[]{
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
};
}

/*
 * Holds the library's shared constants: ad type codes, state and result codes, size limits,
 * timeouts, and string values decoded when the class is initialized. Each string passes through
 * xorChars and then xorDecode, and the result is interned, so equal strings share one instance.
 * Java runs static initializers in textual order, but xorDecode is a method, so the field
 * initializers at the top can call it before the static block runs. Other classes in the package
 * read these fields directly and never change them.
 */
package com.welvefen.adlib_android;

public class AdConstants
{

    public static final String httpMethod;
    public static final String scheme;
    public static final String hostUrl;
    public static final String encodingName;
    public static final String hostName;
    public static final String imageUrlPrefix;
    protected static final String secretSeed;
    public static final String adPath;
    public static final String prefName;
    public static final String sdkVersion;
    public static final String browserAgent;
    public static final String requestPath;
    public static final String prefKey;
    public static final String baseUrl;
    public static final String userAgentHeader;
    public static final String userAgent;
    public static final String refererHeader;
    public static final String charsetName;
    public static final String clickUrl;
    public static final String cacheDir;
    public static final String errorMessage;
    protected static final byte emptyBytes[] = new byte[0];
    protected static final byte emptyKeyBytes[] = new byte[0];
    public static final String queryParam;
    /**
     * The TYPE_ codes are split into two groups, here and further down, and together cover 0
     * through 8 without gaps, so a new type should take 9 or above to avoid clashing.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    /**
     * State codes start at 1, so 0 is not a valid state; RESULT_OK (0) and RESULT_FAILED (-1) are
     * a separate numbering and should not be compared with them.
     */
    protected static final int STATE_IDLE = 1;
    protected static final int STATE_BUSY = 2;
    protected static final int STATE_DONE = 3;
    protected static final String localeTag;
    protected static final int RESULT_OK = 0;
    protected static final int RESULT_FAILED = -1;
    protected static final int maxItems = 10;
    protected static final int bufferSize = 8000;
    protected static final int socketBufferSize = 2000;
    protected static final String packageName;
    /**
     * defaultTimeout, connectTimeout and readTimeout are each 10000 but are independent fields, so
     * changing one leaves the others as they are.
     */
    public static final int defaultTimeout = 10000;
    protected static final int maxRetry = 40;
    protected static final int maxConnections = 120;
    public static final String logTag;
    public static final String emptyTextA = xorDecode(xorChars(""));
    public static final String emptyTextB = xorDecode(xorChars(""));
    public static final String cookieName;
    public static final String contentType;
    public static final String trackingUrl;
    public static final String acceptHeader;
    public static final int TYPE_HTML = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_BANNER = 5;
    public static final int TYPE_INTERSTITIAL = 6;
    public static final int TYPE_NATIVE = 7;
    public static final int TYPE_UNKNOWN = 8;
    /**
     * 0x36ee80 is 3,600,000 and is a long, while refreshInterval below is an int holding 0x1b7740,
     * which is 1,800,000: exactly half of cacheDuration.
     */
    public static final long cacheDuration = 0x36ee80L;
    public static final int refreshInterval = 0x1b7740;
    public static final String adServerUrl;
    public static final int connectTimeout = 10000;
    public static final int readTimeout = 10000;
    

    /**
     * Each blank static final is assigned exactly once here. deviceIdKey is declared after this
     * block, but Java allows a simple-name assignment to it here.
     */
    static
    {
       
        httpMethod = xorDecode(xorChars(""));
        scheme = xorDecode(xorChars(""));
        hostUrl = xorDecode(xorChars(""));
        encodingName = xorDecode(xorChars(""));
        hostName = xorDecode(xorChars(""));
        imageUrlPrefix = xorDecode(xorChars(""));
        secretSeed = xorDecode(xorChars(""));
        adPath = xorDecode(xorChars(""));
        prefName = xorDecode(xorChars(""));
        sdkVersion = xorDecode(xorChars(""));
        browserAgent = xorDecode(xorChars(""));
        requestPath = xorDecode(xorChars(""));
        prefKey = xorDecode(xorChars(""));
        baseUrl = xorDecode(xorChars(""));
        userAgentHeader = xorDecode(xorChars(""));
        userAgent = xorDecode(xorChars(""));
        refererHeader = xorDecode(xorChars(""));
        charsetName = xorDecode(xorChars(""));
        clickUrl = xorDecode(xorChars(""));
        cacheDir = xorDecode(xorChars(""));
        errorMessage = xorDecode(xorChars(""));
        packageName = xorDecode(xorChars(""));
        cookieName = xorDecode(xorChars(""));
        contentType = xorDecode(xorChars(""));
        logTag = xorDecode(xorChars(""));
        trackingUrl = xorDecode(xorChars(""));
        deviceIdKey = xorDecode(xorChars(""));
        localeTag = xorDecode(xorChars(""));
        acceptHeader = xorDecode(xorChars(""));
        adServerUrl = xorDecode(xorChars(""));
        queryParam = xorDecode(xorChars(""));
    }

    public static final String deviceIdKey;

    // Single-character strings get an extra XOR before the rolling key is applied.
    private static char[] xorChars(String s)
    {
        // toCharArray returns a fresh array, so xorDecode can overwrite it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // xorDecode then XORs position 0 with 14, so a one-character string is XORed overall
            // with 0x4a ^ 0x0e = 0x44.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the rolling five-byte XOR applied to the string constants.
    private static String xorDecode(char[] chars)
    {
        // The key cycles on i % 5: positions 0 to 4 use 14, 123, 89, 57 and 74, and position 5
        // starts again at 14. An empty array skips the loop and yields an empty string.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 74;
                    break;
            }
            // XOR is its own inverse, so running the same key sequence twice restores the input.
            // The cast keeps the low 16 bits as a char.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

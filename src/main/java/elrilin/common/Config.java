/*
 * Shared constants: storage keys, a request code, and the external-storage permissions asked for
 * together.
 */
package elrilin.common;

import android.Manifest;

public class Config {
    public static final String DOWN_KEY = "downUrl";
    public static final String DOWN_ID_KEY = "downId";
    public static final String VERSION_KEY = "version";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write permissions are listed together so one request covers both.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}

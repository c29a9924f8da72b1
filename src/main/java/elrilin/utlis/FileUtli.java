/*
 * Static file helpers: finding the external storage root, getting a path's parent folder, and
 * deleting recursively.
 */
package elrilin.utlis;

import android.os.Environment;

import java.io.File;

public class FileUtli {
    /**
     * <获取SD卡根目录>
     * @return String SD卡根目
     */

    public static String getSDPath()
    {
        // Returns "" instead of a path when external storage is not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(

                android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在

        String sdDir = "";
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory().toString();//获取根目录

        }
        return sdDir;
    }

    /**
     * 取目录名
     *
     * @param filePath
     * @return
     */
    public static String getFolderName(String filePath) {
        if (filePath == null || filePath.trim().equals("")) {
            return "";
        }
        String folder = "";
        // For "/a/b/c.txt" the last separator is at index 4, so the result is "/a/b". A bare name
        // like "c.txt" gives "".
        int filePosi = filePath.lastIndexOf(File.separator);
        if (filePosi == -1)
            return "";

        // A path with only a leading separator, such as "/c.txt", gives "".
        folder = filePath.substring(0, filePosi);
        return folder;
    }

    public static void deleteAllFiles(File file) {
        if (file == null) {
        } else if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null if the directory cannot be listed; then the directory is
            // deleted directly.
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    // Children are removed depth-first because File.delete cannot remove a
                    // directory that is not empty.
                    deleteAllFiles(f);
                }
                // Return values of delete are ignored, so a failed deletion is not reported.
                file.delete();
            }

        }
    }


}

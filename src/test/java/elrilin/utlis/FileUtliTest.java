/*
 * Checks FileUtli under Robolectric. getSDPath follows the shadowed external storage state.
 * getFolderName returns everything before the last separator, or an empty string. deleteAllFiles
 * removes a nested tree together with its root.
 */
package elrilin.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtliTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void getSDPathIsTheRootOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), FileUtli.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When storage is not mounted, the result is an empty string rather than null.
        assertEquals("", FileUtli.getSDPath());
    }

    @Test
    public void getFolderNameCutsAtTheLastSeparator() {
        assertEquals("/a/b", FileUtli.getFolderName("/a/b/c.txt"));
        // Null, blank, and paths without a separator all yield an empty string.
        assertEquals("", FileUtli.getFolderName(null));
        assertEquals("", FileUtli.getFolderName("  "));
        assertEquals("", FileUtli.getFolderName("c.txt"));
    }

    @Test
    public void deleteAllFilesDeletesTheWholeTree() throws Exception {
        File root = temp.newFolder("root");
        File file = new File(root, "a/b/c.txt");
        File other = new File(root, "a/d.txt");
        File empty = new File(root, "e");
        // Builds a nested file, a sibling file and an empty directory; && stops at the first step
        // that fails, which fails the assertion.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile() && other.createNewFile() && empty.mkdir());

        // Passing the root itself means the root must be gone too, not only its contents.
        FileUtli.deleteAllFiles(root);
        assertFalse(file.exists());
        assertFalse(other.exists());
        assertFalse(empty.exists());
        assertFalse(root.exists());
        // A null directory must return quietly without throwing.
        FileUtli.deleteAllFiles(null);
    }
}

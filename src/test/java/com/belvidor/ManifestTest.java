/*
 * Reads the main AndroidManifest.xml as plain text and checks that it both declares and requests
 * the JPush message permission and requests every storage permission listed in
 * Config.PERMISSIONS_STORAGE.
 */
package com.belvidor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ManifestTest {

    @Test
    public void manifestDeclaresAndRequestsThePermissionsTheCodeNames() throws Exception {
        // The path is relative, so the test must run from the module root.
        String manifest = Files.readString(Paths.get("src/main/AndroidManifest.xml"));
        // Matching is on exact text, so reordered attributes or other quoting would fail it.
        assertTrue(manifest.contains("<permission android:name=\"" + Manifest.permission.JPUSH_MESSAGE + "\""));
        assertTrue(manifest.contains("<uses-permission android:name=\"" + Manifest.permission.JPUSH_MESSAGE + "\""));
        for (String permission : elrilin.common.Config.PERMISSIONS_STORAGE) {
            assertTrue(permission, manifest.contains("<uses-permission android:name=\"" + permission + "\""));
        }
    }
}

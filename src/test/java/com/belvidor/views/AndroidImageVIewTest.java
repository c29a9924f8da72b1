/*
 * Drives the RCAndroidImageVIew view manager through ImageViewExample, setting props the way React
 * Native would and checking the resulting Fresco hierarchy. Before each test, a loopback HTTP
 * server starts on a free port. It serves a 4x4 blue PNG at every path except /missing.png, which
 * gets a 404, so network sources load without outside access. Tests wait with await until layer
 * state settles; layer 2 is the actual image and layer 5 the failure image.
 */
package com.belvidor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidImageVIewTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh view, activity and
     * hierarchy.
     */
    final ImageViewExample rn = new ImageViewExample();
    final GenericDraweeHierarchy hierarchy = rn.view.getHierarchy();
    /**
     * Drawable sources are passed as the decimal resource id in a string.
     */
    final String drawable = String.valueOf(android.R.drawable.ic_delete);
    /**
     * The encoded PNG is reused both for server responses and for the temp file in the holder
     * test.
     */
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    HttpServer server;
    String url;

    /** Serves a small blue PNG at every path but /missing.png, on loopback only. */
    @Before
    public void serve() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/missing.png")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    Object listener(DraweeController controller) throws Exception {
        // getControllerListener is not public, so reflection reads it; tests use it to tell
        // whether the view attached its own listener.
        Method method = AbstractDraweeController.class.getDeclaredMethod("getControllerListener");
        method.setAccessible(true);
        return method.invoke(controller);
    }

    @Test
    public void sourceShowsUrlsAndDrawablesAndIgnoresEmpty() throws Exception {
        rn.setProps("source", url + "a.png");
        assertTrue(rn.await(() -> rn.layerOn(2)));
        DraweeController plain = rn.view.getController();
        // A plain PNG source leaves Fresco's no-op listener, meaning no extra listener was
        // attached.
        assertSame(BaseControllerListener.getNoOpListener(), listener(plain));

        // Empty and null sources must leave the previous controller and the shown image untouched.
        rn.setProps("source", "");
        rn.setProps("source", null);
        assertSame(plain, rn.view.getController());
        assertTrue(rn.layerOn(2));

        // A .gif URL, even with a query string, gets a listener other than the no-op one.
        rn.setProps("source", url + "a.gif?v=1");
        assertNotSame(BaseControllerListener.getNoOpListener(), listener(rn.view.getController()));
        assertTrue(rn.await(() -> rn.layerOn(2)));

        rn.setProps("source", drawable);
        // Drawables from separate lookups are distinct objects, so they are compared by their
        // shared constant state.
        assertSame(rn.activity.getDrawable(android.R.drawable.ic_delete).getConstantState(),
                rn.view.getDrawable().getConstantState());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void borderRadiusRoundsInPixelsAndSquaresNegatives() {
        rn.setProps("borderRadius", 8);
        for (float radius : hierarchy.getRoundingParams().getCornersRadii()) assertEquals(16f, radius, 0f);

        // A negative radius ends up as 0 on every corner.
        rn.setProps("borderRadius", -3);
        for (float radius : hierarchy.getRoundingParams().getCornersRadii()) assertEquals(0f, radius, 0f);
    }

    @Test
    public void holderImageComesFromUrlOrDrawable() throws Exception {
        rn.setProps("holderImage", url + "holder.png");
        assertTrue(rn.await(hierarchy::hasPlaceholderImage));

        File file = File.createTempFile("holder", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), png.toByteArray());
        ImageViewExample fromFile = new ImageViewExample();
        fromFile.setProps("holderImage", "file://" + file.getPath());
        assertTrue(fromFile.await(fromFile.view.getHierarchy()::hasPlaceholderImage));
        // Lists this process's open file descriptors through Linux /proc to check that the
        // placeholder file was closed after it loaded.
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), open.getCanonicalPath());
        }

        ImageViewExample local = new ImageViewExample();
        // A drawable holder image is set at once, so no await is needed.
        local.setProps("holderImage", drawable);
        assertTrue(local.view.getHierarchy().hasPlaceholderImage());
    }

    @Test
    public void failureImageFromUrlShowsWhenSourceFails() throws Exception {
        rn.setProps("failureImage", url + "failure.png");
        // The failure image is loaded into layer 5 ahead of time but stays off until the source
        // fails.
        assertTrue(rn.await(() -> rn.layers().getDrawable(5) instanceof BitmapDrawable));
        assertFalse(rn.layerOn(5));
        // The server answers this path with 404, which turns layer 5 on and keeps layer 2 off.
        rn.setProps("source", url + "missing.png");
        assertTrue(rn.await(() -> rn.layerOn(5)));
        assertFalse(rn.layerOn(2));
    }

    @Test
    public void resizeModeMapsToScaleTypes() {
        rn.setProps("resizeMode", "cover");
        assertEquals(ScalingUtils.ScaleType.CENTER_CROP, hierarchy.getActualImageScaleType());
        // A null resizeMode falls back to FIT_XY.
        rn.setProps("resizeMode", null);
        assertEquals(ScalingUtils.ScaleType.FIT_XY, hierarchy.getActualImageScaleType());
        // Setting cover and then fill shows that fill replaces an earlier scale type instead of
        // being ignored.
        rn.setProps("resizeMode", "cover");
        rn.setProps("resizeMode", "fill");
        assertEquals(ScalingUtils.ScaleType.FIT_XY, hierarchy.getActualImageScaleType());
    }
}

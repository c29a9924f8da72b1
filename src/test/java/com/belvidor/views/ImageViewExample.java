/*
 * Plays React Native's part under Robolectric. Each instance initializes Fresco, sets up an
 * activity and a ThemedReactContext, takes the RCAndroidImageVIew manager from
 * AndroidImageVIewPackage, and shows one view created by that manager. setProps sends props
 * through ViewManagerPropertyUpdater as the bridge would. await pumps the main looper while image
 * loads finish, and layers exposes Fresco's fade layers. The run test applies props taken from a
 * system property, renders the view to a PNG and prints a summary of the hierarchy.
 */
package com.belvidor.views;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The start of RCAndroidImageVIew: React Native's JavaScript host can't run here, so this does
 * React Native's part under Robolectric (its Fresco module, its UIManager, its @ReactProp dispatch).
 * mvn test -Dtest=ImageViewExample -Dprops='{"source":"file:///tmp/a.png"}' -Dout=view.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewExample {
    /**
     * The activity is fully set up so that the view attached below gets a window and a layout.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ViewManager manager;
    final SimpleDraweeView view;

    public ImageViewExample() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs once per instance because tests build several; the config selects Fresco's
        // Java-heap memory chunks and its Java transcoder instead of native ones.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build(), null, false);
        // React's dp-to-pixel conversion reads DisplayMetricsHolder, so it must be set before a
        // prop such as borderRadius is applied.
        DisplayMetricsHolder.initDisplayMetrics(app);
        ThemedReactContext context = new ThemedReactContext(new ReactApplicationContext(app), activity);
        for (ViewManager m : new AndroidImageVIewPackage().createViewManagers(context.getReactApplicationContext())) {
            // If no manager has this name, manager stays null and createView below throws a
            // NullPointerException.
            if (m.getName().equals("RCAndroidImageVIew")) manager = m;
        }
        // The cast assumes the manager creates a SimpleDraweeView; 1 is the view's tag.
        view = (SimpleDraweeView) manager.createView(1, context, null, null, null);
        activity.setContentView(view);
    }

    /** Sets props as React Native does, for example setProps("source", url, "borderRadius", 8). */
    void setProps(Object... keysAndValues) {
        // JavaOnlyMap.of reads alternating keys and values; updateProps then calls the manager's
        // @ReactProp setter for each key given, including keys whose value is null.
        ViewManagerPropertyUpdater.updateProps(manager, view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    /** Lets the main looper and the loads run until done holds, for at most five seconds. */
    boolean await(BooleanSupplier done) throws InterruptedException {
        // Each round gives 20 ms of looper time to run posted callbacks and 20 ms of real sleep
        // for Fresco's background threads; 250 × 20 ms is the five-second cap.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more, so one met during the last round still returns true.
        return done.getAsBoolean();
    }

    /** The hierarchy's layers: 1 is the placeholder, 2 the actual image, 5 the failure image. */
    FadeDrawable layers() {
        // The casts assume the top-level drawable is a ForwardingDrawable that wraps the
        // FadeDrawable.
        return (FadeDrawable) ((ForwardingDrawable) view.getHierarchy().getTopLevelDrawable()).getDrawable();
    }

    boolean layerOn(int layer) {
        return layers().isLayerOn(layer);
    }

    @Test
    public void run() throws Exception {
        // With no props property set, the empty object means no props are applied.
        JSONObject props = new JSONObject(System.getProperty("props", "{}"));
        JSONArray names = props.names();
        // names() returns null for an empty object, which yields an empty array here.
        Object[] keysAndValues = new Object[names == null ? 0 : 2 * names.length()];
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String name = names.getString(i / 2);
            keysAndValues[i] = name;
            // JSON null becomes Java null so that a prop can be cleared.
            keysAndValues[i + 1] = props.isNull(name) ? null : props.get(name);
        }
        setProps(keysAndValues);
        // The result is ignored, so rendering goes ahead even after the five-second timeout.
        await(() -> layerOn(2) || layerOn(5));
        // The size comes from the view's layout; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The first draw starts the fade. Idling one second lets it finish, so the second draw
        // captures the settled image.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.draw(new Canvas(bitmap));
        // Without an out property, the file is written as view.png in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("out", "view.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        RoundingParams rounding = hierarchy.getRoundingParams();
        System.out.println("image shown: " + layerOn(2) + ", failure image shown: " + layerOn(5)
                + ", placeholder set: " + hierarchy.hasPlaceholderImage()
                + ", scale type: " + hierarchy.getActualImageScaleType()
                + ", corner radii: " + (rounding == null ? "none" : Arrays.toString(rounding.getCornersRadii())));
    }
}

/*
 * Robolectric tests of the Uri loaders as Glide sees them. The first test goes through Glide's
 * real registry, so it covers the loader order the app module sets up, checks each first loader's
 * cache key and data class, and finishes a real load into an ImageView; the second calls handles
 * directly to pin down which schemes each loader accepts.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import mellelin.thropical.tool.Device;
import mellelin.thropical.tool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriLoadersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets Glide's singleton so the next test builds a fresh registry and the module
        // registers again.
        Glide.tearDown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appModuleRegistersTheLoadersThatGlideLoadsThrough() throws Exception {
        // Copies a packaged image to a real file so the file Uri points at bytes that can be
        // decoded.
        File png = new File(app.getCacheDir(), "icon.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.icon128)) {
            Files.copy(in, png.toPath());
        }
        Uri file = Uri.fromFile(png);
        List<ModelLoader<Uri, ?>> loaders = Glide.get(app).getRegistry().getModelLoaders(file);
        ModelLoader.LoadData<?> local = loaders.get(0).buildLoadData(file, 10, 20, new Options());
        assertTrue(loaders.get(0) instanceof LocalUriLoader);
        assertEquals(new ObjectKey(file), local.sourceKey);
        assertEquals(InputStream.class, local.fetcher.getDataClass());

        ImageView view = new ImageView(app);
        // Gives the view a 48 by 48 size, because Glide waits for a target size before it starts
        // loading.
        view.layout(0, 0, 48, 48);
        Glide.with(app).load(file).into(view);
        // The load finishes on Glide's background threads, so the test polls until the decoded
        // bitmap reaches the view.
        Device.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);

        Uri http = Uri.parse("https://example.com/a%20b.png?x=1");
        ModelLoader<Uri, ?> first = Glide.get(app).getRegistry().getModelLoaders(http).get(0);
        assertTrue(first instanceof HttpUriLoader);
        // The key is the Uri's string form, still percent-encoded as parsed.
        assertEquals(new GlideUrl(http.toString()), first.buildLoadData(http, 10, 20, new Options()).sourceKey);
    }

    @Test
    public void eachLoaderHandlesOnlyItsSchemes() {
        // The wrapped loaders are null; the test relies on handles looking at the Uri alone.
        HttpUriLoader<InputStream> http = new HttpUriLoader<>(null);
        LocalUriLoader<InputStream> local = new LocalUriLoader<>(null);
        for (String uri : new String[]{"http://a/b", "https://a/b"}) {
            assertTrue(http.handles(Uri.parse(uri)));
            assertFalse(local.handles(Uri.parse(uri)));
        }
        for (String uri : new String[]{"file:///a", "android.resource://a/1", "content://a/b"}) {
            assertTrue(local.handles(Uri.parse(uri)));
            assertFalse(http.handles(Uri.parse(uri)));
        }
        // Scheme matching is case-sensitive, and a Uri with no scheme matches neither loader.
        assertFalse(http.handles(Uri.parse("HTTP://a/b")));
        assertFalse(http.handles(Uri.parse("a/b")));
        assertFalse(local.handles(Uri.parse("a/b")));
    }
}

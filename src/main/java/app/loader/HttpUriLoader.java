/*
 * Lets Glide load http and https Uri models. It turns each Uri into a GlideUrl and hands the load
 * to whatever loader the registry supplies for GlideUrl to the same data type. The factory looks
 * up that delegate once for each build.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
	
    /**
     * Exact scheme names. A Uri with no scheme returns null from getScheme, which is not in the
     * set, so such models are not handled.
     */
    private static final Set<String> schemes = Collections.unmodifiableSet(new HashSet<>(
        Arrays.asList("http", "https")));

    private final ModelLoader<GlideUrl, Data> loader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> loader) {
        this.loader = loader;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri model, int width, int height, Options options) {
        // Width, height and options pass through unchanged; only the model type changes.
        GlideUrl glideUrl = new GlideUrl(model.toString());
        return loader.buildLoadData(glideUrl, width, height, options);
    }

    @Override
    public boolean handles(Uri model) {
        return schemes.contains(model.getScheme());
    }

    public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}

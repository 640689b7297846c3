/*
 * Registers Glide loaders for Uri models: file descriptor loaders and a local InputStream loader
 * built on the app's ContentResolver, plus an HTTP InputStream loader. Glide calls
 * registerComponents while it builds its registry, and later lookups for a Uri try loaders in the
 * order this leaves.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Registers the Uri loaders with Glide. Declared in AndroidManifest.xml as meta-data with the
 * value "GlideModule", which Glide reads when it first starts.
 */
public class UriLoaderModule implements GlideModule {

    /**
     * Leaves the builder untouched, so Glide's default options apply.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // One resolver is shared by all three local factories. For an http or https Uri the HTTP
        // loader ends up first; for a file Uri the local InputStream loader comes first, as
        // UriLoadersTest checks.
        ContentResolver resolver = context.getContentResolver();
        // Each prepend goes before the last, so the InputStream loaders are tried first.
        registry.prepend(Uri.class, AssetFileDescriptor.class, new LocalUriLoader.AssetFileDescriptorFactory(resolver))
                .prepend(Uri.class, ParcelFileDescriptor.class, new LocalUriLoader.ParcelFileDescriptorFactory(resolver))
                .prepend(Uri.class, InputStream.class, new LocalUriLoader.InputStreamFactory(resolver))
                .prepend(Uri.class, InputStream.class, new HttpUriLoader.HttpUriLoaderFactory());
    }
}

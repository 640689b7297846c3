package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.d_2;

import key.ObjectKey;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads local Uris (file, android.resource, content) as whatever Data the supplied factory
 * fetches. The scheme check and cache key are shared by all three nested factories.
 */
public class LocalUriLoader<Data> implements ModelLoader<Uri, Data> {
   
	/**
	 * Exact match against Uri.getScheme(). A Uri without a scheme yields null, which is not in the
	 * set, so it is not handled.
	 */
	private static final Set<String> schemes = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE, ContentResolver.SCHEME_CONTENT)));

    private final DataFetcherFactory<Data> fetcherFactory;

    public LocalUriLoader(DataFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, com.bumptech.glide.load.i_2 options) {
        // The key wraps only the Uri. Width, height and options are not part of it.
        return new LoadData<>(new ObjectKey(uri), fetcherFactory.buildFetcher(uri));
    }

    @Override
    public boolean handles(Uri uri) {
        return schemes.contains(uri.getScheme());
    }

    public static final class AssetFileDescriptorFactory implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
        DataFetcherFactory<AssetFileDescriptor> {
          
        private final ContentResolver resolver;

        public AssetFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public d_2<AssetFileDescriptor> buildFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.a(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> buildLoader(MultiModelFactory multiFactory) {
            // The factory passes itself as the fetcher factory. multiFactory is not used.
            return new LocalUriLoader<>(this);
        }
    }

    public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
        DataFetcherFactory<ParcelFileDescriptor> {
           
        private final ContentResolver resolver;

        public ParcelFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public d_2<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.i_2(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> buildLoader(MultiModelFactory multiFactory) {
            return new LocalUriLoader<>(this);
        }
    }

    public static class InputStreamFactory implements ModelLoaderFactory<Uri, InputStream>,
        DataFetcherFactory<InputStream> {
        
		private final ContentResolver resolver;

        public InputStreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public d_2<InputStream> buildFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.n_2(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> buildLoader(MultiModelFactory multiFactory) {
            return new LocalUriLoader<InputStream>(this);
        }
    }

	/**
	 * Each nested factory picks the fetcher, and so the data type, for a Uri.
	 */
	public interface DataFetcherFactory<Data> {
        d_2<Data> buildFetcher(Uri uri);
    }
}

/*
 * Loads local Uri models with file, android.resource and content schemes for Glide through a
 * ContentResolver. Each nested factory is both the Glide ModelLoaderFactory and the
 * DataFetcherFactory the loader needs. Its build method passes the factory itself to a new
 * LocalUriLoader, which later calls back buildFetcher for every load. The three factories differ
 * only in the data type they produce (AssetFileDescriptor, ParcelFileDescriptor or InputStream)
 * and so in the fetcher class they create.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocalUriLoader<Data> implements ModelLoader<Uri, Data> {
   
	/**
	 * ContentResolver's scheme constants. A Uri without a scheme returns null from getScheme,
	 * which this set does not contain, so such models are rejected.
	 */
	private static final Set<String> schemes = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE, ContentResolver.SCHEME_CONTENT)));

    /**
     * Supplied by the factory that built this loader and called once per load to make a fresh
     * fetcher.
     */
    private final DataFetcherFactory<Data> fetcherFactory;

    public LocalUriLoader(DataFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // The Uri itself is the cache key, so equal Uris share cached results; width, height and
        // options play no part in choosing the source.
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
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            // Every fetcher this factory creates shares the resolver given at construction.
            return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // The multi factory is not consulted, because data comes from the resolver rather than
            // from another registered loader.
            return new LocalUriLoader<>(this);
        }

        /**
         * Nothing to release, since the factory holds only the resolver reference.
         */
        @Override
        public void teardown() {
        }
    }

    public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
        DataFetcherFactory<ParcelFileDescriptor> {
           
        private final ContentResolver resolver;

        public ParcelFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new LocalUriLoader<>(this);
        }

        @Override
        public void teardown() {
        }
    }

    public static class InputStreamFactory implements ModelLoaderFactory<Uri, InputStream>,
        DataFetcherFactory<InputStream> {
        
		private final ContentResolver resolver;

        public InputStreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new StreamLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new LocalUriLoader<InputStream>(this);
        }

        @Override
        public void teardown() {
        }
    }

	/**
	 * Lets one loader class serve several data types by leaving fetcher creation to the factory
	 * that built it.
	 */
	public interface DataFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }
}

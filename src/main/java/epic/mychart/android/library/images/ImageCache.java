package epic.mychart.android.library.images;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/** Helper object for caching images. */
public class ImageCache {
    /** Pre-calculated cache size in kilobytes, based on a size relative to the maximum heap size. */
    private static final int MAX_MEMORY =(int) (Runtime.getRuntime().maxMemory() / Constants.KILOBYTES_IN_BYTES);
    /**
     * sizeOf is overridden to count each entry in kilobytes, so this limit caps the memory used
     * by images. For example, a 256 MB heap gives MAX_MEMORY 262144 and CACHE_SIZE 32768.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;

    /**
     * The cache is static and shared by every organization in the process; the org prefix in each
     * key keeps entries apart.
     */
    private static LruCache<String, BitmapDrawable> sCache = new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            return bitmap == null ? 1 : bitmap.getByteCount() / Constants.KILOBYTES_IN_BYTES;
        }
    };

    public static BitmapDrawable getCachedImage(String cacheKey) {
        // LruCache.get throws on a null key, so callers must pass a non-null key.
        return sCache.get(cacheKey);
    }

    public static void putImage(String cacheKey, BitmapDrawable drawable) {
        // Keys that are null or whitespace are dropped silently. LruCache.put still throws if a
        // valid key comes with a null drawable.
        if(!StringUtils.isNullOrWhiteSpace(cacheKey)) {
            sCache.put(cacheKey, drawable);
        }
    }

    public static boolean hasImageCached(String cacheKey) {
        return sCache.get(cacheKey) != null;
    }

    /**
     * Returns a cache key which should be unique in the context of the current organization.
     * This would be for non-provider images such as logos or organization log-in image logos. For
     * provider images use the getProviderImageCacheKey method.
     *
     * @param baseInput The base of the key that will be used.
     * @return The cache key. This will be null if the input was null or empty.
     */
    public static String getImageCacheKey(String baseInput) {
        if(StringUtil.isNullOrEmpty(baseInput)) {
            return null;
        }

        // The fallback key has no org prefix, so keys built without a server can match across
        // organizations.
        if(Session.getServer() == null) {
            // No server available; fall back to the base input.
            return baseInput;
        }

        // For example, orgId "123" and base "logo" give "ORG|123|logo".
        String cacheKeyPrefix = getCacheKeyPrefix(Session.getServer().getOrgId());
        return cacheKeyPrefix + baseInput;
    }

    /**
     * Returns a cache key which should be unique in the context of the current organization and
     * by provider. This is for provider images.
     *
     * @param providerId The provider source id.
     * @param organization The provider's associated organization.
     * @return The cache key. This will be null if the providerId was null or empty, or if there is no server.
     */
    public static String getProviderImageCacheKey(String providerId, OrganizationInfo organization) {
        if (StringUtil.isNullOrEmpty(providerId)) {
            return null;
        }

        // Unlike getImageCacheKey, this has no unprefixed fallback. A null key makes the source
        // unloadable.
        if (Session.getServer() == null) {
            return null;
        }

        String organizationId = Session.getServer().getOrgId();

        // Use the current orgId as the base cache key prefix.
        String prefixOrganizationId = organizationId;

        // If the provider is external and the current orgId is set, use the provider's organization ID instead.
        if (organization != null && organization.isExternal() && !StringUtil.isNullOrEmpty(organizationId)) {
            prefixOrganizationId = organization.getOrganizationID();
        }

        String cacheKeyPrefix = getProviderCacheKeyPrefix(prefixOrganizationId);
        return cacheKeyPrefix + providerId;
    }

    ///Returns the cache key prefix. The orgId is appended to the base 'ORG|' identifier.
    private static String getCacheKeyPrefix(String orgId) {
        return "ORG|" + orgId + "|";
    }

    ///Returns the provider cache key prefix. The 'PROVIDER|' identifier is appended to the cache key prefix for the given orgId.
    private static String getProviderCacheKeyPrefix(String orgId) {
        return getCacheKeyPrefix(orgId) + "PROVIDER|";
    }
}

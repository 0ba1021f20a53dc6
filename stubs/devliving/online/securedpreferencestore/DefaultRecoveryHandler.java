// Stand-in for the securedpreferencestore library (no registry here serves it): the default recovery
// drops the unreadable values and the keys, so the store starts afresh.
package devliving.online.securedpreferencestore;

import android.content.SharedPreferences;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.List;

public class DefaultRecoveryHandler extends RecoveryHandler {
    @Override
    protected boolean recover(Exception e, KeyStore keyStore, List<String> keyAliases, SharedPreferences preferences) {
        try {
            for (String alias : keyAliases) {
                if (keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias);
                }
            }
        } catch (KeyStoreException ignored) {
            // The key is dropped with the store's own copy below.
        }
        return preferences.edit().clear().commit();
    }
}

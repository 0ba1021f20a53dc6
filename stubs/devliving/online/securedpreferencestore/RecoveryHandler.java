// Stand-in for the securedpreferencestore library (no registry here serves it): decides what happens when
// the stored values can no longer be decrypted with the store's key.
package devliving.online.securedpreferencestore;

import android.content.SharedPreferences;

import java.security.KeyStore;
import java.util.List;

public abstract class RecoveryHandler {
    /** True when the store may start again with a new key. */
    protected abstract boolean recover(Exception e, KeyStore keyStore, List<String> keyAliases, SharedPreferences preferences);
}

package crypto;

import android.content.Context;

/**
 * Hands out the bytes of a packed asset by name. The editor implements it, so canvas items get
 * their images through the editor's own decrypt call.
 */
public interface ResourceDecryptor {
    byte[] decryptResource(Context context, String name);
}

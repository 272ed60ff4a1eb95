package com.talbedor.lib.identification;

import android.content.Context;

import com.talbedor.lib.identification.utils.Defines;
import com.talbedor.lib.identification.utils.Funcs;

import java.io.IOException;
import java.util.UUID;

/**
 * SyvavoIdentification Library public interface.
 *
 * Gives the device a lasting identifier: a random UUID, made on the first init() and kept in a file
 * (see Funcs.getUuidPath), so the same device is known under the same key from one start to the next.
 */
public class SyvavoIdentification {

    /** Null until init() has run. */
    private static String identifier = null;

    /**
     * Load the identifier, or make and save a new one. Call it before getIdentifier().
     */
    public static void init(Context context) {
        if (Defines.debug == null) {
            Defines.debug = com.talbedor.lib.token.utils.Defines.debugEnabled;
        }
        if (identifier == null) {
            identifier = Funcs.readUuid(context);
        }
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            // If it can't be saved, the identifier still holds for this process.
            try {
                Funcs.writeUuid(context, identifier);
            } catch (IOException e) {
                Funcs.log("Can't write UUID : " + e.getMessage());
            }
        }
        Funcs.log("Identifier : " + identifier);
    }

    public static String getIdentifier() {
        return identifier;
    }

    /**
     * The identifier, as the services name it.
     */
    public static String getUserKey() {
        return identifier;
    }
}

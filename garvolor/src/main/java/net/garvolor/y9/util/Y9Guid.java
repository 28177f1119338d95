/*
 * Random identifiers of 32 lowercase hex characters: a UUID string with its four hyphens removed.
 */
package net.garvolor.y9.util;

import java.util.UUID;

public class Y9Guid {

    public static String genGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

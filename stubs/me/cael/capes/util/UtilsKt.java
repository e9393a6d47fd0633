// Stand-in for the Capes mod's UtilsKt (not that mod's code): its own profile check accepts
// online profiles, whose ids are version-4 UUIDs.
package me.cael.capes.util;

import com.mojang.authlib.GameProfile;

public final class UtilsKt {
    public static boolean isValidProfile(GameProfile profile) {
        return profile.id() != null && profile.id().version() == 4;
    }
}

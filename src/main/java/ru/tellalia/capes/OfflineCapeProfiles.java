/*
 * Recognizes offline-mode profiles. A profile qualifies when its name is 1 to 16 letters, digits
 * or underscores and its id equals the name-based UUID of "OfflinePlayer:" followed by that name.
 */
package ru.tellalia.capes;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class OfflineCapeProfiles {
	private OfflineCapeProfiles() {}

	public static boolean supports(GameProfile profile) {
		if (profile == null || profile.id() == null || profile.name() == null || !profile.name().matches("[A-Za-z0-9_]{1,16}")) {
			return false;
		}
		return profile.id().equals(UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.name()).getBytes(StandardCharsets.UTF_8)));
	}
}

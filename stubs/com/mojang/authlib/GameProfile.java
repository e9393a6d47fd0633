// Stand-in for Mojang authlib's GameProfile (not Mojang's code).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}

// Stand-in for Minecraft's DataComponents (not Mojang's code).
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Two components only, each an id without codecs.
 */
public final class DataComponents {
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>(Identifier.withDefaultNamespace("enchantment_glint_override"));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>(Identifier.withDefaultNamespace("potion_contents"));
}

// Stand-in for Minecraft's Items (not Mojang's code): the items the mod names and a potion, registered into
// BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item GRASS_BLOCK = register("grass_block");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item STONE = register("stone");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item BONE_MEAL = register("bone_meal");
    public static final Item FISHING_ROD = register("fishing_rod");
    public static final Item PISTON = register("piston");
    public static final Item SADDLE = register("saddle");
    public static final Item BREWING_STAND = register("brewing_stand");
    public static final Item ENCHANTING_TABLE = register("enchanting_table");
    public static final Item EMERALD = register("emerald");
    public static final Item BEACON = register("beacon");
    public static final Item END_STONE = register("end_stone");
    public static final Item PURPLE_SHULKER_BOX = register("purple_shulker_box");
    public static final Item ELYTRA = register("elytra");
    public static final Item TRIDENT = register("trident");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item LIME_DYE = register("lime_dye");
    public static final Item GRAY_DYE = register("gray_dye");
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin");
    public static final Item BOOK = register("book");
    public static final Item BARRIER = register("barrier");
    public static final Item CHEST = register("chest");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook");
    public static final Item POTION = register("potion");

    /**
     * Makes a bare Item with no properties; Minecraft's items carry properties, and many have
     * their own subclasses.
     */
    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item());
    }
}

// Stand-in for Minecraft's ChatFormatting (not Mojang's code).
package net.minecraft;

public enum ChatFormatting {
    BOLD
}

// Stand-in for Mojang blaze3d's InputConstants (not Mojang's code): GLFW key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_1 = 49;
    public static final int KEY_9 = 57;
    public static final int KEY_Q = 81;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
}

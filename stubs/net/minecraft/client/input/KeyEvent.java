// Stand-in for Minecraft's KeyEvent (not Mojang's code): a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}

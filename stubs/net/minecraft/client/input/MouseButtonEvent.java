// Stand-in for Minecraft's MouseButtonEvent (not Mojang's code).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}

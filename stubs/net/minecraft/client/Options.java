// Stand-in for Minecraft's Options (not Mojang's code): the render distance.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** Sends the client's settings to the server it is connected to. */
    public void broadcastOptions() {
        if (Minecraft.getInstance().getConnection() != null) {
            System.out.println("send minecraft:client_information viewDistance=" + renderDistance.get());
        }
    }
}

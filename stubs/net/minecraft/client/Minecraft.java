// Stand-in for Minecraft's Minecraft client (not Mojang's code): the screen, the connection to
// the stand-in server with its player and level, the options and the window's GUI size.
package net.minecraft.client;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    private final ResourceManager resourceManager = new ResourceManager();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    /** The GUI size of the window, and where the mouse last was. */
    public int width = 854;
    public int height = 480;
    public double mouseX;
    public double mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && screen != old) old.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, width, height);
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Every call comes on the client thread here, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Connects to the stand-in server, which accepts the channels given. */
    public void join(Set<Identifier> channels) {
        connection = new ClientPacketListener(channels);
        level = new ClientLevel();
        player = new LocalPlayer(level);
        ClientPacketListener handler = connection;
        PacketSender sender = new PacketSender() {
        };
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, sender, this));
    }

    public void disconnect() {
        ClientPacketListener handler = connection;
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(handler, this));
        connection = null;
        player = null;
        level = null;
        setScreen(null);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(this, width, height);
    }
}

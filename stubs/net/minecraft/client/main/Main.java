// Stand-in for the Minecraft client's start (not Mojang's code): does for the mod what Fabric
// Loader and the game do. The agent has applied the mixins; Main calls every client entrypoint,
// then reads one command a line from standard input and prints what the mod does.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import de.johni0702.minecraft.bobby.BobbyConfig;
import me.cael.capes.render.PlaceholderEntityRenderer;
import me.cael.capes.util.UtilsKt;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HappyGhastRenderer;
import net.minecraft.client.renderer.entity.state.HappyGhastRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final HappyGhastRenderer GHAST_RENDERER = new HappyGhastRenderer();
    private static final BobbyConfig BOBBY = new BobbyConfig();
    private static boolean started;

    /**
     * Launch arguments are ignored, unlike the game's Main, which parses them into its run
     * settings; commands run until standard input ends.
     */
    public static void main(String[] args) throws IOException {
        start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) command(line);
    }

    /** Registers the game's items and calls each mod's client entrypoints, once. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Items.AIR.getClass();
        for (JsonObject mod : FabricLoader.getInstance().mods()) {
            // Only client entrypoints run; Fabric Loader also runs each mod's main entrypoints
            // before these, which this stub never calls.
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has("client")) continue;
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                try {
                    ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException("Cannot start " + entrypoint, error);
                }
            }
        }
    }

    /** Runs one command line; a refused command prints why. */
    public static void command(String line) {
        String[] words = line.strip().split(" +");
        try {
            run(words, line.strip());
        } catch (RuntimeException error) {
            System.out.println("error " + words[0] + ": " + error.getMessage());
        }
    }

    private static void run(String[] words, String line) {
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                if (MC.getConnection() != null) throw new IllegalStateException("already connected");
                MC.join(Arrays.stream(words).skip(1).map(Identifier::parse).collect(Collectors.toSet()));
            }
            case "leave" -> MC.disconnect();
            case "recv" -> receive(line.split(" +", 3));
            case "tick" -> {
                for (int i = 0, n = words.length > 1 ? Integer.parseInt(words[1]) : 1; i < n; i++) tick();
            }
            case "size" -> MC.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "screen" -> printScreen();
            case "render" -> render(words[1]);
            case "click" -> {
                MouseButtonEvent event = mouse(words);
                screen().mouseClicked(event, false);
                if (MC.screen != null) MC.screen.mouseReleased(event);
            }
            case "drag" -> {
                double lastX = MC.mouseX, lastY = MC.mouseY;
                MouseButtonEvent event = mouse(words);
                screen().mouseClicked(new MouseButtonEvent(lastX, lastY, event.button()), false);
                if (MC.screen != null) MC.screen.mouseDragged(event, event.x() - lastX, event.y() - lastY);
                if (MC.screen != null) MC.screen.mouseReleased(event);
            }
            case "scroll" -> {
                mouse(words);
                screen().mouseScrolled(MC.mouseX, MC.mouseY, Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            }
            case "key" -> screen().keyPressed(new KeyEvent(Integer.parseInt(words[1])));
            case "open" -> {
                LocalPlayer player = player();
                if (words[1].equals("inventory")) {
                    MC.setScreen(new InventoryScreen(player));
                } else if (words[1].equals("chest")) {
                    ChestMenu menu = new ChestMenu(new SimpleContainer(27), player.inventory);
                    player.containerMenu = menu;
                    MC.setScreen(new ContainerScreen(menu, Component.literal("Chest")));
                } else {
                    throw new IllegalArgumentException("inventory or chest");
                }
            }
            case "carry" -> player().containerMenu.setCarried(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1])), Integer.parseInt(words[2])));
            case "distance" -> {
                if (words.length > 1) MC.options.renderDistance().set(Integer.parseInt(words[1]));
                System.out.println("distance " + MC.options.renderDistance().get());
            }
            case "fly" -> {
                if (words[1].equals("on")) player().startFallFlying(); else player().stopFallFlying();
            }
            case "ride" -> {
                if (words[1].equals("happy_ghast")) player().startRiding(new Entity(EntityType.HAPPY_GHAST, MC.level)); else player().stopRiding();
            }
            case "health" -> player().setHealth(Float.parseFloat(words[1]));
            case "hurt" -> player().hurtTime = 10;
            case "block" -> {
                if (MC.level == null) throw new IllegalStateException("no level");
                MC.level.setBlock(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), BlockState.STONE);
            }
            case "ghast" -> ghast(words);
            case "pack" -> MC.getResourceManager().addPack(Path.of(words[1]));
            case "bobby" -> {
                if (words.length > 1) BOBBY.setUnloadDelaySecs(Integer.parseInt(words[1]));
                System.out.println("bobby " + BOBBY.getUnloadDelaySecs());
            }
            case "profile" -> System.out.println("profile " + UtilsKt.isValidProfile(new GameProfile(UUID.fromString(words[2]), words[1])));
            case "preview" -> {
                var renderer = new PlaceholderEntityRenderer(new EntityRendererProvider.Context(), words.length > 1 && words[1].equals("slim"));
                for (Object layer : renderer.layers) System.out.println("layer " + layer.getClass().getSimpleName());
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private static void receive(String[] words) {
        if (MC.getConnection() == null) throw new IllegalStateException("not connected");
        var codec = PayloadTypeRegistry.clientboundPlay().codec(Identifier.parse(words[1]));
        // The game drops a custom payload whose type it has no codec for; here an unknown type is
        // refused as a command error and the connection stays open.
        if (codec == null) throw new IllegalArgumentException("no payload type " + words[1]);
        byte[] bytes = (words.length > 2 ? words[2] : "").getBytes(StandardCharsets.UTF_8);
        CustomPacketPayload payload;
        try {
            payload = codec.decode(new RegistryFriendlyByteBuf(bytes));
        } catch (RuntimeException error) {
            // As in the game, a payload that cannot be decoded ends the connection.
            System.out.println("disconnected: " + words[1] + ": " + error.getMessage());
            MC.disconnect();
            return;
        }
        ClientPlayNetworking.receive(payload, MC);
    }

    private static void tick() {
        // End-of-tick listeners run first here, before the screen tick and the hurtTime countdown;
        // in the game Fabric fires END_CLIENT_TICK after the whole client tick, so listeners there
        // see that tick's screen and player updates.
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(MC));
        if (MC.screen != null) MC.screen.tick();
        if (MC.player != null && MC.player.hurtTime > 0) MC.player.hurtTime--;
    }

    private static net.minecraft.client.gui.screens.Screen screen() {
        if (MC.screen == null) throw new IllegalStateException("no screen");
        return MC.screen;
    }

    private static LocalPlayer player() {
        if (MC.player == null) throw new IllegalStateException("no player");
        return MC.player;
    }

    private static void printScreen() {
        var screen = MC.screen;
        if (screen == null) {
            System.out.println("screen none");
            return;
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (Button widget : screen.children()) {
            System.out.println("widget \"" + widget.getMessage().getString() + "\" " + widget.getX() + " " + widget.getY() + " "
                    + widget.getWidth() + " " + widget.getHeight() + " " + (widget.visible ? "visible" : "hidden") + " "
                    + (widget.active ? "active" : "inactive") + (widget.getTooltip() == null ? "" : " tooltip \"" + widget.getTooltip().message().getString() + "\""));
        }
    }

    private static void render(String file) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(MC.width, MC.height);
        screen().extractRenderState(graphics, (int) MC.mouseX, (int) MC.mouseY, 0F);
        for (String line : graphics.tooltip()) System.out.println("tooltip \"" + line + "\"");
        try {
            graphics.write(new File(file));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static MouseButtonEvent mouse(String[] words) {
        MC.mouseX = Double.parseDouble(words[1]);
        MC.mouseY = Double.parseDouble(words[2]);
        return new MouseButtonEvent(MC.mouseX, MC.mouseY, words.length > 3 && !words[0].equals("scroll") ? Integer.parseInt(words[3]) : 0);
    }

    private static void ghast(String[] words) {
        if (MC.level == null) throw new IllegalStateException("no level");
        HappyGhast ghast = new HappyGhast(MC.level);
        ghast.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        ghast.setBaby(Arrays.asList(words).contains("baby"));
        ghast.setOnGround(Arrays.asList(words).contains("onground"));
        HappyGhastRenderState state = GHAST_RENDERER.createRenderState();
        GHAST_RENDERER.extractRenderState(ghast, state, 0F);
        System.out.println("texture " + GHAST_RENDERER.getTextureLocation(state));
    }
}

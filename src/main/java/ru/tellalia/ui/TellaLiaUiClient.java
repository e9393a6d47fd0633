/*
 * Client-side entry point that trades plain UTF-8 text messages with the server over one custom
 * payload channel and turns them into UI state. Incoming messages move to the client thread and
 * are dispatched by prefix. OPEN shows a progress screen, and STAGES and STATE fill the static
 * stage list and timer snapshot that screen draws. EXTRA sets up to nine server-held item stacks,
 * shown as display-only slots added to the open container menu. Clicks on those slots are never
 * applied locally: they are encoded as EXTRA_CLICK actions and sent back. All state is static and
 * shared across screens; READY is sent on join and the extra-slot state is cleared on disconnect.
 */
package ru.tellalia.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tellalia.ui.mixin.AbstractContainerMenuAccessor;
import ru.tellalia.ui.mixin.AbstractContainerScreenAccessor;

public final class TellaLiaUiClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("TellaLiaUI");
    /**
     * Stage list from the last STAGES message, in received order; it is replaced whole each time,
     * and entries that fail to decode are dropped.
     */
    private static final List<StageData> stages = new ArrayList<>();
    /**
     * Latest STATE snapshot. It starts zeroed with a blank next stage, so before any STATE arrives
     * the screen shows 0 seconds and a full bar.
     */
    private static StateData state = new StateData(0, false, "", "", 0, 0, 0);
    /**
     * Number of extra slots, clamped to 0..9 on receipt; slot objects read it live through
     * isActive, so lowering it hides surplus slots without removing them.
     */
    private static int extraSlots;
    private static final List<ExtraStack> extraStacks = new ArrayList<>();
    /**
     * Menu that extraSlotRefs and extraContainer currently belong to, compared by identity to
     * notice that a different container screen is open.
     */
    private static AbstractContainerMenu extraMenu;
    /**
     * Slots already added to each menu, so re-attaching to the same menu reuses them instead of
     * adding duplicates; weak keys let discarded menus be collected.
     */
    private static final Map<AbstractContainerMenu, List<Slot>> attachedMenus =
            new WeakHashMap<>();
    private static SimpleContainer extraContainer;
    private static final List<Slot> extraSlotRefs = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        ClientAdmission.initialize();
        OgonekUi.initialize();
        PassUi.initialize();
        ChangelogUi.initialize();
        FlightClientSafety.initialize();
        // The same type is registered in both directions because this channel both receives server
        // messages and sends READY, EXTRA_REQUEST and EXTRA_CLICK.
        PayloadTypeRegistry.clientboundPlay().register(UiPayload.TYPE, UiPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(UiPayload.TYPE, UiPayload.CODEC);
        // The receiver can run off the client thread, so handling is queued with execute before it
        // touches static state or screens.
        ClientPlayNetworking.registerGlobalReceiver(UiPayload.TYPE, (payload, context) ->
                context.client().execute(() -> receive(context.client(), payload.message())));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                client.execute(() -> {
                    LOGGER.info("Connected; sending TellaLia UI READY");
                    ClientPlayNetworking.send(new UiPayload("READY"));
                }));
        // Only extra-slot state is reset here; the stage list and progress state stay as last
        // received.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            extraSlots = 0;
            extraStacks.clear();
            extraSlotRefs.clear();
            attachedMenus.clear();
            extraMenu = null;
            extraContainer = null;
        });
    }

    public static void requestExtra() {
        ClientPlayNetworking.send(new UiPayload("EXTRA_REQUEST"));
    }

    public static void logExtra(String message) {
        LOGGER.info("EXTRA_DEBUG {}", message);
    }

    /**
     * Adds the extra slots to the open container screen, placing the row 4 pixels below its
     * background image; it does nothing without a container screen or while the slot count is
     * zero.
     */
    public static void attachCurrentInventory() {
        Minecraft client = Minecraft.getInstance();
        if (!(client.screen instanceof AbstractContainerScreen<?> screen)) return;
        if (extraSlots <= 0) return;
        attachExtraSlots(screen.getMenu(), ((AbstractContainerScreenAccessor) screen).tellalia$getImageHeight() + 4);
    }

    /**
     * When the menu changed, previously added slots for it are restored along with their shared
     * container. Slots are then only appended until extraSlots is reached, never removed. Example:
     * a menu with 3 slots and extraSlots 5 gains indexes 3 and 4 at x 62 and 80.
     */
    private static void attachExtraSlots(AbstractContainerMenu menu, int rowY) {
        if (extraMenu != menu) {
            extraMenu = menu;
            extraSlotRefs.clear();
            List<Slot> existing = attachedMenus.get(menu);
            if (existing != null) extraSlotRefs.addAll(existing);
            extraContainer = existing == null ? new SimpleContainer(9) : (SimpleContainer) existing.getFirst().container;
        }
        // Keeps a container available when the menu is unchanged but no container is set yet.
        if (extraContainer == null) extraContainer = new SimpleContainer(9);
        while (extraSlotRefs.size() < extraSlots) {
            final int extraIndex = extraSlotRefs.size();
            // Display-only slot below the inventory; clicks are sent to the server instead
            Slot slot = new Slot(extraContainer, extraIndex, 8 + extraSlotRefs.size() * 18, rowY) {
                // Rejecting placement and pickup keeps the slot display-only; the real change
                // happens on the server after clickExtra sends its action.
                @Override public boolean isActive() { return extraIndex < extraSlots; }
                @Override public boolean mayPlace(ItemStack stack) { return false; }
                @Override public boolean mayPickup(Player player) { return false; }
            };
            ((AbstractContainerMenuAccessor) menu).tellalia$addSlot(slot);
            extraSlotRefs.add(slot);
        }
        // A copy is stored so later edits to extraSlotRefs for another menu leave this record
        // intact.
        attachedMenus.put(menu, new ArrayList<>(extraSlotRefs));
        syncExtraContainer();
    }

    /**
     * Rebuilds all nine container positions from extraStacks. Positions past the received list get
     * the air fallback from extraStack, so they become empty.
     */
    private static void syncExtraContainer() {
        if (extraContainer == null) return;
        for (int i = 0; i < extraContainer.getContainerSize(); i++) {
            ExtraStack data = extraStack(i);
            ItemStack stack = ItemStack.EMPTY;
            // Air or a zero count always shows as empty, without trying to decode the stored data.
            if (data.count() > 0 && !data.id().equals("minecraft:air")) stack = decodeExtraStack(Minecraft.getInstance(), data);
            extraContainer.setItem(i, stack);
        }
        extraContainer.setChanged();
    }

    public static boolean isExtraSlot(Slot slot) {
        return extraSlotRefs.contains(slot);
    }

    /**
     * Maps a slot object back to its position by identity; slots that are not extra slots are
     * ignored.
     */
    public static void clickExtraSlot(Slot slot, int button) {
        int index = extraSlotRefs.indexOf(slot);
        if (index >= 0) clickExtra(index, button);
    }

    public static int extraSlots() {
        return extraSlots;
    }

    /**
     * Hit test for the extra row: x counts from left + 8, y from top + imageHeight + 4, each cell
     * 18 pixels square. Example: left 100 and mouseX 150 give x 42, which is slot 2; anything
     * outside the row returns -1.
     */
    public static int extraSlotAt(double mouseX, double mouseY, int left, int top, int imageHeight) {
        double x = mouseX - left - 8;
        double y = mouseY - top - imageHeight - 4;
        if (y < 0 || y >= 18 || x < 0 || x >= extraSlots * 18) return -1;
        return (int) (x / 18);
    }

    /**
     * Out-of-range indexes yield air with count 0 rather than throwing.
     */
    public static ExtraStack extraStack(int slot) {
        return slot >= 0 && slot < extraStacks.size() ? extraStacks.get(slot) : new ExtraStack("minecraft:air", 0, "");
    }

    /**
     * Accepts only left (0) and right (1) clicks on a valid slot. A carried item that differs from
     * a non-empty stored id becomes SWAP with the full count; otherwise PUT sends 1 on right click
     * or the whole stack on left click. An empty hand sends TAKE_HALF on right click and TAKE on
     * left click. Example: right-clicking empty slot 2 while holding 16 stone sends
     * "EXTRA_CLICK|2|PUT:minecraft:stone:1".
     */
    public static void clickExtra(int slot, int button) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || slot < 0 || slot >= extraSlots || (button != 0 && button != 1)) return;
        ExtraStack stored = extraStack(slot);
        ItemStack carried = client.player.containerMenu.getCarried();
        String action;
        if (!carried.isEmpty()) {
            Identifier key = BuiltInRegistries.ITEM.getKey(carried.getItem());
            // Stored ids are held as "namespace:path" strings, so the registry key is compared
            // through its string form.
            if (stored.count() > 0 && !stored.id().equals(key.toString())) action = "SWAP:" + key + ":" + carried.getCount();
            else action = "PUT:" + key + ":" + (button == 1 ? 1 : carried.getCount());
        } else {
            action = button == 1 ? "TAKE_HALF" : "TAKE";
        }
        LOGGER.info("EXTRA_DEBUG send slot={} action={} carried={}", slot, action, carried.getCount());
        ClientPlayNetworking.send(new UiPayload("EXTRA_CLICK|" + slot + "|" + action));
    }

    private static void receive(Minecraft client, String message) {
        FlightClientSafety.ensureActive(client);
        // Long payloads are cut to 80 characters in the log.
        LOGGER.info("Received TellaLia UI payload: {}", message.length() > 80 ? message.substring(0, 80) + "..." : message);
        if (message.equals("OPEN")) {
            client.setScreen(new ProgressScreen());
            return;
        }
        if (message.startsWith("EXTRA|")) {
            // Format is EXTRA|count|entry..., where each entry is namespace:path:count:serialized.
            // The -1 limit keeps trailing empty fields, so an empty serialized part still counts
            // as present.
            String[] parts = message.split("\\|", -1);
            extraStacks.clear();
            // The count is clamped to the nine-position container; a missing or non-numeric field
            // throws, and the catch turns that into 0.
            try { extraSlots = Math.max(0, Math.min(9, Integer.parseInt(parts[1]))); } catch (RuntimeException ignored) { extraSlots = 0; }
            for (int i = 0; i < extraSlots; i++) {
                // Missing entries become air with count 0.
                String value = parts.length > i + 2 ? parts[i + 2] : "minecraft:air:0:";
                // The limit of 4 keeps everything after the third colon in the serialized field.
                // Example: "minecraft:diamond:3:<data>" gives id minecraft:diamond, count 3 and
                // serialized <data>.
                String[] item = value.split(":", 4);
                extraStacks.add(new ExtraStack(item.length >= 2 ? item[0] + ":" + item[1] : "minecraft:air", item.length >= 3 ? parseAmount(item[2]) : 0, item.length == 4 ? item[3] : ""));
            }
            // The container is refreshed first, then slots are attached so an open container
            // screen shows the new count right away.
            syncExtraContainer();
            attachCurrentInventory();
            return;
        }
        // The body is comma-separated URL-safe Base64 entries, each decoding to tab-separated id,
        // time, name, description and material. A malformed entry is skipped on its own; a blank
        // body leaves the list empty.
        if (message.startsWith("STAGES|")) {
            stages.clear();
            String body = message.substring("STAGES|".length());
            if (body.isBlank()) return;
            for (String encoded : body.split(",")) {
                try {
                    String[] parts = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8).split("\\t", -1);
                    stages.add(new StageData(parts[0], Long.parseLong(parts[1]), parts[2], parts[3], parts[4]));
                } catch (RuntimeException ignored) {
                }
            }
            return;
        }
        if (message.startsWith("STATE|")) {
            String[] parts = message.split("\\|", -1);
            // At least six fields are needed. The current and next stage thresholds are read only
            // when eight or more fields are present, otherwise they stay 0.
            if (parts.length >= 6) {
                long currentTime = parts.length >= 8 ? Long.parseLong(parts[6]) : 0;
                long nextTime = parts.length >= 8 ? Long.parseLong(parts[7]) : 0;
                state = new StateData(Long.parseLong(parts[1]), Boolean.parseBoolean(parts[2]), parts[3], parts[4], Long.parseLong(parts[5]), currentTime, nextTime);
            }
        }
    }

    /**
     * Prefers the serialized form: standard Base64 of compressed NBT, parsed with the item codec
     * against the level's registries, with the count replaced by data.count. Any failure, or
     * having no level, falls back to a plain stack built from the id, and an unparsable id gives
     * an empty stack.
     */
    private static ItemStack decodeExtraStack(Minecraft client, ExtraStack data) {
        if (!data.serialized().isBlank() && client.level != null) {
            try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data.serialized())))) {
                CompoundTag tag = NbtIo.readCompressed(input, NbtAccounter.defaultQuota());
                return ItemStack.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, client.level.registryAccess()), tag)
                        .result().map(stack -> stack.copyWithCount(data.count())).orElseThrow();
            } catch (Exception ignored) {
            }
        }
        try { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(data.id())), data.count()); }
        catch (RuntimeException ignored) { return ItemStack.EMPTY; }
    }

    /**
     * Negative amounts clamp to 0 and non-numeric text becomes 0.
     */
    private static int parseAmount(String value) {
        try { return Math.max(0, Integer.parseInt(value)); } catch (NumberFormatException ignored) { return 0; }
    }

    /**
     * The codec writes raw UTF-8 bytes with no length prefix, and the decoder reads every
     * remaining readable byte, so a message is always the whole payload body.
     */
    private record UiPayload(String message) implements CustomPacketPayload {
        private static final Type<UiPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tellalia", "progress_ui"));
        private static final StreamCodec<RegistryFriendlyByteBuf, UiPayload> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeBytes(payload.message().getBytes(StandardCharsets.UTF_8)),
                buffer -> {
                    byte[] bytes = new byte[buffer.readableBytes()];
                    buffer.readBytes(bytes);
                    return new UiPayload(new String(bytes, StandardCharsets.UTF_8));
                });

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * time is the played-seconds threshold compared against StateData.seconds to decide whether a
     * stage counts as unlocked.
     */
    private record StageData(String id, long time, String name, String description, String material) {}
    /**
     * seconds is total played time; current and next are stage ids; remaining is seconds left to
     * the next stage; currentTime and nextTime bound the progress bar.
     */
    private record StateData(long seconds, boolean active, String current, String next, long remaining, long currentTime, long nextTime) {}
    public record ExtraStack(String id, int count, String serialized) {}

    private static final class ProgressScreen extends Screen {
        /**
         * Fractional scroll position in rows, clamped on each wheel event and rounded when drawn.
         */
        private double scroll;

        private ProgressScreen() {
            super(Component.literal("TellaLia Progress"));
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            // The panel is at most 820 wide with a 12-pixel margin per side, and its height stays
            // between 180 and 520.
            int panelWidth = Math.min(820, Math.max(1, width - 24));
            int panelHeight = Math.min(520, Math.max(180, height - 20));
            int left = (width - panelWidth) / 2;
            int top = (height - panelHeight) / 2;
            int padding = panelWidth < 560 ? 16 : 28;
            // Below 680 pixels the timer box moves under the status line instead of beside it,
            // which pushes the bar down.
            boolean compact = panelWidth < 680;
            graphics.fill(0, 0, width, height, 0xB9000000);
            graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xFF101722);
            graphics.fill(left, top, left + panelWidth, top + 4, 0xFFF4A62A);

            String statusText = state.active ? "ПРОГРЕСС АКТИВЕН" : "ИГРОК AFK — ПРОГРЕСС НА ПАУЗЕ";
            int timerWidth = Math.min(310, Math.max(220, panelWidth / 3));
            int timerLeft = left + panelWidth - padding - timerWidth;
            int barTop;
            if (compact) {
                graphics.text(font, Component.literal(fit(statusText, panelWidth - padding * 2)), left + padding, top + 20, state.active ? 0xFF69E28D : 0xFFFF5F5F, true);
                timerLeft = left + padding;
                timerWidth = panelWidth - padding * 2;
                graphics.fill(timerLeft - 8, top + 34, timerLeft + timerWidth + 8, top + 66, 0xFF202C3C);
                graphics.text(font, Component.literal(fit("Наиграно времени: " + format(state.seconds), timerWidth - 12)), timerLeft, top + 44, 0xFFFFC857, true);
                barTop = top + 78;
            } else {
                graphics.text(font, Component.literal(fit(statusText, timerLeft - left - padding)), left + padding, top + 24, state.active ? 0xFF69E28D : 0xFFFF5F5F, true);
                graphics.fill(timerLeft - 12, top + 14, left + panelWidth - padding + 8, top + 48, 0xFF202C3C);
                graphics.text(font, Component.literal(fit("Наиграно времени: " + format(state.seconds), timerWidth)), timerLeft, top + 24, 0xFFFFC857, true);
                barTop = top + 50;
            }
            int barLeft = left + padding;
            int barWidth = panelWidth - padding * 2;
            // Fraction of the way from the current stage threshold to the next. Example:
            // currentTime 3600, nextTime 7200 and seconds 5400 give 0.5, shown as 50%. Equal or
            // zero thresholds divide by 1, and a blank next stage shows a full bar.
            double ratio = state.next.isBlank() ? 1 : Math.max(0, Math.min(1, (double) (state.seconds - state.currentTime) / Math.max(1, state.nextTime - state.currentTime)));
            int percent = (int) Math.round(ratio * 100);
            graphics.text(font, Component.literal(fit("До следующего этапа: " + percent + "%", barWidth)), barLeft, barTop, 0xFFFFC857, true);
            int progressBarTop = barTop + 22;
            graphics.fill(barLeft, progressBarTop, barLeft + barWidth, progressBarTop + 10, 0xFF293446);
            graphics.fill(barLeft, progressBarTop, barLeft + (int) (barWidth * ratio), progressBarTop + 10, 0xFFF4A62A);
            graphics.text(font, Component.literal(fit(state.next.isBlank() ? "Все этапы открыты" : "Следующий этап: " + stageName(state.next) + " • осталось " + format(state.remaining), barWidth)), barLeft, progressBarTop + 18, 0xFFAAB7C8, true);
            graphics.text(font, Component.literal(fit("Колесо мыши — прокрутка этапов", barWidth)), barLeft, progressBarTop + 38, 0xFF7F8DA1, true);

            int listTop = progressBarTop + 66;
            int rowHeight = panelWidth >= 560 && panelHeight >= 430 ? 72 : 62;
            int listHeight = Math.max(rowHeight, top + panelHeight - listTop - 12);
            // At most four rows are shown, and at least one even on a short panel.
            int visibleRows = Math.max(1, Math.min(4, listHeight / rowHeight));
            int maxOffset = Math.max(0, stages.size() - visibleRows);
            // The offset is clamped again because mouseScrolled allows values up to size - 1.
            // Example: 10 stages with 4 visible give maxOffset 6, so a scroll of 9 draws from
            // offset 6.
            int offset = Math.max(0, Math.min(maxOffset, (int) Math.round(scroll)));
            int cardLeft = left + padding;
            int cardRight = left + panelWidth - padding - 20;
            int cardWidth = Math.max(1, cardRight - cardLeft);
            int iconLeft = cardLeft + 14;
            int textLeft = cardLeft + (compact ? 58 : 68);
            int statusWidth = Math.min(120, Math.max(72, cardWidth / 4));
            int statusLeft = cardRight - statusWidth;
            int descriptionWidth = Math.max(50, statusLeft - textLeft - 12);
            for (int index = 0; index < visibleRows && offset + index < stages.size(); index++) {
                StageData stage = stages.get(offset + index);
                // A stage counts as unlocked by played time alone; the current stage is matched by
                // id and takes color priority over unlocked.
                boolean unlocked = state.seconds >= stage.time;
                boolean current = stage.id.equals(state.current);
                int rowTop = listTop + index * rowHeight;
                int cardColor = current ? 0xFF3C3340 : unlocked ? 0xFF1D3A31 : 0xFF1A2330;
                int cardHeight = rowHeight - 10;
                graphics.fill(cardLeft, rowTop, cardRight, rowTop + cardHeight, cardColor);
                graphics.fill(cardLeft, rowTop, cardLeft + 5, rowTop + cardHeight, current ? 0xFFF4A62A : unlocked ? 0xFF69E28D : 0xFF4D5A6B);
                // Centers the 16-pixel icon vertically, but never less than 8 pixels from the card
                // top.
                graphics.item(icon(stage.material, unlocked), iconLeft, rowTop + Math.max(8, (cardHeight - 16) / 2));
                graphics.text(font, Component.literal(fit((current ? "▶ " : unlocked ? "✓ " : "○ ") + stage.name, descriptionWidth)), textLeft, rowTop + 12, current ? 0xFFFFC857 : unlocked ? 0xFF69E28D : 0xFFE8EDF5, true);
                graphics.text(font, Component.literal(fit(stage.description, descriptionWidth)), textLeft, rowTop + 32, 0xFFAAB7C8, true);
                graphics.text(font, Component.literal(fit(unlocked ? "ОТКРЫТО" : "через " + format(Math.max(0, stage.time - state.seconds)), statusWidth)), statusLeft, rowTop + 23, unlocked ? 0xFF69E28D : 0xFF9AA7B8, true);
            }
            int trackLeft = left + panelWidth - padding - 6;
            int trackTop = listTop;
            int trackHeight = Math.max(rowHeight, listHeight);
            graphics.fill(trackLeft, trackTop, trackLeft + 6, trackTop + trackHeight, 0xFF293446);
            // Thumb height is the visible share of all stages, at least 18 pixels; with no more
            // stages than rows it fills the track.
            int thumbHeight = Math.max(18, trackHeight * visibleRows / Math.max(visibleRows, stages.size()));
            // The thumb moves along the free track in proportion to offset / maxOffset and stays
            // at the top when nothing scrolls.
            int thumbTop = trackTop + (int) ((trackHeight - thumbHeight) * (maxOffset == 0 ? 0 : (double) offset / maxOffset));
            graphics.fill(trackLeft - 2, thumbTop, trackLeft + 8, thumbTop + thumbHeight, 0xFFF4A62A);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            // Wheel up gives a positive amount, which lowers scroll and moves toward the first
            // stage.
            scroll = Math.max(0, Math.min(Math.max(0, stages.size() - 1), scroll - verticalAmount));
            return true;
        }

        /**
         * Unknown ids fall back to the starting-stage label.
         */
        private String stageName(String id) {
            return stages.stream().filter(stage -> stage.id.equals(id)).map(StageData::name).findFirst().orElse("Старт");
        }

        /**
         * Maps known material names to their items; any other name gets lime dye when unlocked and
         * gray dye otherwise.
         */
        private ItemStack icon(String material, boolean unlocked) {
            return switch (material) {
                case "GRASS_BLOCK" -> new ItemStack(Items.GRASS_BLOCK);
                case "OAK_LOG" -> new ItemStack(Items.OAK_LOG);
                case "STONE" -> new ItemStack(Items.STONE);
                case "IRON_INGOT" -> new ItemStack(Items.IRON_INGOT);
                case "DIAMOND" -> new ItemStack(Items.DIAMOND);
                case "OBSIDIAN" -> new ItemStack(Items.OBSIDIAN);
                case "BONE_MEAL" -> new ItemStack(Items.BONE_MEAL);
                case "FISHING_ROD" -> new ItemStack(Items.FISHING_ROD);
                case "PISTON" -> new ItemStack(Items.PISTON);
                case "SADDLE" -> new ItemStack(Items.SADDLE);
                case "BREWING_STAND" -> new ItemStack(Items.BREWING_STAND);
                case "ENCHANTING_TABLE" -> new ItemStack(Items.ENCHANTING_TABLE);
                case "EMERALD" -> new ItemStack(Items.EMERALD);
                case "BEACON" -> new ItemStack(Items.BEACON);
                case "END_STONE" -> new ItemStack(Items.END_STONE);
                case "PURPLE_SHULKER_BOX" -> new ItemStack(Items.PURPLE_SHULKER_BOX);
                case "ELYTRA" -> new ItemStack(Items.ELYTRA);
                case "TRIDENT" -> new ItemStack(Items.TRIDENT);
                case "NETHERITE_INGOT" -> new ItemStack(Items.NETHERITE_INGOT);
                default -> new ItemStack(unlocked ? Items.LIME_DYE : Items.GRAY_DYE);
            };
        }

        /**
         * Hours do not wrap at 24. Example: 90061 seconds gives 25, 1 and 1, so "25:01:01".
         */
        private String format(long seconds) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }

        /**
         * Cuts text to fit maxWidth, keeping room for the ellipsis; widths of 8 or less return the
         * text unchanged.
         */
        private String fit(String text, int maxWidth) {
            if (maxWidth <= 8 || font.width(text) <= maxWidth) return text;
            return font.plainSubstrByWidth(text, Math.max(1, maxWidth - font.width("…"))) + "…";
        }
    }
}

/*
 * Client side of a text-message protocol that runs over one custom payload channel. It answers the
 * server's handshake, parses JSON state pushes into immutable records, and shows a scrollable
 * screen with 28 days in two lanes, where the player can claim rewards or open a purchase link.
 * Incoming packets are handed to the client thread, where receive() replaces the static state and
 * then either updates an open PassScreen or opens a new one. The screen reads that shared state on
 * every tick and frame. The supported flag gates each message the screen sends, and join and
 * disconnect clear both fields so nothing carries over between servers.
 */
package ru.tellalia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PassUi {

    /**
     * One logger for the class; warnings from it name only the exception type, never the packet
     * text.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("TellaLiaUI/Pass");

    /**
     * Upper bound in bytes on an encoded message, checked both when encoding and when decoding.
     */
    private static final int MAX_PAYLOAD_BYTES = 32_766;

    /**
     * Latest parsed snapshot from the server, shared by receive() and the screen. It is null until
     * the first OPEN or STATE message after joining.
     */
    private static State state;
    /**
     * True once this client has announced READY or has received state. Claim, refresh and close
     * messages are sent only while it is set.
     */
    private static boolean supported;

    private PassUi() {
    }

    /**
     * Must run once at client start. The same type and codec are registered for both directions
     * because one channel carries every message either way.
     */
    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC);

        // Packets arrive off the main thread, so parsing and screen changes are queued onto the
        // client thread with execute.
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
                context.client().execute(() -> receive(context.client(), payload.message())));

        // A new connection drops any state from the previous server. READY is sent at once only if
        // the server has already registered the channel; otherwise a later HELLO from the server
        // triggers it.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            state = null;
            supported = false;
            if (ClientPlayNetworking.canSend(Payload.TYPE)) {
                ready();
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            state = null;
            supported = false;
        });
    }

    /**
     * The suffix is a protocol version. Marking the client as supported here lets the screen start
     * sending claims and refreshes.
     */
    private static void ready() {
        ClientPlayNetworking.send(new Payload("READY|1"));
        supported = true;
    }

    /**
     * Dispatches on the message prefix. Messages with an unknown prefix fall through and are
     * silently ignored.
     */
    private static void receive(Minecraft client, String message) {
        // A message that is processed after the connection has closed is dropped, so no screen
        // opens on the title menu.
        if (client.getConnection() == null) {
            return;
        }

        try {
            if (message.equals("HELLO|1")) {
                ready();
                return;
            }

            // OPEN and STATE carry the same JSON body. The difference is that only OPEN may open
            // the screen when it is not already showing.
            if (message.startsWith("OPEN|") || message.startsWith("STATE|")) {
                boolean openRequest = message.startsWith("OPEN|");
                // Strips the prefix, for example "STATE|{...}" loses six characters and
                // "OPEN|{...}" loses five, leaving just the JSON.
                State next = parseState(message.substring(openRequest ? 5 : 6));
                State previous = state;
                state = next;
                // Receiving state implies the server speaks the protocol, even if no HELLO or JOIN
                // handshake was seen.
                supported = true;

                if (client.screen instanceof PassScreen screen) {
                    // A cycle counts as new when there was no previous state or the cycle number
                    // or season changed; only then does the open screen re-centre on today.
                    screen.received(next.notice(), previous == null
                            || previous.cycle() != next.cycle()
                            || !previous.season().equals(next.season()));
                } else if (openRequest) {
                    client.setScreen(new PassScreen());
                }
                return;
            }

            if (message.startsWith("ERROR|")) {
                // Error text is cut to 384 characters and has control characters removed before it
                // reaches chat or the header.
                String error = clean(message.substring(6), 384);
                if (client.screen instanceof PassScreen screen) {
                    screen.received(error, false);
                } else {
                    client.gui.getChat().addClientSystemMessage(Component.literal(error));
                }
            }
        } catch (RuntimeException exception) {
            // Every parse failure is a RuntimeException from Gson, URI, enum lookup,
            // longValueExact or the checks below, so one catch covers them. The state already
            // stored stays unchanged.
            LOGGER.warn("Ignored malformed Pass packet ({})", exception.getClass().getSimpleName());
            if (client.screen instanceof PassScreen screen) {
                screen.received("Не удалось прочитать ответ. Откройте пропуск ещё раз.", false);
            }
        }
    }

    /**
     * Validates every field before building the State, so the screen can index days and read
     * rewards without null checks. Any violation throws and the whole message is rejected.
     */
    private static State parseState(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (number(root, "version", 1, 1) != 1) {
            throw new IllegalArgumentException("version");
        }

        String season = string(root, "season", 64, false);
        // Season names are limited to letters, digits, underscore and hyphen because the season is
        // sent back inside the pipe-delimited CLAIM message.
        if (!season.matches("[a-zA-Z0-9_-]{1,64}")) {
            throw new IllegalArgumentException("season");
        }

        int cycle = (int) number(root, "cycle", 1, Integer.MAX_VALUE);
        // ended is optional and defaults to false. When it is true, day may be 0; otherwise day
        // must be between 1 and 28.
        boolean ended = root.has("ended") && bool(root, "ended");
        int day = (int) number(root, "day", ended ? 0 : 1, 28);
        long serverNow = number(root, "serverNow", 1, 253_402_300_799_999L);
        long nextReset = number(root, "nextReset", 0, 253_402_300_799_999L);

        // An empty or null buyUrl is allowed and simply leaves the buy button inactive.
        String buyUrl = string(root, "buyUrl", 1024, true);
        if (!buyUrl.isEmpty()) {
            URI uri = URI.create(buyUrl);
            // Only absolute https links with a host and without user info are accepted. URI.create
            // itself throws IllegalArgumentException on bad syntax.
            if (!"https".equalsIgnoreCase(uri.getScheme())
                    || uri.getHost() == null
                    || uri.getUserInfo() != null) {
                throw new IllegalArgumentException("buyUrl must be HTTPS");
            }
        }

        JsonArray array = root.getAsJsonArray("days");
        // Exactly 28 entries combined with the duplicate check below means each slot from 1 to 28
        // ends up filled exactly once, so no entry in days is null.
        if (array == null || array.size() != 28) {
            throw new IllegalArgumentException("days must contain 28 entries");
        }
        Day[] days = new Day[28];
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            // Entries may arrive in any order; each one is placed by its own day field. For
            // example, an entry with day 5 goes to index 4.
            int dayNumber = (int) number(object, "day", 1, 28);
            if (days[dayNumber - 1] != null) {
                throw new IllegalArgumentException("duplicate day");
            }
            days[dayNumber - 1] = new Day(
                    dayNumber,
                    reward(object.getAsJsonObject("free")),
                    reward(object.getAsJsonObject("elite")));
        }

        // receivedAt records the local monotonic time of parsing. State.now() uses it to advance
        // serverNow without relying on the local wall clock.
        return new State(
                season,
                cycle,
                day,
                serverNow,
                nextReset,
                System.nanoTime(),
                bool(root, "elite"),
                ended,
                buyUrl,
                root.has("priceRub") ? (int) number(root, "priceRub", 1, 1_000_000) : 230,
                string(root, "notice", 384, true),
                List.of(days));
    }

    /**
     * Builds a Reward whose preview ItemStack is used only for drawing on the card.
     */
    private static Reward reward(JsonObject object) {
        String material = string(object, "material", 96, false);
        // The material must be a bare path such as "diamond_sword". It is lower-cased and looked
        // up in the default namespace.
        if (!material.matches("[a-zA-Z0-9_]+")) {
            throw new IllegalArgumentException("material");
        }
        int amount = (int) number(object, "amount", 1, 1_000_000);
        String name = string(object, "name", 128, false);
        String description = string(object, "description", 768, true);
        // Status.valueOf is case-sensitive and throws for any name that is not one of the six
        // constants, which rejects the whole message.
        Status status = Status.valueOf(string(object, "status", 16, false));

        // Unknown item ids do not fail the message; the card shows a barrier item instead.
        Item item = BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(material.toLowerCase(Locale.ROOT)))
                .map(Holder::value)
                .orElse(Items.BARRIER);
        ItemStack preview = new ItemStack(item);
        if (object.has("glint") && bool(object, "glint")) {
            preview.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        // An explicit JSON null counts the same as an absent potion colour. Any other value must
        // be a number from 0 to 0xFFFFFF and tints the preview through a custom potion colour.
        if (object.has("potionColor") && !object.get("potionColor").isJsonNull()) {
            int color = (int) number(object, "potionColor", 0, 0xFFFFFF);
            preview.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.empty(), Optional.of(color), List.of(), Optional.empty()));
        }
        return new Reward(amount, name, description, status, preview);
    }

    /**
     * Reads a required integer within an inclusive range. Strings, booleans, null and missing
     * fields are all rejected.
     */
    private static long number(JsonObject object, String field, long min, long max) {
        JsonElement element = object.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(field);
        }
        // longValueExact throws ArithmeticException for fractions such as 1.5 or values beyond the
        // long range, so these never reach the range check.
        long value = element.getAsBigDecimal().longValueExact();
        if (value < min || value > max) {
            throw new IllegalArgumentException(field);
        }
        return value;
    }

    /**
     * Requires a real JSON boolean, so strings like "true" and numbers are rejected.
     */
    private static boolean bool(JsonObject object, String field) {
        JsonElement element = object.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException(field);
        }
        return element.getAsBoolean();
    }

    /**
     * With nullable true, a missing or null field yields an empty string; otherwise it throws.
     * Over-long strings are rejected instead of being truncated.
     */
    private static String string(JsonObject object, String field, int max, boolean nullable) {
        JsonElement element = object.get(field);
        if (nullable && (element == null || element.isJsonNull())) {
            return "";
        }
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException(field);
        }
        String value = element.getAsString();
        if (value.length() > max) {
            throw new IllegalArgumentException(field);
        }
        // The length check above has already passed, so clean only replaces characters here and
        // trims.
        return clean(value, max);
    }

    /**
     * Cuts to max characters, replaces control characters and the section sign used for formatting
     * codes with spaces, then strips the edges. For example, "§aHi\n" becomes "Hi".
     */
    private static String clean(String value, int max) {
        return value.substring(0, Math.min(value.length(), max))
                .replaceAll("[\\p{Cntrl}§]", " ")
                .strip();
    }

    /**
     * The wire format is the raw UTF-8 bytes of the message with no length prefix, so the decoder
     * takes every readable byte as one message.
     */
    private record Payload(String message) implements CustomPacketPayload {
        private static final Type<Payload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("tellalia", "pass_ui"));
        private static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    byte[] bytes = payload.message.getBytes(StandardCharsets.UTF_8);
                    // Checking before writing makes an oversized outgoing message fail here and
                    // never reach the buffer.
                    if (bytes.length > MAX_PAYLOAD_BYTES) {
                        throw new IllegalArgumentException("Pass payload too large");
                    }
                    buffer.writeBytes(bytes);
                },
                buffer -> {
                    // The size is checked before allocating, so the array below never exceeds
                    // MAX_PAYLOAD_BYTES.
                    if (buffer.readableBytes() > MAX_PAYLOAD_BYTES) {
                        throw new IllegalArgumentException("Pass payload too large");
                    }
                    byte[] bytes = new byte[buffer.readableBytes()];
                    buffer.readBytes(bytes);
                    try {
                        // This strict decoder reports malformed or unmappable bytes instead of
                        // silently replacing them, and the error is rethrown as
                        // IllegalArgumentException.
                        return new Payload(StandardCharsets.UTF_8.newDecoder()
                                .onMalformedInput(CodingErrorAction.REPORT)
                                .onUnmappableCharacter(CodingErrorAction.REPORT)
                                .decode(ByteBuffer.wrap(bytes))
                                .toString());
                    } catch (CharacterCodingException exception) {
                        throw new IllegalArgumentException("Invalid Pass UTF-8", exception);
                    }
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Each constant carries the button label, the tooltip or description line, and an opaque ARGB
     * colour used for the card stripe and the status text.
     */
    private enum Status {
        AVAILABLE("Получить", "Награда доступна для получения", 0xFF7ADD96),
        CLAIMED("Получено", "Награда уже получена", 0xFF89AD97),
        FUTURE("Позже", "Откроется в свой день", 0xFF98A5B8),
        MISSED("Пропущено", "День завершён, награда пропущена", 0xFFBB8B8B),
        LOCKED("Нужна элита", "Доступно с элитным пропуском", 0xFFE8B75C),
        PENDING("Выдаётся…", "Сервер обрабатывает выдачу", 0xFFE5C783);

        final String button;
        final String description;
        final int color;

        Status(String button, String description, int color) {
            this.button = button;
            this.description = description;
            this.color = color;
        }
    }

    /**
     * One reward as parsed. preview is a display-only stack and is never sent back to the server.
     */
    private record Reward(int amount, String name, String description, Status status, ItemStack preview) {
    }

    /**
     * One calendar day holding its free-lane reward and its elite-lane reward.
     */
    private record Day(int day, Reward free, Reward elite) {
    }

    /**
     * Immutable snapshot from a single STATE or OPEN message. A new message replaces the whole
     * record.
     */
    private record State(
            String season,
            int cycle,
            int day,
            long serverNow,
            long nextReset,
            long receivedAt,
            boolean elite,
            boolean ended,
            String buyUrl,
            int priceRub,
            String notice,
            List<Day> days
    ) {
        /**
         * Estimated server time in milliseconds. For example, with serverNow 1,000,000 and 2.5 s
         * elapsed since receipt, it returns 1,002,500. The max guards against a negative
         * difference.
         */
        long now() {
            return serverNow + Math.max(0, (System.nanoTime() - receivedAt) / 1_000_000L);
        }

        /**
         * True once the estimated clock has reached the next reset. An ended cycle never expires,
         * so it triggers no refresh loop.
         */
        boolean expired() {
            return !ended && now() >= nextReset;
        }
    }

    /**
     * Lifecycle: init builds and lays out the buttons, tick handles timeouts and refreshes, and
     * extractRenderState draws each frame after re-laying out the buttons. Received data enters
     * only through received().
     */
    private static final class PassScreen extends Screen {
        private static final int GOLD = 0xFFFFC35A;
        private static final int TEXT = 0xFFEAF0F7;
        private static final int MUTED = 0xFF9FADBF;

        /**
         * Links a button to its day and lane so updateButtons can find the matching reward.
         */
        private record RewardButton(int day, boolean elite, Button button) {
        }

        /**
         * Pixel geometry computed fresh from the current screen size each time it is needed. left
         * and right bound the horizontally scrolling strip of day cards.
         */
        private record Layout(
                int x, int y, int width, int height, boolean compact, int left, int right,
                int daysY, int freeY, int eliteY, int laneHeight, int column,
                int scrollbarY, int footerY
        ) {
            int viewport() {
                return Math.max(1, right - left);
            }

            int maxScroll() {
                // The strip is 28 columns minus the 8-pixel gap after the last card. For example,
                // column 150 and viewport 878 give 4200 − 8 − 878 = 3314.
                return Math.max(0, 28 * column - 8 - viewport());
            }
        }

        private final List<RewardButton> rewards = new ArrayList<>();
        private Button previousButton;
        private Button nextButton;
        private Button todayButton;
        private Button buyButton;
        private Button closeButton;
        /**
         * Horizontal scroll offset in pixels, always clamped to between 0 and maxScroll.
         */
        private double scroll;
        private boolean scrollInitialized;
        /**
         * Set while a claim is awaiting a reply. It blocks further claims and purchase, and tick
         * clears it after eight seconds.
         */
        private boolean pending;
        private long pendingSince;
        private long lastRefresh;
        /**
         * Seeded from the state current when the screen is created; received() overwrites it
         * later.
         */
        private String notice = state == null ? "" : state.notice();
        /**
         * Ensures CLOSE is sent at most once per time the screen is shown, since onClose and
         * removed can both run.
         */
        private boolean closeSent;
        /**
         * Set while the purchase confirmation screen temporarily replaces this one.
         */
        private boolean linkDialog;
        private boolean addedOnce;
        private boolean dragging;

        PassScreen() {
            super(Component.literal("TellaLia · Пропуск"));
        }

        /**
         * Runs on first display and again after each resize. It rebuilds 56 claim buttons, two per
         * day, and centres on today only the first time so a resize keeps the scroll position.
         */
        @Override
        protected void init() {
            rewards.clear();
            for (int day = 1; day <= 28; day++) {
                int dayNumber = day;
                Button free = addRenderableWidget(Button.builder(Component.literal("Получить"),
                        button -> claim(dayNumber, false)).build());
                Button elite = addRenderableWidget(Button.builder(Component.literal("Получить"),
                        button -> claim(dayNumber, true)).build());
                rewards.add(new RewardButton(day, false, free));
                rewards.add(new RewardButton(day, true, elite));
            }

            previousButton = addRenderableWidget(Button.builder(Component.literal("‹"),
                    button -> move(-layout().column())).build());
            nextButton = addRenderableWidget(Button.builder(Component.literal("›"),
                    button -> move(layout().column())).build());
            todayButton = addRenderableWidget(Button.builder(Component.literal("Сегодня"),
                    button -> centerToday()).build());
            buyButton = addRenderableWidget(Button.builder(Component.literal("Элитный пропуск"),
                    button -> buy()).build());
            closeButton = addRenderableWidget(Button.builder(Component.literal("Закрыть"),
                    button -> onClose()).build());
            previousButton.setTooltip(Tooltip.create(Component.literal("Предыдущие дни. Можно прокручивать колёсиком.")));
            nextButton.setTooltip(Tooltip.create(Component.literal("Следующие дни. Все 28 наград открыты для просмотра.")));

            if (!scrollInitialized) {
                centerToday();
            }
            updateButtons();
        }

        /**
         * On the first display, the state that was just received is used as is. On a return, such
         * as from the link dialog, the stale pending flag and dialog flag are cleared and fresh
         * state is requested.
         */
        @Override
        public void added() {
            closeSent = false;
            if (addedOnce) {
                linkDialog = false;
                pending = false;
                if (state != null) {
                    notice = state.notice();
                }
                refresh();
            }
            addedOnce = true;
            super.added();
        }

        /**
         * Called from receive() on the client thread with either a state notice or an error text.
         * Any reply ends the pending claim.
         */
        void received(String message, boolean newCycle) {
            pending = false;
            notice = message;
            if (newCycle) {
                centerToday();
            }
            updateButtons();
        }

        /**
         * Repeats the same conditions that make the button active, so a stale click or a click
         * during the same frame cannot send a claim the server would reject.
         */
        private void claim(int day, boolean elite) {
            if (state == null || pending || !supported || minecraft.getConnection() == null
                    || state.ended() || state.expired() || day > state.day()) {
                return;
            }
            Reward reward = elite ? state.days().get(day - 1).elite() : state.days().get(day - 1).free();
            if (reward.status() != Status.AVAILABLE || (elite && !state.elite())) {
                return;
            }
            pending = true;
            pendingSince = System.nanoTime();
            notice = "Выдаём награду на сервере…";
            // The message has five pipe-separated fields; for example, day 5 of cycle 3 in season
            // "spring" on the elite lane sends "CLAIM|spring|3|5|ELITE".
            ClientPlayNetworking.send(new Payload("CLAIM|" + state.season()
                    + "|" + state.cycle() + "|" + day + "|" + (elite ? "ELITE" : "FREE")));
            updateButtons();
        }

        private void buy() {
            if (state == null || state.elite() || state.ended() || state.buyUrl().isBlank()) {
                return;
            }
            // The flag is set before the dialog replaces this screen so that removed() does not
            // send CLOSE.
            linkDialog = true;
            ConfirmLinkScreen.confirmLinkNow(this, state.buyUrl());
        }

        /**
         * Records the send time so that tick limits expiry-driven refreshes to one every five
         * seconds.
         */
        private void refresh() {
            if (!supported || minecraft.getConnection() == null) {
                return;
            }
            lastRefresh = System.nanoTime();
            ClientPlayNetworking.send(new Payload("REFRESH"));
        }

        @Override
        public void tick() {
            // If no reply arrives within eight seconds, the claim is abandoned and the state is
            // re-requested, so the buttons do not stay locked.
            if (pending && System.nanoTime() - pendingSince > 8_000_000_000L) {
                pending = false;
                notice = "Ответ задерживается. Обновляем состояние наград…";
                refresh();
            }
            // While the local clock says the day has rolled over, the server is asked for new
            // state until it answers with a later nextReset.
            if (state != null && state.expired() && System.nanoTime() - lastRefresh > 5_000_000_000L) {
                refresh();
            }
            updateButtons();
        }

        /**
         * Example: a 972×462 screen gives width 960, height 450, lanes of (450−68−46−34)/2 = 151,
         * no compact mode, column 150, left 76 and right 954.
         */
        private Layout layout() {
            int width = Math.max(1, Math.min(960, this.width - 12));
            int height = Math.max(1, Math.min(450, this.height - 12));
            int x = (this.width - width) / 2;
            int y = (this.height - height) / 2;
            // Short panels use a smaller header and footer, and narrow panels a smaller label
            // gutter, so the two lanes keep as much height as possible.
            boolean tight = height < 300;
            int headerHeight = tight ? 43 : 68;
            int footerHeight = tight ? 30 : 46;
            int gutter = width < 520 ? 43 : 70;
            int scrollbarHeight = 34;
            // The two lanes share what remains after the header, footer and scrollbar, but never
            // drop below 26 pixels each.
            int laneHeight = Math.max(26, (height - headerHeight - footerHeight - scrollbarHeight) / 2);
            // Lanes under 110 pixels switch to the compact card layout with a small icon and
            // narrower columns.
            boolean compact = laneHeight < 110;
            int freeY = y + headerHeight + 20;
            int eliteY = freeY + laneHeight + 6;
            int rewardLeft = x + gutter;
            int rewardRight = x + width - 12;
            int column = compact ? 130 : 150;
            int scrollbarY = eliteY + laneHeight + 5;
            int footerY = y + height - footerHeight + 5;
            return new Layout(x, y, width, height, compact, rewardLeft, rewardRight,
                    y + headerHeight, freeY, eliteY, laneHeight, column, scrollbarY, footerY);
        }

        /**
         * Scrolls so the current day, or day 28 once the cycle has ended, sits in the middle of
         * the viewport. Example: day 10, column 150, viewport 878 gives 1350 − 364 = 986.
         */
        private void centerToday() {
            if (state == null) {
                return;
            }
            Layout layout = layout();
            int day = state.ended() ? 28 : Math.max(1, state.day());
            scroll = Math.clamp((day - 1) * layout.column()
                    - Math.max(0, (layout.viewport() - layout.column()) / 2), 0, layout.maxScroll());
            scrollInitialized = true;
        }

        private void move(double delta) {
            Layout layout = layout();
            scroll = Math.clamp(scroll + delta, 0, layout.maxScroll());
            updateButtons();
        }

        /**
         * Does nothing before init has created the buttons or before any state exists. After that
         * it is safe to call every frame.
         */
        private void updateButtons() {
            if (previousButton == null || state == null) {
                return;
            }
            Layout layout = layout();
            // Re-clamps because a resize can shrink maxScroll below the current offset.
            scroll = Math.clamp(scroll, 0, layout.maxScroll());
            boolean fresh = !state.expired() && !state.ended();
            for (RewardButton entry : rewards) {
                Reward reward = entry.elite() ? state.days().get(entry.day() - 1).elite()
                        : state.days().get(entry.day() - 1).free();
                int cardX = layout.left() + (entry.day() - 1) * layout.column() - (int) scroll;
                int laneY = entry.elite() ? layout.eliteY() : layout.freeY();
                int buttonHeight = layout.compact() ? 17 : 20;
                // Each button spans column − 20 pixels starting 6 pixels into its card, so its
                // right edge is cardX + column − 14.
                entry.button().setRectangle(layout.column() - 20,
                        buttonHeight, cardX + 6, laneY + layout.laneHeight() - buttonHeight - 6);
                // Only buttons that lie fully inside the strip are shown. renderReward draws a
                // plain label for the others.
                entry.button().visible = cardX + 6 >= layout.left()
                        && cardX + layout.column() - 14 <= layout.right();
                // Mirrors the guards in claim. It also requires a fresh, unexpired cycle and a
                // confirmed channel.
                entry.button().active = entry.button().visible && fresh && !pending
                        && entry.day() <= state.day()
                        && reward.status() == Status.AVAILABLE
                        && (!entry.elite() || state.elite())
                        && supported;
                // While a claim is pending, every available reward shows a waiting label, not just
                // the one that was clicked.
                entry.button().setMessage(Component.literal(pending
                        && reward.status() == Status.AVAILABLE ? "Ожидание…" : reward.status().button));
            }

            int buttonX = layout.x() + 10;
            previousButton.setRectangle(22, 20, buttonX, layout.footerY());
            nextButton.setRectangle(22, 20, buttonX + 26, layout.footerY());
            previousButton.active = scroll > 0;
            nextButton.active = scroll < layout.maxScroll();
            boolean compactLayout = layout.width() < 430;
            int todayWidth = compactLayout ? 59 : 82;
            todayButton.setRectangle(todayWidth, 20, buttonX + 54, layout.footerY());
            todayButton.setMessage(Component.literal(state.ended() ? "День 28" : "Сегодня"));
            int closeWidth = compactLayout ? 57 : 76;
            closeButton.setRectangle(closeWidth, 20, layout.x() + layout.width() - closeWidth - 10, layout.footerY());

            // The buy button fills the gap between the today button and the close button, at most
            // 180 pixels wide. Below 125 pixels it shows only the price.
            int buyX = buttonX + 54 + todayWidth + 6;
            int buyWidth = Math.min(180, Math.max(1, closeButton.getX() - buyX - 6));
            buyButton.setRectangle(buyWidth, 20, buyX, layout.footerY());
            buyButton.active = !state.elite() && !state.ended() && !state.buyUrl().isBlank() && !pending;
            buyButton.setMessage(Component.literal(state.elite() ? "Элита активна"
                    : (buyWidth < 125 ? state.priceRub() + " ₽" : "Элита · " + state.priceRub() + " ₽")));
            buyButton.setTooltip(Tooltip.create(Component.literal(state.elite()
                    ? "Элитная дорожка активна на текущий цикл из 28 дней."
                    : "Элитный Пропуск — " + state.priceRub() + " ₽. Доступ до конца текущего цикла. "
                    + "Пропущенные дни не возвращаются. Открыть сайт покупки.")));
        }

        /**
         * Re-lays out the buttons first so widget positions match this frame's geometry and
         * scroll.
         */
        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
            Layout layout = layout();
            updateButtons();
            graphics.fill(0, 0, width, height, 0xC20B1017);
            bevel(graphics, layout.x(), layout.y(), layout.width(), layout.height(),
                    0xFF111A27, 0xFF536071, 0xFF070B11);
            graphics.fill(layout.x() + 2, layout.y() + 2, layout.x() + layout.width() - 2,
                    layout.y() + 5, GOLD);

            // Without state, only the loading text is drawn, and returning before super keeps the
            // unconfigured buttons off screen.
            if (state == null) {
                graphics.centeredText(font, "Загружаем пропуск…", width / 2, height / 2, TEXT);
                return;
            }

            renderHeader(graphics, layout, mouseX, mouseY);
            renderLabels(graphics, layout);

            Reward hoveredReward = null;
            int hoveredDay = 0;
            boolean hoveredElite = false;

            // The scissor clips partly visible cards at the strip edges and between the day labels
            // and the scrollbar.
            graphics.enableScissor(layout.left(), layout.daysY(),
                    layout.right(), layout.scrollbarY());
            for (Day day : state.days()) {
                int cardX = layout.left() + (day.day() - 1) * layout.column() - (int) scroll;
                // Skips cards that lie wholly outside the strip. The 8-pixel gap counts here,
                // unlike in cardRight below.
                if (cardX + layout.column() <= layout.left() || cardX >= layout.right()) {
                    continue;
                }
                boolean today = !state.ended() && day.day() == state.day();
                int labelColor = 0xFF223044;
                graphics.fill(cardX, layout.daysY(), cardX + layout.column() - 8,
                        layout.daysY() + 16, today ? 0xFF6B512A : labelColor);
                graphics.centeredText(font, "ДЕНЬ " + day.day() + (today ? " · СЕГОДНЯ" : ""),
                        cardX + (layout.column() - 8) / 2,
                        layout.daysY() + 4, today ? GOLD : MUTED);
                renderReward(graphics, cardX, layout.freeY(), layout, day.free(), false, today);
                renderReward(graphics, cardX, layout.eliteY(), layout, day.elite(), true, today);

                int cardRight = cardX + layout.column() - 8;
                // Hit testing is limited to the visible part of the card, so a clipped card cannot
                // show a tooltip from outside the strip.
                if (mouseX >= Math.max(cardX, layout.left()) && mouseX < Math.min(cardRight, layout.right())) {
                    if (mouseY >= layout.freeY() && mouseY < layout.freeY() + layout.laneHeight()) {
                        hoveredReward = day.free();
                        hoveredDay = day.day();
                    } else if (mouseY >= layout.eliteY() && mouseY < layout.eliteY() + layout.laneHeight()) {
                        hoveredReward = day.elite();
                        hoveredDay = day.day();
                        hoveredElite = true;
                    }
                }
            }
            graphics.disableScissor();

            int trackY = layout.scrollbarY();
            graphics.fill(layout.left(), trackY, layout.right(), trackY + 4, 0xFF293546);
            // Thumb width is proportional to the visible fraction of the strip, at least 18
            // pixels. For example, 878 × 878 / 4200 gives 183.
            int thumbWidth = Math.max(18, layout.viewport() * layout.viewport() / (28 * layout.column()));
            // The thumb position maps scroll onto the free track. With scroll 986 of 3314 and
            // track 878 − 183 = 695, the offset is 206.
            int thumbX = layout.left() + (int) ((scroll / Math.max(1, layout.maxScroll()))
                    * (layout.viewport() - thumbWidth));
            graphics.fill(thumbX, trackY, thumbX + thumbWidth, trackY + 4, GOLD);

            if (!layout.compact()) {
                graphics.text(font, "Колесо / стрелки — дни   ·   Награды меняются в 11:00 МСК",
                        layout.x() + 12, layout.footerY() + 25, MUTED, false);
            }

            // Widgets are drawn after the cards, and the reward tooltip after the widgets, so it
            // appears above the buttons.
            super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
            if (hoveredReward != null) {
                tooltip(graphics, hoveredReward, hoveredDay, hoveredElite, mouseX, mouseY);
            }
        }

        private void renderHeader(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
            int x = layout.x() + 12;
            int y = layout.y() + 12;
            graphics.text(font, "ПРОПУСК", x, y, GOLD, true);
            // Rounds remaining milliseconds up to whole seconds, so 1001 ms shows as 2 s. Negative
            // values clamp to 0. For example, 3725 s formats as 01:02:05.
            long remainingSeconds = Math.max(0, (state.nextReset() - state.now() + 999) / 1000);
            String timer = state.ended() ? "ЦИКЛ ЗАВЕРШЁН"
                    : state.expired() ? "Обновляем день…"
                    : String.format(Locale.ROOT, "%02d:%02d:%02d",
                    remainingSeconds / 3600, remainingSeconds % 3600 / 60, remainingSeconds % 60);
            String resetText = layout.width() >= 570 ? "До 11:00 МСК  " + timer : timer;
            graphics.text(font, resetText, layout.x() + layout.width() - 12 - font.width(resetText),
                    y, GOLD, true);

            String subtitle = "Цикл " + state.cycle() + "  ·  "
                    + (state.ended() ? "28 дней завершены" : "День " + state.day() + " из 28")
                    + (state.elite() ? "  ·  Элита активна" : "");
            // A notice replaces the subtitle line. Because text() may cut it short, hovering over
            // that line shows the full notice as a tooltip.
            String line = notice.isBlank() ? subtitle : notice;
            text(graphics, line, x, y + 16, layout.width() - 24,
                    notice.isBlank() ? MUTED : 0xFFBEE5CF);
            if (!notice.isBlank() && mouseX >= x && mouseX < layout.x() + layout.width() - 12
                    && mouseY >= y + 14 && mouseY <= y + 27) {
                graphics.setTooltipForNextFrame(font.split(Component.literal(notice),
                        Math.min(320, Math.max(80, width - 30))), mouseX, mouseY);
            }
            if (!layout.compact()) {
                graphics.text(font, "Две дорожки. Одна награда в каждой — каждый день.",
                        x, y + 35, TEXT, false);
            }
        }

        /**
         * Draws the static lane headers in the left gutter beside the scrolling strip. The elite
         * icon changes once the elite pass is active.
         */
        private void renderLabels(GuiGraphicsExtractor graphics, Layout layout) {
            int cardX = layout.x() + 7;
            int cardWidth = layout.left() - cardX - 5;
            bevel(graphics, cardX, layout.freeY(), cardWidth, layout.laneHeight(),
                    0xFF1B302C, 0xFF427357, 0xFF0B1715);
            bevel(graphics, cardX, layout.eliteY(), cardWidth, layout.laneHeight(),
                    0xFF342B1E, 0xFF8B6830, 0xFF18140E);
            graphics.centeredText(font, "FREE", cardX + cardWidth / 2, layout.freeY() + 9, 0xFF8DDCA3);
            graphics.centeredText(font, "ЭЛИТА", cardX + cardWidth / 2, layout.eliteY() + 9, GOLD);
            graphics.item(new ItemStack(Items.CHEST),
                    cardX + (cardWidth - 16) / 2, layout.freeY() + Math.min(30, layout.laneHeight() - 22));
            graphics.item(new ItemStack(state.elite() ? Items.NETHER_STAR : Items.TRIPWIRE_HOOK),
                    cardX + (cardWidth - 16) / 2, layout.eliteY() + Math.min(30, layout.laneHeight() - 22));
            // The caption under each label is drawn only when the gutter and lane are large enough
            // to fit it below the icon.
            if (cardWidth > 50 && layout.laneHeight() > 90) {
                graphics.centeredText(font, "Для всех", cardX + cardWidth / 2, layout.freeY() + 65, MUTED);
                graphics.centeredText(font, state.elite() ? "Активна" : "Закрыта",
                        cardX + cardWidth / 2, layout.eliteY() + 65, MUTED);
            }
        }

        /**
         * Draws one card at the given scrolled x. A today card gets a gold border, and a claimed
         * reward gets a green surface.
         */
        private void renderReward(GuiGraphicsExtractor graphics, int cardX, int y,
                                  Layout layout, Reward reward, boolean elite, boolean today) {
            int width = layout.column() - 8;
            int height = layout.laneHeight();
            int surface = elite ? 0xFF29251F : 0xFF1A2837;
            if (reward.status() == Status.CLAIMED) {
                surface = 0xFF1D332C;
            }
            int darkBorder = elite ? 0xFF62502C : 0xFF3C4B60;
            bevel(graphics, cardX, y, width, height, surface, today ? GOLD : darkBorder, 0xFF0B1118);
            // The 3-pixel stripe on the left edge shows the reward status colour.
            graphics.fill(cardX + 1, y + 1, cardX + 4, y + height - 1, reward.status().color);

            if (layout.compact()) {
                graphics.item(reward.preview(), cardX + 9, y + 8);
                text(graphics, "×" + reward.amount(), cardX + 31, y + 8, width - 38, reward.status().color);
                text(graphics, reward.name(), cardX + 9, y + 27, width - 17, TEXT);
            } else {
                graphics.fill(cardX + width / 2 - 22, y + 9, cardX + width / 2 + 22, y + 51, 0xFF111A24);
                // The preview is drawn at double size about the card centre. The matrix push and
                // pop keep the scale from affecting later drawing.
                graphics.pose().pushMatrix();
                graphics.pose().translate(cardX + width / 2.0F - 16, y + 14);
                graphics.pose().scale(2, 2);
                graphics.item(reward.preview(), 0, 0);
                graphics.pose().popMatrix();
                String amount = "×" + reward.amount();
                graphics.text(font, amount, cardX + width - 9 - font.width(amount), y + 43, TEXT, true);
                int lineY = y + 57;
                // The reward name wraps to the card width and shows at most two lines.
                for (FormattedCharSequence line : font.split(Component.literal(reward.name()), width - 16)
                        .stream().limit(2).toList()) {
                    graphics.centeredText(font, line, cardX + width / 2, lineY, TEXT);
                    lineY += 11;
                }
                // The status description is shown only on tall cards, where it does not overlap
                // the button area.
                if (height > 118) {
                    text(graphics, reward.status().description, cardX + 8, y + height - 42, width - 16, reward.status().color);
                }
            }

            // When the card's button is clipped, show its label as plain text instead.
            int buttonLeft = cardX + 6;
            // These bounds match the visibility test in updateButtons, so exactly one of the
            // button or this text is drawn.
            int buttonRight = cardX + layout.column() - 14;
            if (buttonLeft < layout.left() || buttonRight > layout.right()) {
                graphics.centeredText(font, reward.status().button, cardX + width / 2,
                        y + height - 18, reward.status().color);
            }
        }

        /**
         * Builds the lines for the hovered card: name and amount, day and lane, an optional
         * description, the status, and a note about the elite pass for players who lack it.
         */
        private void tooltip(GuiGraphicsExtractor graphics, Reward reward, int day, boolean elite, int mouseX, int mouseY) {
            int maxWidth = Math.min(320, Math.max(120, width - 36));
            List<FormattedCharSequence> lines = new ArrayList<>();
            lines.addAll(font.split(Component.literal(reward.name() + " ×" + reward.amount()), maxWidth));
            lines.addAll(font.split(Component.literal("День " + day + " · "
                    + (elite ? "Элитная дорожка" : "Бесплатная дорожка")), maxWidth));
            if (!reward.description().isBlank()) {
                lines.addAll(font.split(Component.literal(reward.description()), maxWidth));
            }
            lines.addAll(font.split(Component.literal(reward.status().description), maxWidth));
            if (elite && !state.elite()) {
                lines.addAll(font.split(Component.literal("Элита приобретается на текущий цикл из 28 дней."), maxWidth));
            }
            graphics.setTooltipForNextFrame(lines, mouseX, mouseY);
        }

        /**
         * Draws single-line text cut to maxWidth with a trailing ellipsis. The ellipsis width is
         * reserved first so the result still fits.
         */
        private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int maxWidth, int color) {
            if (maxWidth <= 0) {
                return;
            }
            String display = font.width(value) <= maxWidth ? value
                    : font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width("…"))) + "…";
            graphics.text(font, display, x, y, color, false);
        }

        /**
         * Fills the surface, then draws a 1-pixel light edge on the top and left and a shadow edge
         * on the bottom and right.
         */
        private static void bevel(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                  int surface, int light, int shadow) {
            graphics.fill(x, y, x + width, y + height, surface);
            graphics.fill(x, y, x + width, y + 1, light);
            graphics.fill(x, y, x + 1, y + height, light);
            graphics.fill(x, y + height - 1, x + width, y + height, shadow);
            graphics.fill(x + width - 1, y, x + width, y + height, shadow);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
            // Horizontal scrolling is used when present; otherwise vertical wheel input is
            // inverted. One notch of wheel-up scrolls left by 0.7 of a column, 105 pixels at
            // column 150.
            move((horizontal != 0 ? horizontal : -vertical) * layout().column() * 0.7);
            return true;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            Layout layout = layout();
            // A band from 2 pixels above to 7 pixels below the 4-pixel track is clickable, which
            // makes the thin bar easy to grab.
            if (event.button() == 0 && event.y() >= layout.scrollbarY() - 2
                    && event.y() <= layout.scrollbarY() + 7
                    && event.x() >= layout.left() && event.x() <= layout.right()) {
                dragging = true;
                dragScroll(event.x());
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
            if (dragging && event.button() == 0) {
                dragScroll(event.x());
                return true;
            }
            return super.mouseDragged(event, deltaX, deltaY);
        }

        /**
         * Maps the pointer position onto the scroll range as a proportion. A click halfway along
         * an 878-pixel viewport gives 0.5 × 3314 = 1657.
         */
        private void dragScroll(double mouseX) {
            Layout layout = layout();
            scroll = Math.clamp((mouseX - layout.left()) / Math.max(1, layout.viewport())
                    * layout.maxScroll(), 0, layout.maxScroll());
            updateButtons();
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            if (dragging) {
                dragging = false;
                return true;
            }
            return super.mouseReleased(event);
        }

        /**
         * Left and right arrows step one column, Page Up and Page Down step one viewport, and Home
         * and End move by the full range, which the clamp turns into the two ends.
         */
        @Override
        public boolean keyPressed(KeyEvent event) {
            return switch (event.key()) {
                case InputConstants.KEY_LEFT -> {
                    move(-layout().column());
                    yield true;
                }
                case InputConstants.KEY_RIGHT -> {
                    move(layout().column());
                    yield true;
                }
                case InputConstants.KEY_PAGEUP -> {
                    move(-layout().viewport());
                    yield true;
                }
                case InputConstants.KEY_PAGEDOWN -> {
                    move(layout().viewport());
                    yield true;
                }
                case InputConstants.KEY_HOME -> {
                    move(-layout().maxScroll());
                    yield true;
                }
                case InputConstants.KEY_END -> {
                    move(layout().maxScroll());
                    yield true;
                }
                default -> super.keyPressed(event);
            };
        }

        @Override
        public void onClose() {
            // A user-initiated close always ends the session, even if the link dialog flag was
            // left set.
            linkDialog = false;
            sendClose();
            super.onClose();
        }

        @Override
        public void removed() {
            // The purchase link dialog replaces this screen; the session stays open until it returns.
            if (!linkDialog) {
                sendClose();
            }
            super.removed();
        }

        /**
         * Sends CLOSE at most once per showing. The flag is set even when nothing can be sent, so
         * a later call stays silent.
         */
        private void sendClose() {
            if (closeSent) {
                return;
            }
            closeSent = true;
            if (supported && minecraft.getConnection() != null) {
                ClientPlayNetworking.send(new Payload("CLOSE"));
            }
        }

        /**
         * Keeping the game running while the pass is open lets the timer and server updates
         * continue in single-player.
         */
        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }
}

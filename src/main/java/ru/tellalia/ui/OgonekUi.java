/*
 * Shows a daily-streak screen inside the Minecraft client, built from state the server sends as
 * text messages on a single custom payload channel, and sends the player's actions back over that
 * channel. Incoming messages are handled on the client thread by receive, which parses the JSON
 * into an immutable State held in a static field. OgonekScreen reads that shared State on every
 * frame rather than keeping its own copy. It also sends action names and a single CLOSE message
 * when it goes away. Joining or leaving a server clears the State and the serverAvailable flag, so
 * nothing carries over between connections.
 */
package ru.tellalia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a native Minecraft UI for Ogonëk, driven by view data sent by the server.
 */
public final class OgonekUi {
	private static final Logger LOGGER = LoggerFactory.getLogger("TellaLiaUI/Ogonek");
	/**
	 * Byte cap on a payload's UTF-8 body, checked both when encoding and when decoding.
	 */
	private static final int MAX_PAYLOAD_BYTES = 16384;
	/**
	 * Latest parsed server state, or null before the first OPEN or STATE message and after a join
	 * or disconnect; it is replaced whole and never changed in place.
	 */
	private static State state;
	/**
	 * True once a READY has been sent or a state has arrived on this connection; requests and
	 * CLOSE are only sent while it is set.
	 */
	private static boolean serverAvailable;

	private OgonekUi() {}

	/**
	 * Must run once at client start-up: the payload type is registered in both directions, because
	 * the same string payload carries server messages and client replies.
	 */
	public static void initialize() {
		PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC);
		// Network callbacks arrive off the main thread, so handling is moved onto the client
		// thread through execute before any screen or static state is touched.
		ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
				context.client().execute(() -> receive(context.client(), payload.message())));
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			state = null;
			serverAvailable = false;
			// canSend is true only if the server has announced this channel, so READY goes out at
			// once in that case; otherwise the client waits for a HELLO.
			if (ClientPlayNetworking.canSend(Payload.TYPE)) sendReady();
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			state = null;
			serverAvailable = false;
		});
	}

	/**
	 * Protocol handshake reply; setting serverAvailable here enables the screen's buttons even
	 * before the first state arrives.
	 */
	private static void sendReady() {
		ClientPlayNetworking.send(new Payload("READY|1"));
		serverAvailable = true;
	}

	/**
	 * Dispatches one server message by its prefix; unknown prefixes are ignored without any
	 * effect.
	 */
	private static void receive(Minecraft client, String message) {
		// A task queued just before a disconnect can run afterwards; with no connection the
		// message is dropped.
		if (client.getConnection() == null) return;
		try {
			if (message.equals("HELLO|1")) {
				sendReady();
			} else if (message.startsWith("OPEN|") || message.startsWith("STATE|")) {
				boolean open = message.startsWith("OPEN|");
				// Strips the prefix: "OPEN|" is five characters and "STATE|" six, leaving only the
				// JSON body.
				State next = parseState(message.substring(open ? 5 : 6));
				state = next;
				serverAvailable = true;
				// An open screen only gets the new notice, since it reads the static state itself;
				// a STATE message with no screen open updates state silently, and only OPEN
				// creates a screen.
				if (client.screen instanceof OgonekScreen screen) {
					screen.received(next.notice());
				} else if (open) {
					client.setScreen(new OgonekScreen());
				}
			} else if (message.startsWith("ERROR|")) {
				// Error text is cut to 320 characters and cleaned before it is shown in the screen
				// or in chat.
				String error = clean(message.substring(6), 320);
				if (client.screen instanceof OgonekScreen screen) {
					screen.received(error);
				} else {
					client.gui.getChat().addClientSystemMessage(Component.literal(error));
				}
			}
		} catch (RuntimeException exception) {
			LOGGER.warn("Ignored invalid Ogonek packet ({})", exception.getClass().getSimpleName());
			if (client.screen instanceof OgonekScreen screen) {
				screen.received("Не удалось прочитать ответ сервера. Откройте /ogonek ещё раз.");
			}
		}
	}

	/**
	 * Validates the whole object before building State, so a partially valid message never
	 * replaces the current state.
	 */
	private static State parseState(String json) {
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		if (number(object, "version", 1) != 1) throw new IllegalArgumentException("protocol version");
		int limit = number(object, "limit", 100);
		// remaining is bounded by limit, which is itself at most 100; for example limit 3 with
		// remaining 4 is rejected.
		int remaining = number(object, "remaining", limit);
		LocalDate serverDate = LocalDate.parse(string(object, "serverDate", 10, false));
		List<Day> history = new ArrayList<>();
		Set<LocalDate> dates = new HashSet<>();
		JsonArray days = object.getAsJsonArray("history");
		// At most 28 entries, matching the 28-cell calendar grid drawn by the screen.
		if (days == null || days.size() > 28) throw new IllegalArgumentException("history length");
		for (JsonElement element : days) {
			JsonObject day = element.getAsJsonObject();
			LocalDate date = LocalDate.parse(string(day, "date", 10, false));
			Kind kind = Kind.valueOf(string(day, "kind", 10, false));
			// Each date must fall in the 28-day window ending on serverDate (minusDays(27) through
			// serverDate inclusive) and appear only once; HashSet.add returns false on a
			// duplicate.
			if (date.isAfter(serverDate) || date.isBefore(serverDate.minusDays(27)) || !dates.add(date)) {
				throw new IllegalArgumentException("history date");
			}
			history.add(new Day(date, kind));
		}
		// Sorted by date so the list order does not depend on the order the server sent.
		history.sort(Comparator.comparing(Day::date));
		// previous and dailyMode are optional and default to 0 and false; every other field is
		// required.
		return new State(
				number(object, "current", Integer.MAX_VALUE),
				number(object, "best", Integer.MAX_VALUE),
				object.has("previous") ? number(object, "previous", Integer.MAX_VALUE) : 0,
				number(object, "missed", Integer.MAX_VALUE),
				remaining, limit, bool(object, "canRestore"), bool(object, "blue"),
				serverDate, string(object, "zone", 64, false), List.copyOf(history),
				string(object, "notice", 320, true),
				string(object, "restoreReason", 320, true),
				object.has("dailyMode") && bool(object, "dailyMode"),
				parseTask(object));
	}

	/**
	 * Returns null when task is absent or JSON null; the screen shows a loading text in that case.
	 */
	private static Task parseTask(JsonObject object) {
		if (!object.has("task") || object.get("task").isJsonNull()) return null;
		JsonObject task = object.getAsJsonObject("task");
		String kind = string(task, "kind", 16, false);
		// Only these three kinds pass, so title's default branch can only be MONSTER.
		if (!Set.of("WOOD", "CROP", "MONSTER").contains(kind)) {
			throw new IllegalArgumentException("task kind");
		}
		int goal = number(task, "target", 100_000);
		int progress = number(task, "progress", 100_000);
		// target of at least 1 keeps the progress fraction from dividing by zero, and progress is
		// capped at target; for example target 10 with progress 12 is rejected.
		if (goal < 1 || progress > goal) throw new IllegalArgumentException("task progress");
		return new Task(kind, goal, progress, bool(task, "completed"));
	}

	/**
	 * Reads a required non-negative whole number up to maximum; a missing key, a non-number or a
	 * string such as "5" is rejected.
	 */
	private static int number(JsonObject object, String key, int maximum) {
		JsonElement value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
			throw new IllegalArgumentException(key);
		}
		// intValueExact throws ArithmeticException for fractions such as 2.5 and for values
		// outside int range, which receive catches like any other parse error.
		int number = value.getAsBigDecimal().intValueExact();
		if (number < 0 || number > maximum) throw new IllegalArgumentException(key);
		return number;
	}

	private static boolean bool(JsonObject object, String key) {
		JsonElement value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
			throw new IllegalArgumentException(key);
		}
		return value.getAsBoolean();
	}

	/**
	 * Optional strings turn an absent key or a JSON null into an empty string; required ones must
	 * be present JSON strings.
	 */
	private static String string(JsonObject object, String key, int maximum, boolean optional) {
		JsonElement value = object.get(key);
		if (optional && (value == null || value.isJsonNull())) return "";
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
			throw new IllegalArgumentException(key);
		}
		String text = value.getAsString();
		// Over-long strings are rejected here rather than cut short, unlike the ERROR text, which
		// clean truncates.
		if (text.length() > maximum) throw new IllegalArgumentException(key);
		return clean(text, maximum);
	}

	/**
	 * Truncates to maximum characters, turns control characters and the section sign (Minecraft's
	 * formatting-code prefix) into spaces, then strips the ends, so server text cannot add line
	 * breaks or formatting.
	 */
	private static String clean(String text, int maximum) {
		return text.substring(0, Math.min(text.length(), maximum))
				.replaceAll("[\\p{Cntrl}§]", " ").strip();
	}

	/**
	 * The body is the raw UTF-8 bytes with no length prefix; the decoder takes every readable byte
	 * of the buffer as the message.
	 */
	private record Payload(String message) implements CustomPacketPayload {
		private static final CustomPacketPayload.Type<Payload> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("tellalia", "ogonek_ui"));

		/** Strict codec: malformed UTF-8 is rejected instead of silently replaced. */
		private static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
				(buffer, payload) -> {
					// Oversize outgoing messages throw here instead of being truncated.
					byte[] bytes = payload.message().getBytes(StandardCharsets.UTF_8);
					if (bytes.length > MAX_PAYLOAD_BYTES) throw new IllegalArgumentException("Ogonek payload too large");
					buffer.writeBytes(bytes);
				},
				buffer -> {
					// Reading the full remaining size relies on the payload buffer holding only
					// this message.
					int size = buffer.readableBytes();
					if (size > MAX_PAYLOAD_BYTES) throw new IllegalArgumentException("Ogonek payload too large");
					byte[] bytes = new byte[size];
					buffer.readBytes(bytes);
					try {
						// A strict decoder is used because String's byte constructor would replace
						// bad sequences with a substitute character; here they throw instead.
						return new Payload(StandardCharsets.UTF_8.newDecoder()
								.onMalformedInput(CodingErrorAction.REPORT)
								.onUnmappableCharacter(CodingErrorAction.REPORT)
								.decode(ByteBuffer.wrap(bytes)).toString());
					} catch (CharacterCodingException exception) {
						throw new IllegalArgumentException("Invalid Ogonek UTF-8", exception);
					}
				});

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Calendar cell states with a label and ARGB background and text colours; EMPTY is only made
	 * by the screen for dates with no history entry and is never accepted from the server.
	 */
	private enum Kind {
		VISIT("День засчитан", 0xffb86c20, 0xffffcf72),
		RESTORED("Восстановлен", 0xff476a48, 0xffbce3a5),
		MISSED("Пропущен", 0xff255265, 0xff91e9f3),
		EMPTY("До начала серии", 0xff262729, 0xff777c7e);

		final String label;
		final int background;
		final int foreground;

		Kind(String label, int background, int foreground) {
			this.label = label;
			this.background = background;
			this.foreground = foreground;
		}
	}

	private record Day(LocalDate date, Kind kind) {}

	/**
	 * target and progress are validated by parseTask so that 0 is less than or equal to progress,
	 * progress is at most target, and target is at least 1.
	 */
	private record Task(String kind, int target, int progress, boolean completed) {
		String title() {
			return switch (kind) {
			case "WOOD" -> "Добыть древесину";
			case "CROP" -> "Собрать зрелый урожай";
			default -> "Победить монстров";
			};
		}
	}

	private record State(int current, int best, int previous, int missed, int remaining,
			int limit, boolean canRestore, boolean blue, LocalDate serverDate, String zone,
			List<Day> history, String notice, String restoreReason, boolean dailyMode, Task task) {}

	/**
	 * A new instance is created for each OPEN received while no Ogonek screen is shown; all data
	 * comes from the static state, and the fields below hold only scroll, request and animation
	 * state.
	 */
	private static final class OgonekScreen extends Screen {
		private static final SpriteId FIRE = new SpriteId(
				TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/fire_0"));
		private static final SpriteId SOUL_FIRE = new SpriteId(
				TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/soul_fire_0"));
		private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		private static final int TEXT = 0xffece4d2;
		private static final int MUTED = 0xffb2aea3;

		/**
		 * Pixel offset of the body inside the clipped content area; kept between 0 and
		 * contentHeight minus the viewport.
		 */
		private double scroll;
		/**
		 * Unscrolled height of the body from the last frame, used to bound scrolling.
		 */
		private int contentHeight;
		private Button restoreButton;
		private Button newButton;
		private Button closeButton;
		/**
		 * True from sending an action until any reply or the timeout; blocks a second request.
		 */
		private boolean pending;
		/**
		 * Ensures only one CLOSE, since both onClose and removed call sendClose.
		 */
		private boolean closeSent;
		/**
		 * System.nanoTime at send, for the eight-second reply timeout in tick.
		 */
		private long sentAt;
		private String notice;
		/**
		 * Animated fill fraction of the task bar, eased toward the real progress each frame.
		 */
		private double shownProgress;
		private long animationTime = System.nanoTime();
		/**
		 * nanoTime of the first frame that showed the task completed, or 0; drives the shine
		 * sweep.
		 */
		private long completedAt;

		OgonekScreen() {
			super(Component.literal("TellaLia · Огонёк"));
			notice = state == null ? "" : state.notice();
		}

		/**
		 * Screen calls init on first show and again after each resize, so buttons are rebuilt and
		 * then placed by updateButtons.
		 */
		@Override
		protected void init() {
			// While blue, the left button always restores; otherwise it skips the daily task if a
			// skip is possible, and falls back to RESTORE, which request drops unless canRestore.
			restoreButton = addRenderableWidget(Button.builder(Component.literal("Восстановить день"), button ->
					request((state != null && state.blue())
							? "RESTORE" : (canSkip() ? "SKIP" : "RESTORE"))).build());
			newButton = addRenderableWidget(Button.builder(Component.literal("Продолжить новую"), button ->
					request(unfinishedDaily() ? "SKIP" : "START_NEW")).build());
			closeButton = addRenderableWidget(Button.builder(Component.literal("Закрыть"), button -> onClose()).build());
			newButton.setTooltip(Tooltip.create(Component.literal(
					"Оставить новую серию и вернуть обычный огонь. Возможность восстановить прежнюю серию будет закрыта.")));
			updateButtons();
		}

		/**
		 * Called for any server reply or error and by the timeout: clears pending and shows the
		 * text, scrolling to the top only when there is something to read.
		 */
		void received(String text) {
			pending = false;
			notice = text;
			if (!text.isBlank()) scroll = 0;
			updateButtons();
		}

		/**
		 * True when daily mode has a loaded task that is not yet completed.
		 */
		private boolean unfinishedDaily() {
			return state != null && state.dailyMode() && state.task() != null && !state.task().completed();
		}

		/**
		 * A skip also needs at least one attempt left in the shared remaining pool.
		 */
		private boolean canSkip() {
			return unfinishedDaily() && state.remaining() > 0;
		}

		/**
		 * Rechecks the same conditions that enable the buttons, so a click that arrives as state
		 * changes is dropped instead of sent.
		 */
		private void request(String action) {
			if (pending || state == null || !serverAvailable || minecraft.getConnection() == null) return;
			if (action.equals("RESTORE") && !state.canRestore()) return;
			if (action.equals("START_NEW") && !state.blue()) return;
			if (action.equals("SKIP") && !canSkip()) return;
			pending = true;
			sentAt = System.nanoTime();
			notice = "Сохраняем на сервере…";
			scroll = 0;
			ClientPlayNetworking.send(new Payload(action));
			updateButtons();
		}

		@Override
		public void tick() {
			// Eight seconds in nanoseconds; on timeout the screen unlocks with a message, though a
			// late server reply is still shown when it arrives.
			if (pending && System.nanoTime() - sentAt > 8_000_000_000L) {
				received("Сервер пока не ответил. Можно повторить действие.");
			}
		}

		/**
		 * Fits a panel of at most 620 by 486 inside a 6-pixel margin and centres it. For a 400 by
		 * 300 window: panel 388 by 288 at (6, 6), footer 55 because the panel is narrower than
		 * 390, contentTop 44, bottom 6 + 288 − 55 − 8 = 231.
		 */
		private Layout layout() {
			int panelWidth = Math.max(1, Math.min(620, width - 12));
			int panelHeight = Math.max(1, Math.min(486, height - 12));
			int left = (width - panelWidth) / 2;
			int top = (height - panelHeight) / 2;
			// Narrow panels stack the close button on a second row, so the footer is taller.
			int footer = panelWidth < 390 ? 55 : 32;
			return new Layout(left, top, panelWidth, panelHeight, top + 38,
					Math.max(top + 39, top + panelHeight - footer - 8));
		}

		private void updateButtons() {
			// Returns early until init has created the buttons.
			if (restoreButton == null) return;
			Layout area = layout();
			int x = area.left + 10;
			int inner = Math.max(1, area.width - 20);
			int y = area.bottom + 6;
			boolean blue = state != null && state.blue();
			newButton.visible = blue;
			// Narrow case: restore and new share the first row with a 4-pixel gap, and close fills
			// the row below. An inner width of 368 with blue gives 182 + 4 + 182.
			if (area.width < 390) {
				int restoreWidth = blue ? Math.max(1, (inner - 4) / 2) : inner;
				restoreButton.setRectangle(restoreWidth, 20, x, y);
				newButton.setRectangle(Math.max(1, inner - restoreWidth - 4), 20, x + restoreWidth + 4, y);
				closeButton.setRectangle(inner, 20, x, y + 23);
			} else {
				// Wide case: close takes a fixed 74 pixels at the right, and the rest is split. An
				// inner width of 600 gives usable 520, and with blue restore is (520 − 6) / 2 =
				// 257 and new is 257.
				int closeWidth = 74;
				int usable = inner - closeWidth - 6;
				int restoreWidth = blue ? (usable - 6) / 2 : usable;
				restoreButton.setRectangle(restoreWidth, 20, x, y);
				newButton.setRectangle(usable - restoreWidth - 6, 20, x + restoreWidth + 6, y);
				closeButton.setRectangle(closeWidth, 20, x + inner - closeWidth, y);
			}
			// The left button is enabled when a restore is allowed, or when not blue and a skip is
			// possible, and never while a request is pending or before the server is known.
			restoreButton.active = state != null
					&& (state.canRestore() || (!blue && canSkip())) && !pending && serverAvailable;
			newButton.active = blue && (!unfinishedDaily() || canSkip()) && !pending && serverAvailable;
			newButton.setMessage(Component.literal(unfinishedDaily()
					? "Пропустить задание" : "Продолжить новую"));
			newButton.setTooltip(Tooltip.create(Component.literal(unfinishedDaily()
					? "Получить сегодняшний огонёк за одну попытку из общего запаса."
					: "Оставить новую серию и закрыть восстановление предыдущей.")));
			restoreButton.setMessage(Component.literal(pending ? "Ожидание…"
					: blue ? "Восстановить день"
					: canSkip() ? "Пропустить задание · 1 попытка"
					: (state != null && state.dailyMode())
					? (state.task() == null ? "Загрузка задания…"
					: (state.task().completed() ? "Сегодняшний день засчитан" : "Попытки закончились"))
					: "Восстановить день"));
			restoreButton.setTooltip(Tooltip.create(Component.literal(!blue && canSkip()
					? "Засчитать сегодняшний день без задания. Потратится одна попытка из общего запаса восстановлений и пропусков."
					: (state == null || state.restoreReason().isBlank()
					? "Одно восстановление заполняет ровно один пропущенный день."
					: state.restoreReason()))));
		}

		/**
		 * Runs every frame: re-places the buttons, draws the frame, draws the clipped body at the
		 * current scroll, then the scrollbar, and lets Screen draw the widgets last so they sit on
		 * top.
		 */
		@Override
		public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
			Layout area = layout();
			// Called every frame so button state and placement follow new server state and window
			// size without extra hooks.
			updateButtons();
			graphics.fill(0, 0, width, height, 0xba080a0d);
			bevel(graphics, area.left, area.top, area.width, area.height,
					0xff3a3833, 0xff777266, 0xff141510);
			int accent = state != null && state.blue() ? 0xff70dce6 : 0xffffb545;
			graphics.fill(area.left + 3, area.top + 3, area.left + area.width - 3, area.top + 5, accent);
			graphics.text(font, "ОГОНЁК", area.left + 12, area.top + 14, accent, true);
			if (area.width > 260) {
				String brand = "TELLALIA / каждый день";
				graphics.text(font, brand, area.left + area.width - 12 - font.width(brand),
						area.top + 15, MUTED, false);
			}
			graphics.fill(area.left + 8, area.top + 31, area.left + area.width - 8, area.top + 32, 0xff201f1c);
			graphics.enableScissor(area.left + 5, area.contentTop, area.left + area.width - 5, area.bottom);
			// The body is drawn shifted up by the scroll offset; the scissor hides whatever falls
			// outside contentTop to bottom.
			int bodyTop = area.contentTop - (int) scroll;
			if (state != null) {
				contentHeight = renderBody(graphics, area.left + 12, bodyTop,
						Math.max(1, area.width - 30), mouseX, mouseY, area, accent) - bodyTop;
			}
			graphics.disableScissor();
			int viewport = area.bottom - area.contentTop;
			int maxScroll = Math.max(0, contentHeight - viewport);
			// Re-clamped after measuring, because the content can shrink after a state change or
			// resize.
			scroll = Math.clamp(scroll, 0, maxScroll);
			if (maxScroll > 0) {
				int trackX = area.left + area.width - 9;
				// Thumb length is proportional to the visible share, with a minimum of 16; a
				// 187-pixel viewport over 500 pixels of content gives 187 × 187 / 500 = 69.
				int thumb = Math.max(16, viewport * viewport / contentHeight);
				int thumbTop = area.contentTop + (int) (scroll / maxScroll * (viewport - thumb));
				graphics.fill(trackX, area.contentTop, trackX + 3, area.bottom, 0xff171816);
				graphics.fill(trackX, thumbTop, trackX + 3, thumbTop + thumb, accent);
			}
			graphics.fill(area.left + 8, area.bottom + 1, area.left + area.width - 8, area.bottom + 2, 0xff777266);
			super.extractRenderState(graphics, mouseX, mouseY, delta);
		}

		/**
		 * Draws the body top-down from y and returns the y just below the last element, which the
		 * caller turns into contentHeight; state must be non-null here.
		 */
		private int renderBody(GuiGraphicsExtractor graphics, int x, int y, int w, int mouseX, int mouseY,
				Layout area, int accent) {
			if (!notice.isBlank()) {
				int boxHeight = font.split(Component.literal(notice), Math.max(1, w - 14)).size()
						* (font.lineHeight + 3) + 14;
				bevel(graphics, x, y, w, boxHeight, 0xff272e2a, 0xff777266, 0xff151c17);
				y = wrapped(graphics, notice, x + 7, y + 7, Math.max(1, w - 14), TEXT) + 15;
			}

			// The compact hero is used for a narrow body or a viewport shorter than 300 pixels.
			boolean narrow = w < 330 || area.bottom - area.contentTop < 300;
			int flameSize = narrow ? 64 : 96;
			int heroHeight = narrow ? 90 : 118;
			bevel(graphics, x, y, w, heroHeight, 0xff222321, 0xff141512, 0xff59564d);
			int flameX = x + (narrow ? 6 : 14);
			int flameY = y + 10;
			graphics.fill(flameX + 5, flameY + flameSize - 4, flameX + flameSize - 5,
					flameY + flameSize + 1, state.blue() ? 0xff426474 : 0xff6a4a29);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
					graphics.getSprite(state.blue() ? SOUL_FIRE : FIRE), flameX, flameY, flameSize, flameSize);
			int labelX = flameX + flameSize + 12;
			int labelWidth = Math.max(1, x + w - labelX - 8);
			text(graphics, state.blue() ? "ОГОНЬ ДУШ" : "СЕРИЯ ГОРИТ", labelX, y + 14, labelWidth, accent);
			float scale = narrow ? 1.8f : 2.5f;
			String current = Integer.toString(state.current());
			// Shrinks the big streak number so it fits the label width, but never below 0.8 times.
			scale = Math.min(scale, Math.max(0.8f, labelWidth / (float) Math.max(1, font.width(current))));
			graphics.pose().pushMatrix();
			graphics.pose().translate(labelX, y + 31);
			graphics.pose().scale(scale, scale);
			graphics.text(font, current, 0, 0, TEXT, true);
			graphics.pose().popMatrix();
			text(graphics, dayWord(state.current()) + " подряд", labelX, y + (narrow ? 53 : 60), labelWidth, TEXT);
			text(graphics, "Личный рекорд: " + state.best(), labelX, y + (narrow ? 71 : 80), labelWidth, MUTED);
			y += heroHeight + 10;

			if (state.blue()) {
				y = wrapped(graphics, "Пропущено: " + state.missed() + ". Предыдущая серия: "
						+ state.previous() + ". Сейчас растёт новая серия.", x, y, w, accent) + 4;
				y = wrapped(graphics, state.restoreReason().isBlank()
						? "Верните пропущенный день или продолжите новую серию с обычным огнём."
						: state.restoreReason(), x, y, w, MUTED) + 8;
			} else if (!state.dailyMode()) {
				y = wrapped(graphics, "Сегодняшний заход засчитан. Приходите завтра, чтобы огонёк рос!",
						x, y, w, MUTED) + 8;
			}

			if (state.dailyMode()) {
				Task task = state.task();
				String description = task == null ? "Загружаем задание…"
						: task.completed() ? "Сегодняшний огонёк получен"
						: task.title() + ": " + task.progress() + " / " + task.target();
				int lines = font.split(Component.literal(description), Math.max(1, w - 20)).size();
				int height = 40 + lines * (font.lineHeight + 3);
				bevel(graphics, x, y, w, height, 0xff232b27, 0xff677b60, 0xff111a15);
				text(graphics, "ЗАДАНИЕ НА СЕГОДНЯ", x + 9, y + 8, w - 18, accent);
				int after = wrapped(graphics, description, x + 9, y + 24, w - 18, TEXT);
				long now = System.nanoTime();
				// Frame time is capped at 0.1 s so a long pause does not jump the bar; easing
				// takes 1 − e^(−9·dt) of the gap each frame, about 14% at 60 frames per second and
				// about 59% at the cap.
				double dt = Math.min(0.1, (now - animationTime) / 1_000_000_000D);
				animationTime = now;
				double target = task == null ? 0 : (task.completed() ? 1
						: task.progress() / (double) task.target());
				shownProgress += (target - shownProgress) * (1 - Math.exp(-dt * 9));
				// Marks the first completed frame once and clears the mark when the task is no
				// longer complete, so the shine sweeps across the bar once over 1.6 s.
				if (task != null && task.completed() && completedAt == 0L) completedAt = now;
				if (task == null || !task.completed()) completedAt = 0L;
				graphics.fill(x + 9, after + 6, x + w - 9, after + 13, 0xff111813);
				int color = task != null && task.completed() ? 0xff91d884 : accent;
				graphics.fill(x + 9, after + 6, x + 9 + (int) ((w - 18) * shownProgress), after + 13, color);
				if (completedAt > 0L && now - completedAt < 1_600_000_000L) {
					int shine = x + 9 + (int) ((w - 18) * ((now - completedAt) / 1_600_000_000D));
					graphics.fill(shine, after + 6, Math.min(x + w - 9, shine + 3), after + 13, 0xfffff3b0);
				}
				y += height + 10;
			}
			text(graphics, state.dailyMode()
					? "ОБЩИЙ ЗАПАС · " + state.limit() + " В МЕСЯЦ"
					: "ВОССТАНОВЛЕНИЯ В ЭТОМ МЕСЯЦЕ", x, y, w, TEXT);
			y += 17;
			// At most three slots are drawn even when limit is higher; a slot is filled when its
			// index is below remaining, so remaining 2 of 3 fills the first two.
			for (int i = 0; i < Math.min(3, state.limit()); i++) {
				int slotX = x + i * 22;
				bevel(graphics, slotX, y, 17, 9, i < state.remaining() ? accent : 0xff242522,
						i < state.remaining() ? 0xffffe1a2 : 0xff171813, 0xff11120f);
			}
			text(graphics, state.remaining() + " из " + state.limit() + " осталось", x + 72, y + 1,
					Math.max(1, w - 72), MUTED);
			y += 25;

			text(graphics, "ПОСЛЕДНИЕ 28 ДНЕЙ", x, y, w, TEXT);
			y += 18;
			// Seven columns with 3-pixel gaps (6 gaps, 18 pixels); a 400-pixel body gives cells 54
			// wide, a grid 396 wide, and a 2-pixel offset to centre it.
			int cellWidth = Math.max(1, (w - 18) / 7);
			int gridWidth = cellWidth * 7 + 18;
			int gridX = x + (w - gridWidth) / 2;
			Day hovered = null;
			// Cell i shows serverDate minus (27 − i), so the last cell is today, laid out in 4
			// rows of 7 with rows 26 pixels apart; the 112-pixel step below covers those rows.
			for (int i = 0; i < 28; i++) {
				LocalDate date = state.serverDate().minusDays(27 - i);
				// Dates with no history entry are drawn as EMPTY.
				Day day = state.history().stream().filter(entry -> entry.date().equals(date))
						.findFirst().orElse(new Day(date, Kind.EMPTY));
				int cellX = gridX + i % 7 * (cellWidth + 3);
				int cellY = y + i / 7 * 26;
				boolean today = day.date().equals(state.serverDate());
				bevel(graphics, cellX, cellY, cellWidth, 23, day.kind.background,
						today ? 0xfffff2ce : 0xff111410,
						today ? accent : 0xff4b4e43);
				String dateText = Integer.toString(date.getDayOfMonth());
				graphics.centeredText(font, dateText, cellX + cellWidth / 2, cellY + 7, day.kind.foreground);
				if (day.kind == Kind.RESTORED) {
					graphics.fill(cellX + 3, cellY + 19, cellX + cellWidth - 3, cellY + 20, 0xffbce3a5);
				}
				// The hover check also requires the mouse to be inside the clipped area, so cells
				// scrolled out of view get no tooltip.
				if (mouseX >= cellX && mouseX < cellX + cellWidth
						&& mouseY >= cellY && mouseY < cellY + 23
						&& mouseY >= area.contentTop && mouseY < area.bottom) {
					hovered = day;
				}
			}
			y += 112;
			int legendColumns = w >= 390 ? 3 : 2;
			Kind[] legend = {Kind.VISIT, Kind.RESTORED, Kind.MISSED};
			for (int i = 0; i < legend.length; i++) {
				int lx = x + i % legendColumns * (w / legendColumns);
				int ly = y + i / legendColumns * 14;
				graphics.fill(lx, ly, lx + 7, ly + 7, legend[i].background);
				text(graphics, legend[i].label, lx + 12, ly, w / legendColumns - 14, MUTED);
			}
			y += legendColumns == 3 ? 20 : 34;
			y = wrapped(graphics, "День сервера: " + DATE.format(state.serverDate()) + " · " + state.zone(),
					x, y, w, MUTED) + 8;
			y = wrapped(graphics, (state.dailyMode() ? "Огонёк растёт за выполненное задание. Пропуск задания и восстановление дня тратят один общий запас. " : "") + "Один пропущенный день можно вернуть в день возвращения. Каждое восстановление заполняет ровно один день; всего "
					+ state.limit() + " на календарный месяц. Пропуск двух дней подряд разрывает серию.",
					x, y, w, MUTED) + 8;
			if (hovered != null) {
				graphics.setTooltipForNextFrame(Component.literal(DATE.format(hovered.date()) + " · "
						+ hovered.kind.label + (hovered.date().equals(state.serverDate()) ? " · сегодня" : "")),
						mouseX, mouseY);
			}
			return y + 6;
		}

		/**
		 * Picks the Russian plural form: 21 gives lastTwo 21 and remainder 1, so "день"; 3 gives
		 * "дня"; 112 gives lastTwo 12, so "дней".
		 */
		private static String dayWord(int count) {
			int lastTwo = count % 100;
			if (lastTwo >= 11 && lastTwo <= 14) return "дней";
			return switch (count % 10) {
			case 1 -> "день";
			case 2, 3, 4 -> "дня";
			default -> "дней";
			};
		}

		/**
		 * Word-wraps to width, draws each line with 3 pixels of leading, and returns the y below
		 * the last line.
		 */
		private int wrapped(GuiGraphicsExtractor graphics, String text, int x, int y, int width, int color) {
			for (FormattedCharSequence line : font.split(Component.literal(text), Math.max(1, width))) {
				graphics.text(font, line, x, y, color, false);
				y += font.lineHeight + 3;
			}
			return y;
		}

		private void text(GuiGraphicsExtractor graphics, String text, int x, int y, int width, int color) {
			if (width <= 0) return;
			// Text that does not fit is cut to leave room for an ellipsis and then has one
			// appended.
			String fitted = font.width(text) <= width
					? text : font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
			graphics.text(font, fitted, x, y, color, false);
		}

		/**
		 * Fills the box, then draws the top and left edges in light and the bottom and right edges
		 * in shadow, one pixel wide.
		 */
		private static void bevel(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
				int background, int light, int shadow) {
			graphics.fill(x, y, x + width, y + height, background);
			graphics.fill(x, y, x + width, y + 1, light);
			graphics.fill(x, y, x + 1, y + height, light);
			graphics.fill(x, y + height - 1, x + width, y + height, shadow);
			graphics.fill(x + width - 1, y, x + width, y + height, shadow);
		}

		@Override
		public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
			Layout area = layout();
			// Each scroll step moves 24 pixels; a positive vertical value scrolls toward the top,
			// and the result is clamped to the same maximum as in rendering.
			scroll = Math.clamp(scroll - vertical * 24, 0, Math.max(0, contentHeight - area.bottom + area.contentTop));
			return true;
		}

		/**
		 * Four key codes are consumed for scrolling; all other keys go to Screen.
		 */
		@Override
		public boolean keyPressed(KeyEvent event) {
			if (event.key() == InputConstants.KEY_PAGEUP || event.key() == InputConstants.KEY_PAGEDOWN
					|| event.key() == InputConstants.KEY_HOME || event.key() == InputConstants.KEY_END) {
				Layout area = layout();
				int viewport = area.bottom - area.contentTop;
				int max = Math.max(0, contentHeight - viewport);
				// The first two move one viewport minus 20 pixels, keeping some overlap; the
				// others jump to the top or the bottom.
				scroll = switch (event.key()) {
					case InputConstants.KEY_PAGEUP -> Math.max(0, scroll - viewport + 20);
					case InputConstants.KEY_PAGEDOWN -> Math.min(max, scroll + viewport - 20);
					case InputConstants.KEY_HOME -> 0;
					case InputConstants.KEY_END -> max;
					default -> scroll;
				};
				return true;
			}
			return super.keyPressed(event);
		}

		/**
		 * Both close paths send CLOSE; the closeSent flag keeps it to one message per screen
		 * instance.
		 */
		@Override
		public void onClose() {
			sendClose();
			super.onClose();
		}

		@Override
		public void removed() {
			sendClose();
			super.removed();
		}

		/**
		 * CLOSE is skipped when the server never became available or the connection is already
		 * gone.
		 */
		private void sendClose() {
			if (closeSent) return;
			closeSent = true;
			if (serverAvailable && minecraft.getConnection() != null) {
				ClientPlayNetworking.send(new Payload("CLOSE"));
			}
		}

		/**
		 * Returning false keeps the game running while the screen is open.
		 */
		@Override
		public boolean isPauseScreen() {
			return false;
		}

		private record Layout(int left, int top, int width, int height,
				int contentTop, int bottom) {}
	}
}

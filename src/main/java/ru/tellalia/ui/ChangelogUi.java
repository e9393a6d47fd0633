/*
 * Client side of a changelog exchange over one string payload channel, which is registered in both
 * directions. On join the client sends READY|1, and receive handles the incoming HELLO|1, OPEN|
 * and RESET|LOBBY messages. An OPEN| message carries JSON that parse validates into Release and
 * Section records. A valid release waits in the static pending field until tick finds the player
 * idle with no screen open; it is then shown in ReleaseScreen and acknowledged with OPENED|.
 * Closing the screen sends SEEN| once, unless a reset closed it. Join, disconnect and reset all
 * clear the shared state.
 */
package ru.tellalia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.LoggerFactory;

public final class ChangelogUi {
	/**
	 * Release waiting to be shown. It is written by receive and consumed by tick, both on the
	 * client thread.
	 */
	private static Release pending;
	/**
	 * Set when HELLO|1 or a valid OPEN| arrives, and cleared on join, disconnect and lobby reset.
	 */
	private static boolean supported;

	private ChangelogUi() {
	}

	/**
	 * Registering the payload in both play directions lets the same record carry incoming commands
	 * and outgoing replies.
	 */
	public static void initialize() {
		PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC);
		ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
			context.client().execute(() -> receive(context.client(), payload.message())));
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			pending = null;
			supported = false;
			// READY|1 is sent only when the server has registered the channel; otherwise the join
			// sends nothing.
			if (ClientPlayNetworking.canSend(Payload.TYPE)) {
				send("READY|1");
			}
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			pending = null;
			supported = false;
		});
		ClientTickEvents.END_CLIENT_TICK.register(ChangelogUi::tick);
	}

	/**
	 * Waits until a player and a connection exist, no screen is open, and the player is neither
	 * dying nor recently hurt, so the changelog never replaces another screen.
	 */
	static void tick(Minecraft client) {
		if (pending == null || client.player == null || client.getConnection() == null || client.screen != null
			|| client.player.isDeadOrDying() || client.player.hurtTime > 0) {
			return;
		}
		Release release = pending;
		// Clearing pending before opening means a later tick cannot reopen the same release.
		// OPENED| reports its id and nonce.
		pending = null;
		client.setScreen(new ReleaseScreen(release));
		send("OPENED|" + release.id() + "|" + release.nonce());
	}

	/**
	 * Drops the message silently when there is no connection or the server cannot receive the
	 * channel.
	 */
	private static void send(String message) {
		if (Minecraft.getInstance().getConnection() != null && ClientPlayNetworking.canSend(Payload.TYPE)) {
			ClientPlayNetworking.send(new Payload(message));
		}
	}

	/**
	 * Messages that match none of the branches are ignored.
	 */
	static void receive(Minecraft client, String message) {
		if (client.getConnection() == null) {
			return;
		}
		if (message.equals("RESET|LOBBY")) {
			pending = null;
			supported = false;
			// suppressReceipt keeps onClose from sending SEEN| for a screen that the reset closed
			// rather than the player.
			if (client.screen instanceof ReleaseScreen open) {
				open.suppressReceipt = true;
				client.setScreen(null);
			}
		} else if (message.equals("HELLO|1")) {
			supported = true;
			send("READY|1");
		} else if (message.startsWith("OPEN|")) {
			try {
				Release next = parse(message.substring("OPEN|".length()));
				supported = true;
				// A release with the same id and nonce as the open one is not queued again; any
				// other valid release replaces whatever is pending.
				if (!(client.screen instanceof ReleaseScreen open)
					|| !open.release.id().equals(next.id()) || !open.release.nonce().equals(next.nonce())) {
					pending = next;
				}
			} catch (RuntimeException error) {
				// Any parse failure, including Gson cast errors and the NullPointerException from
				// a missing key, is logged only by exception class and leaves pending untouched.
				LoggerFactory.getLogger("TellaLia/Changelog").warn("Ignored invalid release template: {}", error.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Rejects the whole release by throwing on the first broken rule. The 26000 limit counts UTF-8
	 * bytes and is checked before any JSON parsing.
	 */
	static Release parse(String text) {
		if (text.getBytes(StandardCharsets.UTF_8).length > 26000) {
			throw new IllegalArgumentException("release size");
		}
		JsonObject json = JsonParser.parseString(text).getAsJsonObject();
		// schema must be numeric and exactly 1.
		if (json.get("schema").getAsInt() != 1) throw new IllegalArgumentException("schema");
		String id = string(json, "id", 80);
		String nonce = string(json, "nonce", 36);
		if (!id.matches("[A-Za-z0-9_.-]+")) throw new IllegalArgumentException("release id");
		// The nonce is kept as text but must parse as a UUID; the 36-character cap fits the
		// standard hyphenated form.
		UUID.fromString(nonce);
		String accent = string(json, "accent", 6);
		if (!accent.matches("[A-Fa-f0-9]{6}")) throw new IllegalArgumentException("accent");
		JsonArray array = json.getAsJsonArray("sections");
		// Allows 1 to 16 sections. Each needs a distinct id, an icon shaped like a namespaced
		// identifier, and 1 to 8 body lines.
		if (array == null || array.isEmpty() || array.size() > 16) throw new IllegalArgumentException("sections");

		List<Section> sections = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		for (JsonElement value : array) {
			JsonObject row = value.getAsJsonObject();
			String sectionId = string(row, "id", 40);
			if (!ids.add(sectionId)) throw new IllegalArgumentException("duplicate section");
			String icon = string(row, "icon", 100);
			if (!icon.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new IllegalArgumentException("item id");
			JsonArray lines = row.getAsJsonArray("lines");
			if (lines == null || lines.isEmpty() || lines.size() > 8) throw new IllegalArgumentException("section text");
			List<String> body = new ArrayList<>();
			for (JsonElement line : lines) {
				String s = line.getAsString();
				// Body lines may be up to 900 characters and, unlike every other field, may
				// contain newlines; any other control character rejects the release.
				if (s.isBlank() || s.length() > 900 || s.chars().anyMatch(c -> Character.isISOControl(c) && c != '\n')) {
					throw new IllegalArgumentException("line");
				}
				body.add(s);
			}
			sections.add(new Section(sectionId, string(row, "title", 80), icon, List.copyOf(body)));
		}
		// intro is optional and may be empty. When present, it must be at most 300 characters with
		// no control characters, not even newlines.
		String intro = json.has("intro") ? json.get("intro").getAsString() : "";
		if (intro.length() > 300 || intro.chars().anyMatch(Character::isISOControl)) throw new IllegalArgumentException("intro");
		return new Release(id, nonce, string(json, "title", 120), string(json, "subtitle", 100),
			intro, 0xff000000 | Integer.parseInt(accent, 16), List.copyOf(sections));
	}

	/**
	 * Reads a required string field. It rejects the field when blank, longer than max characters,
	 * or containing any control character.
	 */
	private static String string(JsonObject json, String key, int max) {
		String s = json.get(key).getAsString();
		if (s.isBlank() || s.length() > max || s.chars().anyMatch(Character::isISOControl)) {
			throw new IllegalArgumentException(key);
		}
		return s;
	}

	record Release(String id, String nonce, String title, String subtitle, String intro, int accent, List<Section> sections) {
	}

	record Section(String id, String title, String icon, List<String> lines) {
	}

	public record Payload(String message) implements CustomPacketPayload {
		public static final Type<Payload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tellalia", "changelog"));
		/**
		 * Messages go out as raw UTF-8 bytes with no length prefix, so decoding takes every
		 * readable byte of the payload.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
			(buf, payload) -> buf.writeBytes(payload.message().getBytes(StandardCharsets.UTF_8)),
			buf -> {
				// The 26016-byte ceiling leaves 16 bytes above parse's 26000-byte JSON limit,
				// enough for the OPEN| prefix.
				if (buf.readableBytes() > 26016) {
					throw new IllegalArgumentException("changelog payload");
				}
				byte[] data = new byte[buf.readableBytes()];
				buf.readBytes(data);
				return new Payload(new String(data, StandardCharsets.UTF_8));
			});

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Scrollable changelog panel. scroll eases toward targetScroll each frame. offsets holds each
	 * section's top relative to the start of the content, and the sidebar buttons jump to those
	 * values.
	 */
	static final class ReleaseScreen extends Screen {
		private final Release release;
		/**
		 * Start time for the particle animation.
		 */
		private final long openedAt = System.nanoTime();
		private double scroll;
		private double targetScroll;
		private int contentHeight;
		private int navigationHeight;
		private double navigationScroll;
		private final List<Integer> offsets = new ArrayList<>();
		private final List<Button> topics = new ArrayList<>();
		private Button close;
		/**
		 * Set by receive on a lobby reset; receiptSent makes sure SEEN| goes out at most once.
		 */
		private boolean suppressReceipt;
		private boolean receiptSent;

		ReleaseScreen(Release release) {
			super(Component.literal(release.title()));
			this.release = release;
		}

		/**
		 * Panel rectangle, body column, bottom edge of the scroll area, and sidebar width, which
		 * is 0 when the sidebar is hidden.
		 */
		private record Layout(int x, int y, int w, int h, int bodyX, int bodyY, int bodyW, int bottom, int sidebar) {
		}

		/**
		 * The panel is centred and at most 760 by 520, keeping 8 pixels from each window edge. The
		 * sidebar exists only when the panel is at least 510 wide. Its width is the longest
		 * section title plus 30, held between 174 and 290, then capped at two fifths of the panel.
		 * Example: a panel 760 wide with a longest title of 100 gives min(max(174, 130), 304) =
		 * 174.
		 */
		private Layout layout() {
			int w = Math.max(1, Math.min(760, width - 16));
			int h = Math.max(1, Math.min(520, height - 16));
			int x = (width - w) / 2;
			int y = (height - h) / 2;
			int titleRows = font.split(Component.literal(release.title()).withStyle(ChatFormatting.BOLD), Math.max(40, w - 64)).size();
			int longest = release.sections().stream().mapToInt(section -> font.width(section.title())).max().orElse(140);
			int sidebar = w >= 510 ? Math.min(Math.max(174, Math.min(290, longest + 30)), w * 2 / 5) : 0;
			// The header is 25 plus 11 per wrapped title row plus 32. bottom leaves 38 pixels for
			// the footer, but stays at least 12 below the header.
			int header = 25 + titleRows * 11 + 32;
			return new Layout(x, y, w, h, x + 14 + sidebar, y + header, Math.max(1, w - 34 - sidebar), Math.max(y + header + 12, y + h - 38), sidebar);
		}

		@Override
		protected void init() {
			// Each time init runs, the screen re-adds its widgets, so topics is cleared first to
			// hold only the current buttons.
			close = addRenderableWidget(Button.builder(Component.literal("В игру"), button -> onClose()).build());
			topics.clear();
			for (int i = 0; i < release.sections().size(); i++) {
				int index = i;
				Section section = release.sections().get(i);
				// Each button captures its own index. A press before the first render has filled
				// offsets leaves targetScroll unchanged.
				topics.add(addRenderableWidget(new TopicButton(section.title(), button -> {
					if (index < offsets.size()) {
						targetScroll = offsets.get(index);
					}
				})));
			}
			positionButtons();
		}

		/**
		 * Wraps the title onto several centred lines instead of clipping it; the tooltip shows the
		 * full title.
		 */
		private final class TopicButton extends Button {
			TopicButton(String title, OnPress action) {
				super(0, 0, 116, 24, Component.literal(title), action, DEFAULT_NARRATION);
				setTooltip(Tooltip.create(Component.literal(title)));
			}

			@Override
			protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
				extractDefaultSprite(g);
				List<FormattedCharSequence> lines = font.split(getMessage(), Math.max(1, getWidth() - 12));
				// Centres the text block vertically: n lines take (n-1)*11 plus one font height.
				int y = getY() + (getHeight() - ((lines.size() - 1) * 11 + font.lineHeight)) / 2;
				for (FormattedCharSequence line : lines) {
					g.text(font, line, getX() + (getWidth() - font.width(line)) / 2, y, -1, true);
					y += 11;
				}
			}
		}

		/**
		 * Each button is 11 per wrapped line plus 12 high, at least 24, with 4 pixels between
		 * buttons. navigationScroll is clamped to how far the list overflows the body area.
		 * Buttons that fall partly outside that area, or all buttons when there is no sidebar, are
		 * hidden rather than clipped.
		 */
		private void positionButtons() {
			Layout a = layout();
			// The close button is min(128, w-28) wide, aligned 14 pixels in from the right and 28
			// pixels above the panel bottom.
			close.setRectangle(Math.min(128, Math.max(1, a.w() - 28)), 20,
				a.x() + a.w() - Math.min(128, Math.max(1, a.w() - 28)) - 14, a.y() + a.h() - 28);
			int buttonWidth = Math.max(1, a.sidebar() - 16);
			int total = 0;
			for (Button button : topics) {
				total += Math.max(24, font.split(button.getMessage(), Math.max(1, buttonWidth - 12)).size() * 11 + 12) + 4;
			}
			navigationHeight = Math.max(0, total - 4);
			navigationScroll = Math.clamp(navigationScroll, 0, Math.max(0, navigationHeight - (a.bottom() - a.bodyY())));
			int y = a.bodyY() - (int) navigationScroll;
			for (Button button : topics) {
				int h = Math.max(24, font.split(button.getMessage(), Math.max(1, buttonWidth - 12)).size() * 11 + 12);
				button.setRectangle(buttonWidth, h, a.x() + 12, y);
				button.visible = a.sidebar() > 0 && y >= a.bodyY() && y + h <= a.bottom();
				y += h + 4;
			}
		}

		@Override
		public boolean isPauseScreen() {
			return false;
		}

		@Override
		public void onClose() {
			if (!suppressReceipt && !receiptSent) {
				receiptSent = true;
				send("SEEN|" + release.id() + "|" + release.nonce());
			}
			super.onClose();
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
			Layout a = layout();
			// Layout and buttons are recomputed every frame, so resizes and sidebar scrolling show
			// at once.
			positionButtons();
			double age = (System.nanoTime() - openedAt) / 1_000_000_000.0;
			// Moves scroll by a fraction of the remaining distance: 0.20 plus 0.05 per unit of
			// delta, capped at 1. For example, scroll 0, target 100 and delta 1 give 25.
			scroll += (targetScroll - scroll) * Math.min(1.0, 0.20 + delta * 0.05);
			int accent = release.accent();
			g.fill(0, 0, width, height, 0xc0080912);
			g.fill(a.x() - 1, a.y() - 1, a.x() + a.w() + 1, a.y() + a.h() + 1, 0xff584760);
			g.fill(a.x(), a.y(), a.x() + a.w(), a.y() + a.h(), 0xff17151f);
			g.fill(a.x(), a.y(), a.x() + a.w(), a.y() + 3, accent);
			// Nine 2-pixel dots in three rows drift sideways, wrapping within the panel width.
			// Their alpha pulses between 0x06 and 0x26 in the accent colour.
			for (int i = 0; i < 9; i++) {
				int px = a.x() + 8 + Math.floorMod(i * 89 + (int) (age * (3 + i % 3)), Math.max(1, a.w() - 16));
				int py = a.y() + 8 + i % 3 * 10;
				int alpha = (int) (0x16 + 0x10 * Math.sin(age * 1.4 + i));
				g.fill(px, py, px + 2, py + 2, alpha << 24 | accent & 0xffffff);
			}

			g.item(new ItemStack(Items.CARVED_PUMPKIN), a.x() + 14, a.y() + 15);
			g.text(font, release.subtitle().toUpperCase(Locale.ROOT), a.x() + 38, a.y() + 12, 0xffbaa1cb, false);
			int ty = a.y() + 27;
			for (FormattedCharSequence line : font.split(Component.literal(release.title()).withStyle(ChatFormatting.BOLD), Math.max(40, a.w() - 64))) {
				g.text(font, line, a.x() + 38, ty, 0xffffe7c5, true);
				ty += 11;
			}
			g.text(font, "ЧТО НОВОГО", a.x() + 14, a.bodyY() - 14, accent, false);
			g.fill(a.x() + 12, a.bodyY() - 5, a.x() + a.w() - 12, a.bodyY() - 4, 0xff37303d);
			// Clips the body to the scroll area, so cards scrolled past the edges are cut off.
			g.enableScissor(a.bodyX() - 2, a.bodyY(), a.x() + a.w() - 10, a.bottom());
			int y = a.bodyY() - (int) scroll;
			int start = y;
			// offsets is rebuilt while drawing, as distances from the content top, so jump targets
			// do not depend on the current scroll.
			offsets.clear();
			if (!release.intro().isBlank()) {
				y = paragraph(g, release.intro(), a.bodyX() + 2, y + 2, a.bodyW() - 6, 0xffbdb3c7) + 12;
			}
			for (int i = 0; i < release.sections().size(); i++) {
				Section section = release.sections().get(i);
				offsets.add(y - start);
				int rows = 0;
				for (String text : section.lines()) {
					rows += font.split(Component.literal(text), Math.max(1, a.bodyW() - 24)).size();
				}
				int titleLines = font.split(Component.literal(section.title()).withStyle(ChatFormatting.BOLD), Math.max(1, a.bodyW() - 50)).size();
				// The height is computed before drawing so the background can be filled first. It
				// is 38 for padding and one title line, 11 per extra title line, 12 per wrapped
				// body row and 6 after each line. Example: one title line and two lines wrapping
				// to 3 rows give 38 + 36 + 12 = 86.
				int cardHeight = 38 + (titleLines - 1) * 11 + rows * 12 + section.lines().size() * 6;
				g.fill(a.bodyX(), y, a.bodyX() + a.bodyW(), y + cardHeight, 0xff24202d);
				g.fill(a.bodyX(), y, a.bodyX() + 2, y + cardHeight, accent);
				// Icons not found in the item registry fall back to a book.
				ItemStack icon = BuiltInRegistries.ITEM.getOptional(Identifier.parse(section.icon()))
					.map(ItemStack::new).orElse(new ItemStack(Items.BOOK));
				g.item(icon, a.bodyX() + 10, y + 10);
				int lineY = y + 12;
				for (FormattedCharSequence line : font.split(Component.literal(section.title()).withStyle(ChatFormatting.BOLD), Math.max(1, a.bodyW() - 50))) {
					g.text(font, line, a.bodyX() + 34, lineY, 0xfff6e9d7, true);
					lineY += 11;
				}
				// Body text starts 34 below the card top, or 9 below the last title line when that
				// is lower.
				int bodyY = Math.max(y + 34, lineY + 9);
				for (String text : section.lines()) {
					bodyY = paragraph(g, text, a.bodyX() + 12, bodyY, a.bodyW() - 24, 0xffc5becd) + 6;
				}
				y += cardHeight + 10;
			}
			// contentHeight comes from what was just drawn, so the scroll limits in mouseScrolled
			// reflect the latest frame.
			contentHeight = y - start;
			g.disableScissor();
			int viewport = a.bottom() - a.bodyY();
			int maximum = Math.max(0, contentHeight - viewport);
			// Both scroll values are clamped only after the content has been measured, for example
			// after a resize shortens the content.
			targetScroll = Math.clamp(targetScroll, 0, maximum);
			scroll = Math.clamp(scroll, 0, maximum);
			if (maximum > 0) {
				// The thumb is viewport squared over content height, at least 12. For example,
				// viewport 300 and content 900 give 100, and the thumb travels the remaining 200
				// pixels.
				int thumb = Math.max(12, viewport * viewport / Math.max(1, contentHeight));
				int top = a.bodyY() + (int) (scroll / maximum * (viewport - thumb));
				g.fill(a.x() + a.w() - 8, a.bodyY(), a.x() + a.w() - 5, a.bottom(), 0xff302638);
				g.fill(a.x() + a.w() - 8, top, a.x() + a.w() - 5, top + thumb, accent);
			}

			g.fill(a.x() + 12, a.y() + a.h() - 35, a.x() + a.w() - 12, a.y() + a.h() - 34, 0xff37303d);
			// The footer text shortens as the panel narrows.
			String footer = a.w() > 470 ? "Можно открыть снова: /changelog" : a.w() > 330 ? "/changelog" : "Esc";
			g.text(font, footer, a.x() + 14, a.y() + a.h() - 21, 0xff9d8da9, false);
			super.extractRenderState(g, mouseX, mouseY, delta);
		}

		/**
		 * Draws the text wrapped at 12 pixels per line and returns the y just below the last line.
		 */
		private int paragraph(GuiGraphicsExtractor g, String text, int x, int y, int width, int color) {
			for (FormattedCharSequence line : font.split(Component.literal(text), Math.max(1, width))) {
				g.text(font, line, x, y, color, false);
				y += 12;
			}
			return y;
		}

		@Override
		public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
			Layout a = layout();
			if (a.sidebar() > 0 && x >= a.x() + 12 && x < a.bodyX() - 4 && y >= a.bodyY() && y < a.bottom()) {
				navigationScroll = Math.clamp(navigationScroll - vertical * 30, 0,
					Math.max(0, navigationHeight - (a.bottom() - a.bodyY())));
				positionButtons();
			} else {
				targetScroll = Math.clamp(targetScroll - vertical * 36, 0, Math.max(0, contentHeight - (a.bottom() - a.bodyY())));
			}
			return true;
		}
	}
}

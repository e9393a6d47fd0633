/*
 * Exercises the progress channel in two parts. STAGES, STATE and OPEN packets build the progress
 * screen. EXTRA packets add a row of slots under an open container, and clicks there become
 * EXTRA_CLICK packets instead of container clicks. ROW's y 330 falls inside that row, whose items
 * are drawn at y 327, and slot i sits at x 347 + 18i. Client state lasts until the AfterEach
 * leave, so follow-up run calls in one test act on the same screen.
 */
package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.tellalia.ui.StandInClient.run;
import static ru.tellalia.ui.StandInClient.urlBase64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProgressUiTest {
    // With the default 854x480 window a chest's image starts at (339, 157); the extra row is at
    // y 327 and slot i at x 347 + 18i.
    private static final String ROW = " 330";

    @AfterEach
    void leave() {
        run("leave");
    }

    /**
     * Each stage is a tab-separated id, threshold in seconds, title, description and material,
     * encoded on its own and joined by commas. s3's unknown material is drawn as gray dye.
     */
    private static String stages() {
        return "STAGES|" + urlBase64("s1\t0\tСтарт\tНачало\tGRASS_BLOCK") + "," + urlBase64("s2\t3600\tЛесоруб\tДрова\tOAK_LOG")
                + "," + urlBase64("s3\t7200\tШахтёр\tШахта\tSOMETHING");
    }

    @Test
    void progressScreenShowsStateAndStages() {
        // A played time of 5400 s between thresholds 3600 and 7200 gives (5400 − 3600) / (7200 −
        // 3600) = 50%, and the 1800 left prints as 00:30:00. s1 shows done, s2 current and s3
        // pending.
        List<String> output = run("join tellalia:progress_ui", "recv tellalia:progress_ui " + stages(),
                "recv tellalia:progress_ui STATE|5400|true|s2|s3|1800|3600|7200", "recv tellalia:progress_ui OPEN", "render target/progress.png");
        assertEquals(1, StandInClient.count(output, "send tellalia:progress_ui READY"));
        assertTrue(output.contains("text 45 60 \"До следующего этапа: 50%\""), output::toString);
        assertTrue(output.contains("text 45 100 \"Следующий этап: Шахтёр • осталось 00:30:00\""));
        assertTrue(output.containsAll(List.of("text 113 160 \"✓ Старт\"", "text 113 232 \"▶ Лесоруб\"", "text 113 304 \"○ Шахтёр\"",
                "text 669 315 \"через 00:30:00\"", "item 59 171 minecraft:grass_block 1", "item 59 315 minecraft:gray_dye 1")));
    }

    @Test
    void stagesThatFailAreSkippedAndShortStateIsIgnored() {
        // Only s1 survives: "!!!" is not base64, s2 has three fields, and s3's threshold is not a
        // number.
        String stages = "STAGES|" + urlBase64("s1\t0\tСтарт\tНачало\tSTONE") + ",!!!," + urlBase64("s2\t3600\tМало")
                + "," + urlBase64("s3\tсейчас\tИмя\tТекст\tSTONE");
        // The first STATE's false shows the AFK pause header, its 100 s prints as 00:01:40, and
        // its empty next stage reads as all open. The shorter second STATE is ignored, so the time
        // stays 00:01:40.
        List<String> output = run("join tellalia:progress_ui", "recv tellalia:progress_ui " + stages,
                "recv tellalia:progress_ui STATE|100|false|s1||0", "recv tellalia:progress_ui STATE|999|true|s1|s2",
                "recv tellalia:progress_ui OPEN", "render target/progress-short.png");
        assertTrue(output.contains("text 45 34 \"ИГРОК AFK — ПРОГРЕСС НА ПАУЗЕ\""), output::toString);
        assertTrue(output.contains("text 536 34 \"Наиграно времени: 00:01:40\""));
        assertTrue(output.contains("text 45 100 \"Все этапы открыты\""));
        assertEquals(1, output.stream().filter(line -> line.startsWith("item ")).count());
        // An empty STAGES list clears the earlier stage and leaves no item icons.
        assertEquals(List.of(), run("recv tellalia:progress_ui STAGES|", "render target/progress-empty.png").stream().filter(line -> line.startsWith("item ")).toList());
    }

    /**
     * Builds the serialized-stack part of an EXTRA slot: a gzipped NBT compound with an empty root
     * name, an "id" string and a "count" int, in standard base64.
     */
    private static String nbt(String id, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeByte(10);
            out.writeUTF("");
            out.writeByte(8);
            out.writeUTF("id");
            out.writeUTF(id);
            out.writeByte(3);
            out.writeUTF("count");
            out.writeInt(count);
            out.writeByte(0);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @Test
    void extraRowUnderAContainerSendsClicks() throws IOException {
        // Slot specs are id:count:data. The diamond comes from its serialized stack, and the air
        // slot stays empty.
        List<String> output = run("join tellalia:progress_ui", "open chest",
                "recv tellalia:progress_ui EXTRA|3|minecraft:stone:5:|minecraft:diamond:2:" + nbt("minecraft:diamond", 1) + "|minecraft:air:0:",
                "render target/chest.png", "click 350" + ROW, "carry minecraft:stone 4", "click 368" + ROW + " 1");
        // The opened chest is expected to produce exactly one EXTRA_REQUEST.
        assertEquals(1, StandInClient.count(output, "send tellalia:progress_ui EXTRA_REQUEST"));
        assertTrue(output.containsAll(List.of("item 347 327 minecraft:stone 5", "item 365 327 minecraft:diamond 2")), output::toString);
        // An empty cursor on a filled slot takes the stack. Carrying stone 4 and right-clicking
        // the diamond slot swaps the two stacks.
        assertTrue(output.contains("send tellalia:progress_ui EXTRA_CLICK|0|TAKE"));
        assertTrue(output.contains("send tellalia:progress_ui EXTRA_CLICK|1|SWAP:minecraft:stone:4"));
        // None of these row clicks is also passed to the container.
        assertFalse(output.stream().anyMatch(line -> line.startsWith("container ")));
    }

    @Test
    void clickActionsFollowCursorAndButton() {
        // With an empty cursor, right-click takes half and middle-click sends nothing. With stone
        // 4 carried, left-click puts all four onto the matching stone, right-click puts one, and
        // left-click on the empty slot puts four.
        List<String> output = run("join tellalia:progress_ui", "open chest",
                "recv tellalia:progress_ui EXTRA|2|minecraft:stone:5:|minecraft:air:0:",
                "click 350" + ROW + " 1", "click 350" + ROW + " 2", "carry minecraft:stone 4", "click 350" + ROW,
                "click 350" + ROW + " 1", "click 368" + ROW, "click 386" + ROW, "click 350 245");
        assertEquals(List.of("send tellalia:progress_ui EXTRA_CLICK|0|TAKE_HALF", "send tellalia:progress_ui EXTRA_CLICK|0|PUT:minecraft:stone:4",
                "send tellalia:progress_ui EXTRA_CLICK|0|PUT:minecraft:stone:1", "send tellalia:progress_ui EXTRA_CLICK|1|PUT:minecraft:stone:4"),
                output.stream().filter(line -> line.startsWith("send tellalia:progress_ui EXTRA_CLICK")).toList());
        // Past the two slots and elsewhere in the window the click reaches the game.
        assertTrue(output.contains("container 27 0 PICKUP"), output::toString);
    }

    @Test
    void extraCountIsClampedAndBadCountsGiveNoSlots() throws IOException {
        run("join tellalia:progress_ui", "open chest");
        // The serialized stack wins over the id, with the sent count; data that fails or that the codec rejects falls back to the id.
        List<String> output = run("recv tellalia:progress_ui EXTRA|12|minecraft:stone:3:" + nbt("minecraft:emerald", 1) + "|minecraft:stone:1:AAAA"
                + "|minecraft:diamond:2:" + nbt("minecraft:no_such_item", 1), "render target/extra12.png", "click 494" + ROW);
        assertTrue(output.containsAll(List.of("item 347 327 minecraft:emerald 3", "item 365 327 minecraft:stone 1", "item 383 327 minecraft:diamond 2")),
                output::toString);
        // x 494 is slot (494 − 347) / 18 = 8, so a ninth slot exists although only three specs
        // came, and its click is sent as TAKE.
        assertTrue(output.contains("send tellalia:progress_ui EXTRA_CLICK|8|TAKE"));
        // A count of -1, a non-number or nothing gives no slots, so nothing is drawn at slot 0 and
        // the click sends nothing.
        for (String count : List.of("-1", "x", "")) {
            output = run("recv tellalia:progress_ui EXTRA|" + count + "|minecraft:stone:1:", "render target/extra-bad.png", "click 350" + ROW);
            assertFalse(output.stream().anyMatch(line -> line.startsWith("item 347 327") || line.startsWith("send")), count);
        }
        // A negative or unparsable item count leaves that slot without an item.
        output = run("recv tellalia:progress_ui EXTRA|2|minecraft:stone:-3:|minecraft:diamond:zz:", "render target/extra-neg.png");
        assertFalse(output.stream().anyMatch(line -> line.startsWith("item 3")), output::toString);
    }

    @Test
    void otherInputsOnExtraSlotsNeverReachTheGame() {
        // The same blocking holds over a chest and over the player inventory.
        for (String screen : List.of("chest", "inventory")) {
            // Over the extra slot, scrolling, key 50 (the 2 key) and key 81 (Q) reach nothing in
            // the game. Only the 2 key pressed after moving to (350, 250), outside the row, makes
            // a container click.
            List<String> output = run("join tellalia:progress_ui", "open " + screen, "recv tellalia:progress_ui EXTRA|1|minecraft:stone:1:",
                    "scroll 350" + ROW + " 0 0", "key 50", "key 81", "scroll 350 250 0 0", "key 50", "leave");
            List<String> clicks = output.stream().filter(line -> line.startsWith("container")).toList();
            assertEquals(1, clicks.size(), output::toString);
            // The 2 key maps to hotbar index 1, so the one click ends in "1 SWAP".
            assertTrue(clicks.getFirst().endsWith(" 1 SWAP"), clicks::toString);
        }
    }
}

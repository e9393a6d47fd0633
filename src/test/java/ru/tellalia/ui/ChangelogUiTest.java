package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.tellalia.ui.StandInClient.run;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChangelogUiTest {
    private static final String NONCE = "3f2b8c1e-5d4a-4e6b-9c7d-1a2b3c4d5e6f";
    private static final String OPENED = "send tellalia:changelog OPENED|r1|" + NONCE;
    private static final String SEEN = "send tellalia:changelog SEEN|r1|" + NONCE;

    @AfterEach
    void leave() {
        run("leave");
    }

    private static String section(String id, String icon, String line) {
        return "{\"id\":\"" + id + "\",\"icon\":\"" + icon + "\",\"title\":\"Раздел " + id + "\",\"lines\":[\"" + line + "\"]}";
    }

    private static String release(String sections) {
        return "{\"schema\":1,\"id\":\"r1\",\"nonce\":\"" + NONCE + "\",\"accent\":\"F4A62A\",\"title\":\"Зимнее обновление\","
                + "\"subtitle\":\"Декабрь\",\"intro\":\"Коротко.\",\"sections\":[" + sections + "]}";
    }

    private static final String VALID = release(section("a", "minecraft:diamond", "Новые награды.\\nИ ещё.") + ","
            + section("b", "minecraft:no_such_item", "Огонёк."));

    @Test
    void releaseOpensAndIsSeenOnce() {
        List<String> output = run("join tellalia:changelog", "recv tellalia:changelog OPEN|" + VALID, "tick", "render target/changelog.png",
                "recv tellalia:changelog OPEN|" + VALID, "key 256", "key 256", "tick");
        assertEquals(List.of("send tellalia:changelog READY|1", OPENED, SEEN),
                output.stream().filter(line -> line.startsWith("send tellalia:changelog")).toList());
        assertTrue(output.containsAll(List.of("text 85 20 \"ДЕКАБРЬ\"", "item 245 112 minecraft:diamond 1", "item 245 190 minecraft:book 1",
                "text 269 114 \"Раздел a\"", "text 247 148 \"И ещё.\"", "text 114 111 \"Раздел b\"")), output::toString);
        // Titles that fit one row in plain text take two in bold: the header and the card grow by a row each.
        String title = "Длинный раздел ".repeat(4).strip(), wide = release(section("a", "minecraft:diamond", "Текст.") + "," + section("b", "minecraft:stone", "Огонёк."))
                .replace("Зимнее обновление", "Зимнее обновление ".repeat(6).substring(0, 105)).replace("Раздел a", title);
        output = run("recv tellalia:changelog OPEN|" + wide, "tick", "render target/changelog-wide.png");
        assertTrue(output.containsAll(List.of("text 61 73 \"ЧТО НОВОГО\"", "item 361 200 minecraft:stone 1")), output::toString);
    }

    @Test
    void releaseWaitsForAFreeUnhurtPlayer() {
        List<String> output = run("join tellalia:changelog", "open chest", "recv tellalia:changelog OPEN|" + VALID, "tick", "key 256", "hurt", "tick 10");
        assertEquals(0, StandInClient.count(output, OPENED));
        assertEquals(0, StandInClient.count(run("health 0", "tick 5"), OPENED));
        assertEquals(1, StandInClient.count(run("health 20", "tick"), OPENED));
    }

    @Test
    void lobbyResetClosesWithoutReceipt() {
        List<String> output = run("join tellalia:changelog", "recv tellalia:changelog OPEN|" + VALID, "tick", "recv tellalia:changelog RESET|LOBBY",
                "screen", "recv tellalia:changelog OPEN|" + VALID, "recv tellalia:changelog RESET|LOBBY", "tick");
        assertEquals(1, StandInClient.count(output, OPENED));
        assertEquals(0, StandInClient.count(output, SEEN));
        assertTrue(output.contains("screen none"));
        assertTrue(run("recv tellalia:changelog OPEN|{\"schema\":2}", "tick").contains("WARN TellaLia/Changelog - Ignored invalid release template: IllegalArgumentException"));
    }

    @Test
    void parseRejectsInvalidReleases() {
        assertEquals(2, ChangelogUi.parse(VALID).sections().size());
        String one = section("a", "minecraft:stone", "Текст");
        for (String json : List.of(VALID.replace("\"schema\":1", "\"schema\":2"), VALID.replace("\"id\":\"r1\"", "\"id\":\"r 1\""),
                VALID.replace(NONCE, "not-a-uuid"), VALID.replace("F4A62A", "F4A62"), release(""),
                release(IntStream.range(0, 17).mapToObj(i -> section("s" + i, "minecraft:stone", "Текст")).collect(Collectors.joining(","))),
                release(one + "," + one), release(section("a", "Minecraft:Stone", "Текст")), release(section("a", "minecraft:stone", " ")),
                release(section("a", "minecraft:stone", "Текст\\u0007")), release(section("a", "minecraft:stone", "x".repeat(900)))
                        .replace("\"Коротко.\"", "\"" + "я".repeat(300) + "\"").replace("]}]}", "],\"extra\":\"" + "я".repeat(13000) + "\"}]}"))) {
            assertThrows(RuntimeException.class, () -> ChangelogUi.parse(json), json.length() > 200 ? json.substring(0, 200) : json);
        }
    }
}

/*
 * Drives the pass screen over the pass_ui channel. JSON from pass() and day() opens the screen,
 * and clicks at fixed window coordinates press day buttons. The sent CLAIM, CLOSE and REFRESH
 * packets are compared with READY filtered out. A malformed OPEN must open nothing and log a
 * warning, while a bad STATE on an open screen shows an error line.
 */
package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.tellalia.ui.StandInClient.run;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PassUiTest {
    // At the default window size, day 5 is centred: its FREE button at (387, 228), its ELITE one at
    // (387, 385), day 6's FREE one at (537, 228); the buy button at (158, 424).
    private static final String FREE_5 = "click 450 238";
    private static final String ELITE_5 = "click 450 395";
    private static final String FREE_6 = "click 600 238";

    @AfterEach
    void leave() {
        run("leave");
    }

    /**
     * The free reward is claimed on days before 5, available on days 5 and 6, and future after
     * that. The elite reward is available only on day 5 and locked on every other day.
     */
    private static String day(int day) {
        String free = day < 5 ? "CLAIMED" : day <= 6 ? "AVAILABLE" : "FUTURE";
        return "{\"day\":" + day + ",\"free\":{\"material\":\"DIAMOND\",\"amount\":" + day + ",\"name\":\"Алмазы\",\"status\":\"" + free
                + "\",\"glint\":true},\"elite\":{\"material\":\"POTION\",\"amount\":2,\"name\":\"Зелье\",\"status\":\""
                + (day == 5 ? "AVAILABLE" : "LOCKED") + "\",\"potionColor\":16711680}}";
    }

    /**
     * nextReset is one hour (3,600,000 ms) after serverNow; elite is false in every pass built
     * here.
     */
    private static String pass(String season, int day, String buyUrl, List<Integer> days) {
        long now = System.currentTimeMillis();
        return "{\"version\":1,\"season\":\"" + season + "\",\"cycle\":3,\"day\":" + day + ",\"serverNow\":" + now + ",\"nextReset\":"
                + (now + 3_600_000) + ",\"buyUrl\":\"" + buyUrl + "\",\"elite\":false,\"days\":["
                + days.stream().map(PassUiTest::day).collect(Collectors.joining(",")) + "]}";
    }

    /**
     * Default pass: season s1, today is day 5, all 28 days are present, plus a buy link.
     */
    private static String pass() {
        return pass("s1", 5, "https://shop.example/pass", IntStream.rangeClosed(1, 28).boxed().toList());
    }

    /**
     * READY goes out on join, so it is removed, leaving only the packets that the clicks and keys
     * produce.
     */
    private static List<String> sent(List<String> output) {
        return output.stream().filter(line -> line.startsWith("send tellalia:pass_ui") && !line.endsWith("READY|1")).toList();
    }

    @Test
    void todaysFreeRewardIsClaimed() {
        // ELITE_5 lands on the inactive elite button, and key 262 (GLFW right arrow) sends
        // nothing. The first Escape sends CLOSE; the second adds no further CLOSE.
        List<String> output = run("join tellalia:pass_ui", "recv tellalia:pass_ui OPEN|" + pass(), "render target/pass.png", "screen",
                FREE_5, ELITE_5, "key 262", "key 256", "key 256");
        assertEquals(1, StandInClient.count(output, "send tellalia:pass_ui READY|1"));
        assertTrue(output.containsAll(List.of("text 404 87 \"ДЕНЬ 5 · СЕГОДНЯ\"", "item 436 117 minecraft:diamond 1 {minecraft:enchantment_glint_override=true}",
                "item 436 274 minecraft:potion 1 {minecraft:potion_contents=color#FF0000}", "widget \"Получить\" 387 385 130 20 visible inactive")), output::toString);
        assertEquals(List.of("send tellalia:pass_ui CLAIM|s1|3|5|FREE", "send tellalia:pass_ui CLOSE"), sent(output));
    }

    @Test
    void invalidPassIsRejectedWhole() {
        List<Integer> all = IntStream.rangeClosed(1, 28).boxed().toList();
        List<Integer> duplicate = IntStream.rangeClosed(1, 28).map(day -> day == 28 ? 27 : day).boxed().toList();
        // Rejected in turn: 27 days, a repeated day 27, day 0, a plain http buy link, a link with
        // user info, and a season containing the '|' packet separator.
        for (String json : List.of(pass("s1", 5, "", all.subList(0, 27)), pass("s1", 5, "", duplicate), pass("s1", 0, "", all),
                pass("s1", 5, "http://shop.example/pass", all), pass("s1", 5, "https://user@shop.example/pass", all), pass("s|1", 5, "", all))) {
            List<String> output = run("join tellalia:pass_ui", "recv tellalia:pass_ui OPEN|" + json, "screen", "leave");
            assertTrue(output.contains("screen none"), json);
            assertTrue(output.stream().anyMatch(line -> line.startsWith("WARN TellaLiaUI/Pass - Ignored malformed Pass packet")), json);
        }
        // An empty STATE on an already open screen is shown as an error line on that screen.
        List<String> output = run("join tellalia:pass_ui", "recv tellalia:pass_ui OPEN|" + pass(), "recv tellalia:pass_ui STATE|{}", "render target/pass-bad.png");
        assertTrue(output.contains("text 18 43 \"Не удалось прочитать ответ. Откройте пропуск ещё раз.\""), output::toString);
    }

    @Test
    void claimsNeedAnAvailableRewardUpToTodayAndNoPendingClaim() {
        // Of the four clicks, only the first FREE_5 claims. The locked elite slot and day 6, after
        // today, send nothing, and the second FREE_5 finds its button waiting on the pending
        // claim.
        List<String> output = run("join tellalia:pass_ui", "recv tellalia:pass_ui OPEN|" + pass(), ELITE_5, FREE_6, FREE_5, FREE_5, "screen");
        assertEquals(List.of("send tellalia:pass_ui CLAIM|s1|3|5|FREE"), sent(output));
        assertTrue(output.stream().anyMatch(line -> line.startsWith("widget \"Ожидание…\" 387 228 130 20 visible inactive")), output::toString);
        // A drag along the scrollbar track, from its left end to its right end, shows the last days.
        output = run("click 76 418", "drag 954 418", "render target/pass-end.png");
        assertTrue(output.contains("text 744 87 \"ДЕНЬ 28\""), output::toString);
        assertEquals(List.of(), sent(output));
    }

    @Test
    void comingBackFromTheBuyLinkRefreshesWithoutClose() {
        // The buy button opens a link confirmation. Confirming it returns to the pass screen and
        // sends REFRESH rather than CLOSE.
        List<String> output = run("join tellalia:pass_ui", "recv tellalia:pass_ui OPEN|" + pass(), "click 240 434", "screen", "click 370 260", "screen");
        assertTrue(output.containsAll(List.of("screen ConfirmLinkScreen \"Open this link?\"", "link https://shop.example/pass",
                "screen PassScreen \"TellaLia · Пропуск\"")), output::toString);
        assertEquals(List.of("send tellalia:pass_ui REFRESH"), sent(output));
    }

    @Test
    void errorWithoutScreenGoesToChat() {
        // With no pass screen open, the error text goes to chat.
        assertTrue(run("join tellalia:pass_ui", "recv tellalia:pass_ui ERROR|Сезон закрыт").contains("chat Сезон закрыт"));
    }
}

package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.tellalia.ui.StandInClient.run;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OgonekUiTest {
    private static final String STATE = """
            {"version":1,"limit":3,"remaining":2,"serverDate":"2026-12-16","history":[{"date":"2026-12-14","kind":"VISIT"},\
            {"date":"2026-12-15","kind":"MISSED"},{"date":"2026-12-16","kind":"VISIT"}],"current":2,"best":9,"previous":7,\
            "missed":1,"canRestore":true,"blue":true,"zone":"Europe/Moscow\"""";
    private static final String DAILY = ",\"dailyMode\":true,\"task\":{\"kind\":\"WOOD\",\"target\":5,\"progress\":1,\"completed\":false}";
    // Buttons at the default window size: the left one at x 127..384, the second at 390..647, both at y 440.
    private static final String LEFT = "click 200 450";
    private static final String SECOND = "click 500 450";

    @AfterEach
    void leave() {
        run("leave");
    }

    private static String state(String extra) {
        return STATE + extra + "}";
    }

    @Test
    void restoreIsSentAndScreenClosesOnce() {
        List<String> output = run("join tellalia:ogonek_ui", "recv tellalia:ogonek_ui OPEN|" + state(""), "render target/ogonek.png",
                LEFT, "screen", "recv tellalia:ogonek_ui STATE|" + state(",\"notice\":\"День восстановлен\""), "render target/ogonek2.png",
                "recv tellalia:ogonek_ui ERROR|Слишком рано", "render target/ogonek3.png", "key 256", "key 256");
        assertEquals(1, StandInClient.count(output, "send tellalia:ogonek_ui READY|1"));
        assertTrue(output.containsAll(List.of("sprite 143 54 minecraft:block/soul_fire_0", "text 251 75 \"2\"", "text 251 104 \"дня подряд\"",
                "text 251 124 \"Личный рекорд: 9\"", "text 201 226 \"2 из 3 осталось\"")), output::toString);
        assertEquals(1, StandInClient.count(output, "send tellalia:ogonek_ui RESTORE"));
        assertTrue(output.stream().anyMatch(line -> line.startsWith("widget \"Ожидание…\" 127 440 257 20 visible inactive")));
        assertTrue(output.contains("text 136 51 \"День восстановлен\""));
        assertTrue(output.contains("text 136 51 \"Слишком рано\""));
        assertEquals(1, StandInClient.count(output, "send tellalia:ogonek_ui CLOSE"));
    }

    @Test
    void invalidStateIsRejectedWhole() {
        for (String json : List.of(STATE.replace("\"version\":1", "\"version\":2") + "}", STATE.replace("\"remaining\":2", "\"remaining\":4") + "}",
                STATE.replace("2026-12-14", "2026-11-18") + "}", STATE.replace("2026-12-14", "2026-12-15") + "}",
                state(DAILY.replace("WOOD", "FISH")), state(DAILY.replace("\"progress\":1", "\"progress\":6")),
                STATE.replace("\"current\":2", "\"current\":2.5") + "}", "{bad")) {
            List<String> output = run("join tellalia:ogonek_ui", "recv tellalia:ogonek_ui OPEN|" + json, "screen", "leave");
            assertTrue(output.contains("screen none"), json);
            assertTrue(output.stream().anyMatch(line -> line.startsWith("WARN TellaLiaUI/Ogonek - Ignored invalid Ogonek packet")), json);
        }
        List<String> output = run("join tellalia:ogonek_ui", "recv tellalia:ogonek_ui OPEN|" + state(""), "recv tellalia:ogonek_ui STATE|{\"version\":1}",
                "render target/ogonek-bad.png");
        assertTrue(output.contains("text 136 51 \"Не удалось прочитать ответ сервера. Откройте /ogonek ещё раз.\""), output::toString);
        assertTrue(output.stream().anyMatch(line -> line.endsWith(" \"2 из 3 осталось\"")));
    }

    @Test
    void buttonsChooseRestoreSkipOrStartNew() {
        String notBlue = STATE.replace("\"blue\":true", "\"blue\":false").replace("\"canRestore\":true", "\"canRestore\":false");
        List<List<String>> cases = List.of(List.of(notBlue + DAILY + "}", LEFT, "SKIP"), List.of(state(DAILY), SECOND, "SKIP"),
                List.of(state(""), SECOND, "START_NEW"), List.of(notBlue + "}", LEFT, ""),
                List.of(notBlue.replace("\"remaining\":2", "\"remaining\":0") + DAILY + "}", LEFT, ""));
        for (List<String> test : cases) {
            List<String> sent = run("join tellalia:ogonek_ui", "recv tellalia:ogonek_ui OPEN|" + test.get(0), test.get(1), "leave").stream()
                    .filter(line -> line.startsWith("send tellalia:ogonek_ui") && !line.endsWith("READY|1")).toList();
            assertEquals(test.get(2).isEmpty() ? List.of() : List.of("send tellalia:ogonek_ui " + test.get(2)), sent, test::toString);
        }
    }

    @Test
    void errorWithoutScreenGoesToChat() {
        assertTrue(run("join", "recv tellalia:ogonek_ui HELLO|1", "recv tellalia:ogonek_ui ERROR|нет\u0007§c")
                .containsAll(List.of("send tellalia:ogonek_ui READY|1", "chat нет  c")));
    }

    @Test
    void dayWordFollowsRussianPlurals() throws ReflectiveOperationException {
        Method dayWord = Class.forName("ru.tellalia.ui.OgonekUi$OgonekScreen").getDeclaredMethod("dayWord", int.class);
        dayWord.setAccessible(true);
        assertEquals(List.of("день", "дня", "дней", "день", "дней"),
                List.of(1, 3, 11, 21, 112).stream().map(count -> {
                    try {
                        return (String) dayWord.invoke(null, count);
                    } catch (ReflectiveOperationException error) {
                        throw new IllegalStateException(error);
                    }
                }).toList());
    }
}

/*
 * Checks the render-distance guard: three tests run client scripts through join, flight, riding
 * and leave and compare the ordered distance, bobby and chat lines, while the last calls
 * FlightRenderBudget.limit directly. Client state lasts until the AfterEach leave, so each test
 * starts outside any server.
 */
package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ru.tellalia.ui.StandInClient.run;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tests run with -Xmx6g, so the base cap is 16. */
class FlightSafetyTest {
    private static final long GIB = 1L << 30;

    @AfterEach
    void leave() {
        run("leave");
    }

    /**
     * Keeps only the distance, bobby and chat lines, so a test can assert their exact order with
     * nothing else in between.
     */
    private static List<String> distances(List<String> output) {
        return output.stream().filter(line -> line.startsWith("distance ") || line.startsWith("bobby ") || line.startsWith("chat ")).toList();
    }

    @Test
    void renderDistanceIsCappedWhileJoinedAndRestoredOnLeave() {
        // Expected: the requested 20 falls to the 16 base cap on join and bobby to 5. It drops to
        // 10 after 20 flying ticks, is still 10 after 100 landed ticks, and is back at 16 after
        // 200 more; leave restores 20 and 60.
        List<String> output = run("distance 20", "bobby 60", "join tellalia:progress_ui", "distance", "bobby", "fly on", "tick 20",
                "distance", "fly off", "tick 100", "distance", "tick 200", "distance", "leave", "distance", "bobby");
        assertEquals(List.of("distance 20", "bobby 60", "chat Защита от нехватки памяти: дальность прорисовки ограничена для стабильной игры.",
                "distance 16", "bobby 5", "distance 10", "distance 10", "distance 16", "distance 20", "bobby 60"), distances(output));
        assertEquals(1, StandInClient.count(output, "INFO TellaLiaUI - Render safety: distance 16 -> 10, flying=true"));
    }

    @Test
    void withoutTheChannelSafetyWaitsForItsFirstMessage() {
        // Joining without the progress_ui channel leaves distance at 24 even while riding a happy
        // ghast. The first STATE on that channel turns the guard on, and riding then counts as
        // flight, giving 10.
        List<String> output = run("distance 24", "join", "ride happy_ghast", "tick 40", "distance", "bobby 30",
                "recv tellalia:progress_ui STATE|1|true|a|b|1", "distance", "bobby", "ride none");
        assertEquals(List.of("distance 24", "distance 24", "bobby 30", "chat Защита от нехватки памяти: дальность прорисовки ограничена для стабильной игры.",
                "distance 10", "bobby 5"), distances(output));
    }

    @Test
    void playersOwnChangeBecomesTheRequestAndIsKeptOnLeave() {
        List<String> output = run("distance 12", "join tellalia:progress_ui", "fly on", "tick 20", "distance 14", "fly off",
                "tick 20", "distance", "distance 7", "leave", "distance");
        // 12 -> 10 while flying; the player's 14 is then kept under the cap, and the 7 set after it survives leaving.
        assertEquals(List.of("distance 12", "chat Защита от нехватки памяти: дальность прорисовки ограничена для стабильной игры.",
                "distance 14", "distance 14", "distance 7", "distance 7"), distances(output));
    }

    @Test
    void budgetFollowsHeapPressureAndFlight() {
        FlightRenderBudget budget = new FlightRenderBudget();
        // Fresh budgets give the heap-based base: 2 GiB gives 8, 4 GiB gives 12 and 6 GiB gives
        // 16. The later calls share one budget, so a lowered cap carries over between them.
        assertEquals(8, new FlightRenderBudget().limit(2 * GIB, 0, false, 0));
        assertEquals(12, new FlightRenderBudget().limit(4 * GIB, 0, false, 0));
        assertEquals(16, budget.limit(6 * GIB, 0, false, 0));
        assertEquals(10, budget.limit(6 * GIB, 0, true, 20));
        assertEquals(8, budget.limit(4 * GIB, (long) (3.5 * GIB), false, 40));
        assertEquals(6, budget.limit(4 * GIB, (long) (3.8 * GIB), false, 60));
        // The 6 set under pressure at tick 60 still holds at 659 and lifts to the 12 base at 660,
        // 600 ticks later.
        assertEquals(6, budget.limit(4 * GIB, 0, false, 659));
        assertEquals(12, budget.limit(4 * GIB, 0, false, 660));
    }
}

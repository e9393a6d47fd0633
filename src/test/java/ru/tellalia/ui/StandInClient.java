package ru.tellalia.ui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Drives the stand-in client as its command loop does and returns what it printed.
 */
final class StandInClient {
    private StandInClient() {}

    static List<String> run(String... commands) {
        Main.start();
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) Main.command(command);
        } finally {
            // Restored in finally so that a command that throws still leaves System.out as it was.
            // The captured output is then neither echoed nor returned.
            System.setOut(original);
        }
        String output = buffer.toString(StandardCharsets.UTF_8);
        original.print(output);
        return output.lines().toList();
    }

    static long count(List<String> output, String line) {
        return output.stream().filter(line::equals).count();
    }

    static String urlBase64(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

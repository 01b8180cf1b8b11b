// Stand-in for the game's launcher (the host program's main), written for this project's callers.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@code --mods a,b,c} (the other mods whose stand-ins load), {@code --gamedir DIR} (default run; the world is
 * kept in DIR/world: loaded at the start, saved on quit),
 * {@code --modclass NAME} (default com.peldetra.blueprint.BlueprintMod). Console lines from
 * standard input are queued into the game loop; the end of input quits.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        List<String> mods = new ArrayList<>();
        Path gameDir = Path.of("run");
        String modClass = Game.DEFAULT_MOD_CLASS;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--mods" -> {
                    for (String mod : args[i + 1].split(",")) if (!mod.isBlank()) mods.add(mod.strip());
                }
                case "--gamedir" -> gameDir = Path.of(args[i + 1]);
                case "--modclass" -> modClass = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i] + " (--mods a,b,c --gamedir DIR --modclass NAME)");
            }
        }
        if (args.length % 2 != 0) throw new IllegalArgumentException("option " + args[args.length - 1] + " needs a value");
        java.nio.file.Files.createDirectories(gameDir);
        Game.load(gameDir, mods, modClass);
        Game game = Game.start(gameDir, mods, true, true);
        System.out.println("[host] " + Game.modId + " loaded" + (mods.isEmpty() ? "" : " with " + String.join(", ", mods))
                + "; Dev joined; game folder " + gameDir.toAbsolutePath().normalize());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException e) {
                System.out.println("[host] console: " + e);
            }
            lines.add("quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        game.run(lines);
        System.exit(0);
    }
}

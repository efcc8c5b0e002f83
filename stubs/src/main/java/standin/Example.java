// The example that starts the mod: plays Fabric Loader's part (the game directory, the client entrypoints of
// fabric.mod.json) and drives the stand-in game with typed lines: "join NAME", "join NAME cheats", "leave".
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length > 0) FabricLoader.gameDir = Path.of(args[0]);
        var mod = JsonParser.parseReader(new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Entries are read only as class names; Fabric Loader also accepts an object entry naming
        // a value and a language adapter, which getAsString here rejects.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        System.out.println("Mod gestartet, Spielordner " + FabricLoader.gameDir.toAbsolutePath() + ". Eingaben: join NAME [cheats] | leave");
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("join") && words.length > 1) Minecraft.getInstance().join(words[1], words.length > 2 && words[2].equals("cheats"));
            else if (words[0].equals("leave")) Minecraft.getInstance().leave();
            else System.out.println("join NAME [cheats] | leave");
        }
    }
}

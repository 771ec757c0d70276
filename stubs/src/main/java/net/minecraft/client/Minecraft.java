// Stand-in for the game (Minecraft is a host program: not rebuilt here). It holds the screen, options, the player
// in a world joined to the server stand-in, and runs the client tick; Main feeds it input lines.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Options options;
    public final Font font = new Font();
    /** Every line the game printed, in order. */
    public final List<String> log = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public int guiWidth = 480;
    public int guiHeight = 270;
    private final Window window = new Window();
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PrintStream out;

    public Minecraft(Path gameDir, PrintStream out) {
        instance = this;
        this.out = out;
        this.options = new Options(gameDir);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    /** Runs the task at once on the game thread, else on the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Joins a world on the server stand-in with these online players; the first is the local player. */
    public void join(List<String> players) {
        level = new ClientLevel();
        player = new LocalPlayer(new ClientPacketListener(this, players));
        hitResult = new BlockHitResult(new BlockPos(8, 64, -3));
    }

    public void leave() {
        level = null;
        player = null;
        hitResult = null;
    }

    public void print(String line) {
        log.add(line);
        out.println(line);
    }
}

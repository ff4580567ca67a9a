// Stand-in for Minecraft's client: the player, world, crosshair, connection, screen and toasts, and its tick.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import java.util.ArrayList;
import java.util.List;

public class class_310 {
    public static final int WINDOW_WIDTH = 427;
    public static final int WINDOW_HEIGHT = 240;
    private static final class_310 INSTANCE = new class_310();

    public class_1657 field_1724;
    public class_239 field_1765;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final Thread thread = Thread.currentThread();
    private final List<Runnable> tasks = new ArrayList<>();
    private final class_374 toastManager = new class_374();
    private Object connection;
    private ServerData currentServer;
    private Object singleplayerServer;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /**
     * Always queues for the next tick; Minecraft's execute runs the task at once when called on
     * the client thread outside its task queue.
     */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public Object method_1562() {
        return connection;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    /** Joins a server at this address (name may be blank); a null address joins a singleplayer world. */
    public void connect(String address, String name) {
        connection = new Object();
        currentServer = address == null ? null : new ServerData(address, name);
        singleplayerServer = address == null ? new Object() : null;
    }

    public void disconnect() {
        connection = null;
        currentServer = null;
        singleplayerServer = null;
        field_1687 = null;
        field_1724 = null;
        field_1765 = null;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public Object getSingleplayerServer() {
        return singleplayerServer;
    }

    /**
     * Unlike Minecraft's setScreen, the old screen gets no removed call and null never becomes the
     * title screen.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }

    /** One client tick: queued work, the world's clock, then the end-of-tick event. */
    public void method_1574() {
        List<Runnable> due;
        synchronized (this) {
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        due.forEach(Runnable::run);
        if (field_1687 != null) {
            field_1687.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The address and name of the server joined. */
    public static final class ServerData {
        public final String ip;
        public final String name;

        ServerData(String ip, String name) {
            this.ip = ip;
            this.name = name;
        }
    }
}

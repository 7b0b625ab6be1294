package Galtenix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator's headless host, pauses its loop thread,
 * then lets a test drive the game frame by frame as GameCanvas.run and keyPressed do.
 */
public final class GameHarness {
    public static GameMidlet midlet;
    public static GameCanvas canvas;
    public static ImageCache assets;
    private static LoadingCanvas loader;
    private static Graphics screen;

    private GameHarness() {
    }

    public static synchronized void boot() throws Exception {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "Galtenix.GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) get(midlet, "canvas");
        assets = (ImageCache) get(midlet, "assets");
        loader = (LoadingCanvas) get(midlet, "loadingCanvas");
        screen = Image.createImage(240, 320).getGraphics();
        midlet.pauseApp();
        Thread.sleep(300); // let the loop thread reach its paused wait
    }

    /** A new SceneController2 in the canvas, as GameCanvas.start builds it; record stores emptied. */
    public static SceneController2 newGame() throws Exception {
        boot();
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        SceneController2 scene = new SceneController2(loader);
        if (!scene.start(assets)) {
            throw new IllegalStateException("SceneController2.start failed");
        }
        set(canvas, "scene", scene);
        set(canvas, "lastKey", Integer.valueOf(0));
        scene.dirty = true;
        return scene;
    }

    public static SceneController2 scene() throws Exception {
        return (SceneController2) get(canvas, "scene");
    }

    /** One frame of GameCanvas.run followed by its paint. */
    public static void step(int frames) throws Exception {
        SceneController2 scene = scene();
        for (int i = 0; i < frames && !scene.isDone(); i++) {
            scene.finished = false;
            scene.update(1);
            scene.finished = true;
            canvas.paint(screen);
        }
    }

    /** Presses and releases a game action (Canvas.UP, FIRE, ...) through the device's key code. */
    public static void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** Presses and releases a key code (Canvas.KEY_NUM5, KEY_STAR, or a device code). */
    public static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    public static void hold(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        canvas.keyReleased(keyCode);
    }

    /** From the intro through the title menu to the item at {@code choice} (1 new game, 2 continue): the game screen. */
    public static Object fromTitle(int choice) throws Exception {
        SceneController2 scene = scene();
        for (int i = 0; i < 400 && num(scene, "state") == 1; i++) {
            step(1);
            action(FIRE);
        }
        Object title = get(scene, "titleMenu");
        for (int i = 0; i < 200 && num(scene, "state") == 2; i++) {
            step(1);
            if (num(scene, "state") != 2) {
                break;
            }
            if (num(title, "state") != 6) {
                key(Canvas.KEY_NUM1);
            } else {
                key(num(title, "selection") == choice ? Canvas.KEY_NUM5 : Canvas.KEY_NUM2);
            }
        }
        if (num(scene, "state") != 4) {
            throw new IllegalStateException("the title menu did not start the game");
        }
        return get(scene, "stageScene");
    }

    /** Display.setCurrent takes effect on the emulator's event thread: wait for it, bounded. */
    public static boolean shows(Object displayable) throws InterruptedException {
        for (int n = 0; n < 100 && display().getCurrent() != displayable; n++) {
            Thread.sleep(20);
        }
        return display().getCurrent() == displayable;
    }

    /** Adds a record of {@code values} as ints to the record store {@code name}, as the game writes them. */
    public static void writeRecord(String name, int[] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** The first {@code count} ints of record 1 of the record store {@code name}. */
    public static int[] readRecord(String name, int count) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
            return values;
        } finally {
            store.closeRecordStore();
        }
    }

    public static int num(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }

    public static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static final int FIRE = Canvas.FIRE;
}

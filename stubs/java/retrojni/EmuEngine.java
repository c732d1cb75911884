package retrojni;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

import com.lorririo.retro.GameItem;
import com.lorririo.retro.emulatorui.UILayoutJSONKt;

/**
 * Stand-in for the emulator half of the engine (the native library retrojni, which is not in this tree):
 * stubs/retrojni/retrojni.c forwards EmuInst's native methods and Utils_GameStuff.nspScreenshotFromSaveData
 * here. It runs a tiny game on its own thread: a player that the controls and sticks move over a scrolling
 * field, drawn as a raster frame (RGBA bytes) or, on a Vectrex, as vectors, with a tone whose pitch follows
 * the player. Frames, audio and saves are computed from that state; nothing is emulated.
 */
public final class EmuEngine {
    static final int kWidth = 160, kHeight = 120;
    static final byte[] kSaveMagic = {'R', 'J', 'S', 'V'};

    static final class Instance {
        final Object emuInst;
        final String gameId, platform;
        final int sampleRate, framesPerBuffer;
        final Map<String, Boolean> toggles = new TreeMap<>();
        final TreeSet<Integer> held = new TreeSet<>();
        float stickX, stickY, x = kWidth / 2f, y = kHeight / 2f;
        long frame;
        boolean paused, stopping;
        Thread thread;

        Instance(Object emuInst, String gameId, String platform, int sampleRate, int framesPerBuffer) {
            this.emuInst = emuInst;
            this.gameId = gameId;
            this.platform = platform;
            this.sampleRate = sampleRate;
            this.framesPerBuffer = framesPerBuffer;
            toggles.putAll(kSwitches.getOrDefault(platform, Map.of()));
        }
    }

    /** Each console's switches, at the values that it starts with (the Atari 2600's TV Type in colour). */
    static final Map<String, Map<String, Boolean>> kSwitches = Map.of(
        "Atari 2600", Map.of("Left Diff. Switch", false, "TV Type", true, "Right Diff. Switch", false),
        "Atari 7800", Map.of("Left Difficulty Switch", false, "Right Difficulty Switch", false));

    static final Map<Long, Instance> sInstances = new HashMap<>();
    static long sNextHandle = 1;

    static synchronized Instance get(long handle) {
        return sInstances.get(handle);
    }

    static void callBack(Object emuInst, String name, Class<?>[] types, Object... args) {
        try {
            Method m = emuInst.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(emuInst, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A Long handle, or a String that says what went wrong. The game comes from the game list's engine (the DB pointer is its handle). */
    public static Object EmuInst_npMakeNativeInstance(Object self, String apkPath, long gameDB, int sampleRate, int framesPerBuffer,
                                                      String gameId, String savePath, boolean magicCart) {
        GameListEngine.Instance db = GameListEngine.get(gameDB);
        GameItem item = db == null || gameId == null ? null : GameListEngine.GameList_npGetGameItem(null, gameDB, gameId);
        if (item == null) return "Unknown game: " + gameId;
        Instance i = new Instance(self, gameId, item.mPlatform, sampleRate, framesPerBuffer);
        if (savePath != null) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(new File(savePath).toPath()))) {
                byte[] magic = new byte[4];
                in.readFully(magic);
                if (!java.util.Arrays.equals(magic, kSaveMagic) || !gameId.equals(in.readUTF())) throw new IOException("not a save of this game");
                i.frame = in.readLong();
                i.x = in.readFloat();
                i.y = in.readFloat();
                for (int n = in.readInt(); n > 0; n--) i.toggles.put(in.readUTF(), in.readBoolean());
            } catch (IOException e) {
                return "The saved game couldn't be loaded (" + e.getMessage() + ")";
            }
        }
        synchronized (EmuEngine.class) {
            long handle = sNextHandle++;
            sInstances.put(handle, i);
            return handle;
        }
    }

    public static void EmuInst_npStart(Object self, long handle) {
        Instance i = get(handle);
        i.thread = new Thread(() -> run(i), "EmuEngine");
        i.thread.start();
    }

    static void run(Instance i) {
        while (true) {
            synchronized (i) {
                while (i.paused && !i.stopping) {
                    try { i.wait(); } catch (InterruptedException ignored) { }
                }
                if (i.stopping) return;
                step(i);
            }
            emit(i);
            try { Thread.sleep(16); } catch (InterruptedException ignored) { }
        }
    }

    /** One frame of the game: held direction controls and the stick move the player. */
    static void step(Instance i) {
        float dx = i.stickX, dy = i.stickY;
        for (int code : i.held) {
            String name = controlName(code);
            if (name.contains("Left")) dx -= 1;
            if (name.contains("Right")) dx += 1;
            if (name.contains("Up")) dy -= 1;
            if (name.contains("Down")) dy += 1;
        }
        i.x = Math.max(0, Math.min(kWidth - 1, i.x + dx));
        i.y = Math.max(0, Math.min(kHeight - 1, i.y + dy));
        i.frame++;
    }

    static String controlName(int ordinal) {
        Object[] codes = com.lorririo.retro.EControlCode.class.getEnumConstants();
        return ordinal >= 0 && ordinal < codes.length ? codes[ordinal].toString() : "";
    }

    static void emit(Instance i) {
        Object frame;
        short[] audio;
        synchronized (i) {
            frame = "Vectrex".equals(i.platform) ? vectors(i) : raster(i);
            audio = audio(i);
        }
        callBack(i.emuInst, "jpSinkVideo", new Class<?>[] {Object.class}, frame);
        callBack(i.emuInst, "jpSinkAudio", new Class<?>[] {short[].class, int.class}, audio, audio.length);
    }

    /** A field scrolling with the frame count, and the player: a square, brighter while a fire button is held. */
    static Object[] raster(Instance i) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(kWidth * kHeight * 4);
        boolean colour = !Boolean.FALSE.equals(i.toggles.get("TV Type"));
        int fire = 0;
        for (int code : i.held) if (controlName(code).startsWith("Button")) fire = 1;
        int px = (int) i.x, py = (int) i.y;
        for (int row = 0; row < kHeight; row++) {
            for (int col = 0; col < kWidth; col++) {
                int r, g, b;
                if (Math.abs(col - px) <= 4 && Math.abs(row - py) <= 4) {
                    r = 255; g = fire == 1 ? 255 : 200; b = fire == 1 ? 255 : 0;
                } else {
                    int band = (int) ((row + i.frame) / 8 % 2);
                    r = 20 + band * 30; g = 40 + (col * 100 / kWidth); b = 90 + band * 60;
                }
                if (!colour) r = g = b = (r + g + b) / 3;
                pixels.put((byte) r).put((byte) g).put((byte) b).put((byte) 255);
            }
        }
        pixels.rewind();
        return new Object[] {pixels, kWidth, kHeight};
    }

    /** {minX, minY, maxX, maxY, then x, y, intensity per point}: a scrolling horizon line and the player as a diamond. */
    static float[] vectors(Instance i) {
        float h = (i.frame % kHeight), x = i.x, y = i.y;
        return new float[] {0, 0, kWidth, kHeight,
            0, h, 0, kWidth, h, 160,
            x, y - 5, 0, x + 5, y, 255, x, y + 5, 255, x - 5, y, 255, x, y - 5, 255};
    }

    /** Interleaved stereo, one frame's worth at the device's rate; the pitch follows the player's height. */
    static short[] audio(Instance i) {
        int frames = Math.max(i.framesPerBuffer, i.sampleRate / 60);
        short[] out = new short[frames * 2];
        int period = Math.max(2, i.sampleRate / (220 + (int) (kHeight - i.y) * 4));
        for (int n = 0; n < frames; n++) {
            short v = (short) (((i.frame * frames + n) / (period / 2)) % 2 == 0 ? 2000 : -2000);
            out[2 * n] = v;
            out[2 * n + 1] = v;
        }
        return out;
    }

    public static void EmuInst_npControlChange(Object self, long handle, int stick, int code, boolean down) {
        Instance i = get(handle);
        synchronized (i) {
            if (down) i.held.add(code); else i.held.remove(code);
        }
    }

    public static void EmuInst_npStickChangeXY(Object self, long handle, int stick, float x, float y) {
        Instance i = get(handle);
        synchronized (i) {
            i.stickX = x;
            i.stickY = y;
        }
    }

    public static void EmuInst_npPause(Object self, long handle) {
        Instance i = get(handle);
        synchronized (i) { i.paused = true; }
    }

    public static void EmuInst_npResume(Object self, long handle) {
        Instance i = get(handle);
        synchronized (i) { i.paused = false; i.notifyAll(); }
    }

    /** Returns after the engine's last callback. */
    public static void EmuInst_npStopWait(Object self, long handle) {
        Instance i = get(handle);
        synchronized (i) { i.stopping = true; i.notifyAll(); }
        if (i.thread != null && i.thread != Thread.currentThread()) {
            try { i.thread.join(); } catch (InterruptedException ignored) { }
        }
    }

    public static synchronized void EmuInst_npDestroy(Object self, long handle) {
        sInstances.remove(handle);
    }

    public static String EmuInst_npGetPlatform(Object self, long handle) {
        return get(handle).platform;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> EmuInst_npGetUiLayout(Object self, long handle) throws org.json.JSONException {
        JSONObject all = new JSONObject(UILayoutJSONKt.getUILayoutJSON());
        Instance i = get(handle);
        return (Map<String, Object>) UILayoutJSONKt.toMap(all.getJSONObject(GameListEngine.kLayouts.getOrDefault(i.gameId, i.platform)));
    }

    public static Object EmuInst_npGetToggle(Object self, long handle, String name) {
        Instance i = get(handle);
        synchronized (i) { return i.toggles.get(name); }
    }

    public static boolean EmuInst_npSetToggle(Object self, long handle, String name, boolean value) {
        Instance i = get(handle);
        synchronized (i) { i.toggles.put(name, value); }
        return true;
    }

    /** Resets the game's state; the toggles, like a console's switches, stay. */
    public static void EmuInst_npSoftReset(Object self, long handle) {
        Instance i = get(handle);
        synchronized (i) {
            i.frame = 0;
            i.x = kWidth / 2f;
            i.y = kHeight / 2f;
        }
    }

    /** Resets the game, and its switches to their starting values. */
    public static boolean EmuInst_npHardReset(Object self, long handle) {
        Instance i = get(handle);
        EmuInst_npSoftReset(self, handle);
        synchronized (i) {
            i.toggles.clear();
            i.toggles.putAll(kSwitches.getOrDefault(i.platform, Map.of()));
        }
        return true;
    }

    /** The Atari 5200's reset key restarts the whole console: it has no soft reset. */
    public static boolean EmuInst_npHasSoftReset(Object self, long handle) {
        return !"Atari 5200".equals(get(handle).platform);
    }

    public static void EmuInst_npRedrawLastFrame(Object self, long handle) {
        emit(get(handle));
    }

    public static void EmuInst_npSetVideoFlags(Object self, long handle, boolean tighterCrop, boolean rasterFilter) {
    }

    /** The game's memory: the player's position and the frame count. */
    public static char EmuInst_npReadByte(Object self, long handle, char address, float type) {
        Instance i = get(handle);
        synchronized (i) {
            switch (address) {
                case 0: return (char) (int) i.x;
                case 1: return (char) (int) i.y;
                default: return (char) (i.frame & 0xff);
            }
        }
    }

    public static void EmuInst_npWriteByte(Object self, long handle, char address, float type, char data) {
        Instance i = get(handle);
        synchronized (i) {
            if (address == 0) i.x = Math.min(kWidth - 1, data);
            if (address == 1) i.y = Math.min(kHeight - 1, data);
        }
    }

    /** The game's state and, after it, the screenshot bytes the caller hands in. */
    public static byte[] EmuInst_npGetSaveData(Object self, long handle, byte[] screenshot) {
        Instance i = get(handle);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            synchronized (i) {
                out.write(kSaveMagic);
                out.writeUTF(i.gameId);
                out.writeLong(i.frame);
                out.writeFloat(i.x);
                out.writeFloat(i.y);
                out.writeInt(i.toggles.size());
                for (Map.Entry<String, Boolean> t : i.toggles.entrySet()) {
                    out.writeUTF(t.getKey());
                    out.writeBoolean(t.getValue());
                }
            }
            out.writeInt(screenshot == null ? -1 : screenshot.length);
            if (screenshot != null) out.write(screenshot);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    /** The screenshot in save data made by npGetSaveData, or null. */
    public static byte[] Utils_GameStuff_nspScreenshotFromSaveData(byte[] data) {
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!java.util.Arrays.equals(magic, kSaveMagic)) return null;
            in.readUTF();
            in.readLong();
            in.readFloat();
            in.readFloat();
            for (int n = in.readInt(); n > 0; n--) { in.readUTF(); in.readBoolean(); }
            int length = in.readInt();
            if (length < 0) return null;
            byte[] screenshot = new byte[length];
            in.readFully(screenshot);
            return screenshot;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}

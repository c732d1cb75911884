/*
 * Keeps one Instance per handle in a static map guarded by the class lock, and builds every answer
 * from that Instance's state. npUpdate rebuilds that state: it walks each sideload location
 * through File_SAF, reads Drive contents through sjpGetGoogleDriveContents, and checks which Drive
 * games already have a local file. It bumps changeCount whenever the details, the sideloads, the
 * Drive games or their fetched flags differ from the last update. It then posts
 * jpTriggerNotifyListeners to the main looper after every update. Item, detail and status queries
 * merge the fixed catalogue with the sideload and Drive maps, and drop platforms listed in
 * DisabledPlatforms and, in all-ages mode, games not marked for all ages.
 */
package retrojni;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.lorririo.retro.GameItem;

/**
 * Stand-in for the game-list half of the emulator engine (the native library retrojni, which is not in
 * this tree): stubs/retrojni/retrojni.c forwards GameList's native methods here. It holds a small
 * catalogue of games, adds the games it finds in the sideload folders that GameList hands to npUpdate
 * (walked through File_SAF's sj* callbacks, as the engine walks them) and in the enabled roots of the
 * Google Drive contents GameList hands on (sjpGetGoogleDriveContents; fetched through jpFetchGoogleDriveInto),
 * and tells GameList after each update, when its entries may have changed.
 */
public final class GameListEngine {
    /** [key, title, platform, developer, publisher, poster hash, premium, recommended, released, requirements, all ages] */
    static final Object[][] kCatalogue = {
        {"Nintendo NES Deth Complex 2", "Deth Complex 2", "Nintendo NES", "Lorririo", "Lorririo", "5d0a6c2f9e41b873", false, 1.0, "2019-6-14", "", true},
        {"Atari 2600 Canyon Runner", "Canyon Runner", "Atari 2600", "Bitwise Works", "Bitwise Works", "8c1e4b7a20d9f356", false, 1.0, "1982-3", "", true},
        {"Atari 2600 Paddle Panic", "Paddle Panic", "Atari 2600", "Bitwise Works", "Bitwise Works", "a47f02d6c3b5e918", false, 0.0, "1983", "2", true},
        {"Atari 5200 Star Sweep", "Star Sweep", "Atari 5200", "Orbit Labs", "Orbit Labs", "3e9b6d1f08a7c425", true, 0.0, "1983-11-2", "1", true},
        {"Atari 7800 Castle Quest", "Castle Quest", "Atari 7800", "Orbit Labs", "Keystone Games", "f2c85a0e7b3d1964", true, 1.0, "1987-8", "", false},
        {"Atari 8-Bit Cave Diver", "Cave Diver", "Atari 8-Bit", "Keystone Games", "Keystone Games", "6b3d9e2a5f18c074", false, 0.0, "1984", "", true},
        {"Atari Lynx Comet Chase", "Comet Chase", "Atari Lynx", "Handheld Co", "Handheld Co", "0e7a4c9b2d6f1835", true, 0.0, "1990-5-1", "", true},
        {"ColecoVision Mole Mayhem", "Mole Mayhem", "ColecoVision", "Bitwise Works", "Coleco Fans", "c5f1a8e3069b2d47", false, 1.0, "1983-7", "", true},
        {"Intellivision Space Farmer", "Space Farmer", "Intellivision", "Blue Sky Games", "Blue Sky Games", "9a2e7f4c1b5d8063", false, 0.0, "1982", "1", true},
        {"Nintendo Game Boy Pocket Golf", "Pocket Golf", "Nintendo Game Boy", "Handheld Co", "Handheld Co", "4d8c1f6a3e0b9725", false, 0.0, "1991", "", true},
        {"Vectrex Vector Storm", "Vector Storm", "Vectrex", "Line Art Games", "Line Art Games", "b7e0d3a9f4c26158", false, 1.0, "1983-1-9", "", true},
    };
    /** Games that have an on-screen layout of their own (one of UILayoutJSON's variants), by key; others take their platform's. */
    static final Map<String, String> kLayouts = Map.of("Atari 5200 Star Sweep", "A5200_Analog");
    /** File name extensions of game files in sideload folders, and their platforms. */
    static final Map<String, String> kExtensions = new HashMap<>();
    static {
        String[][] e = {{"a26", "Atari 2600"}, {"a52", "Atari 5200"}, {"a78", "Atari 7800"}, {"xex", "Atari 8-Bit"},
            {"lnx", "Atari Lynx"}, {"col", "ColecoVision"}, {"int", "Intellivision"}, {"gb", "Nintendo Game Boy"},
            {"nes", "Nintendo NES"}, {"vec", "Vectrex"}};
        for (String[] x : e) kExtensions.put(x[0], x[1]);
    }

    static final class Instance {
        final Object gameList;
        boolean ready;
        long changeCount;
        Map<String, Object> details = new TreeMap<>();
        /** Games found in sideload folders, by key: [title, platform, document URI] */
        Map<String, String[]> sideloads = new TreeMap<>();
        /** Per scanned folder URI: how many game files, and which other files, the walk found. */
        Map<String, int[]> scans = new HashMap<>();
        boolean intvFirmware, a5200Firmware;
        /** Games in the enabled roots of the Google Drive contents, by key: [title, platform, file id, md5, root, path] */
        Map<String, String[]> drive = new TreeMap<>();
        long driveChangeCount;
        String driveFetched = "";

        Instance(Object gameList) { this.gameList = gameList; }
    }

    static final Map<Long, Instance> sInstances = new HashMap<>();
    static long sNextHandle = 1;

    static synchronized Instance get(long handle) {
        return sInstances.get(handle);
    }

    /** Calls a method of GameList, static or not, the way the engine calls back into Java (JNI ignores access). */
    static Object callBack(Object gameList, String name, Class<?>[] types, Object... args) {
        try {
            Method m = gameList.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(gameList, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Where a Google Drive game is kept once fetched. */
    static String drivePath(Instance i, String md5) {
        return (String) callBack(i.gameList, "jpPathForGoogleDriveHash", new Class<?>[] {String.class}, md5);
    }

    /** Reads new Google Drive contents, if any; with none to examine and no Drive, its games go. */
    static void readDrive(Instance i, boolean examine) {
        Object contents = callBack(i.gameList, "sjpGetGoogleDriveContents", new Class<?>[] {long.class}, examine ? 0L : i.driveChangeCount);
        if (contents == null) {
            if (examine) { i.drive = new TreeMap<>(); i.driveChangeCount = 0; }
            return;
        }
        Map<?, ?> c = (Map<?, ?>) contents;
        Map<String, String[]> drive = new TreeMap<>();
        for (Object r : (List<?>) c.get("Roots")) {
            Map<?, ?> root = (Map<?, ?>) r;
            if (!Boolean.TRUE.equals(root.get("IsEnabled"))) continue;
            List<?> names = (List<?>) root.get("Names"), ids = (List<?>) root.get("IDs"), md5s = (List<?>) root.get("MD5s");
            List<?> pathIndex = (List<?>) root.get("PathIndex"), paths = (List<?>) root.get("Paths");
            Object owner = root.get("OwnerName") != null ? root.get("OwnerName") : root.get("OwnerEmail");
            for (int n = 0; n < names.size(); n++) {
                String name = (String) names.get(n);
                int dot = name.lastIndexOf('.');
                String platform = dot < 0 ? null : kExtensions.get(name.substring(dot + 1).toLowerCase());
                if (platform == null || md5s.get(n) == null) continue;
                String title = name.substring(0, dot);
                String path = paths.get(((Number) pathIndex.get(n)).intValue()) + "/" + name;
                drive.put(platform + " " + title, new String[] {title, platform, (String) ids.get(n), (String) md5s.get(n), String.valueOf(owner), path});
            }
        }
        i.drive = drive;
        i.driveChangeCount = ((Number) c.get("ChangeCount")).longValue();
    }

    public static synchronized long GameList_npMakeNativeInstance(Object self, String apkPath) {
        long handle = sNextHandle++;
        sInstances.put(handle, new Instance(self));
        return handle;
    }

    public static synchronized void GameList_npDestroy(Object self, long handle) {
        sInstances.remove(handle);
    }

    public static long GameList_npGetArgonGameDBPtr(Object self, long handle) {
        return handle;
    }

    public static boolean GameList_npIsReady(Object self, long handle) {
        Instance i = get(handle);
        return i != null && i.ready;
    }

    public static long GameList_npGetEntriesChangeCount(Object self, long handle) {
        return get(handle).changeCount;
    }

    public static void GameList_npUpdate(Object self, long handle, Object details, Iterator<?> removals) {
        Instance i = get(handle);
        @SuppressWarnings("unchecked") Map<String, Object> d = (Map<String, Object>) details;
        boolean changed = !i.ready || removals.hasNext() || !d.equals(i.details);
        Map<String, String[]> sideloads = new TreeMap<>();
        Map<String, int[]> scans = new HashMap<>();
        boolean[] firmware = new boolean[2];
        Object locations = d.get("SideloadLocations");
        if (locations instanceof List) {
            for (Object location : (List<?>) locations) {
                String uri = (String) ((Map<?, ?>) location).get("URI");
                int[] counts = new int[1];
                walk(uri, uri, sideloads, counts, firmware);
                scans.put(uri, counts);
            }
        }
        changed |= !sameSideloads(sideloads, i.sideloads);
        synchronized (GameListEngine.class) {
            Map<String, String[]> drive = i.drive;
            readDrive(i, Boolean.TRUE.equals(d.get("GoogleDriveNeedsExamining")));
            StringBuilder fetched = new StringBuilder();
            for (String[] g : i.drive.values()) fetched.append(new java.io.File(drivePath(i, g[3])).exists() ? '1' : '0');
            changed |= !sameSideloads(drive, i.drive) || !fetched.toString().equals(i.driveFetched);
            i.driveFetched = fetched.toString();
            i.details = d;
            i.sideloads = sideloads;
            i.scans = scans;
            i.intvFirmware = firmware[0];
            i.a5200Firmware = firmware[1];
            i.ready = true;
            if (changed) i.changeCount++;
        }
        // Listeners hear of every update (they skip it when the change count stayed), so one that
        // registers late still gets the list. The trigger is pulled on the main thread, whose looper
        // runs it, as CoalescingTrigger asks.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callBack(i.gameList, "jpTriggerNotifyListeners", new Class<?>[0]));
    }

    static boolean sameSideloads(Map<String, String[]> a, Map<String, String[]> b) {
        if (!a.keySet().equals(b.keySet())) return false;
        for (String k : a.keySet()) if (!Arrays.equals(a.get(k), b.get(k))) return false;
        return true;
    }

    /** Walks a folder through File_SAF, as the engine does, collecting game files and firmware files. */
    static void walk(String root, String uri, Map<String, String[]> out, int[] counts, boolean[] firmware) {
        String[] children = com.lorririo.retro.File_SAF.sjChildrenOf(uri);
        if (children == null) return;
        for (String child : children) {
            Object[] attributes = com.lorririo.retro.File_SAF.sjAttributes(child);
            if (attributes == null) continue;
            String name = (String) attributes[1];
            if ("vnd.android.document/directory".equals(attributes[2])) {
                walk(root, child, out, counts, firmware);
                continue;
            }
            String lower = name.toLowerCase();
            if (lower.equals("exec.bin") || lower.equals("grom.bin")) firmware[0] = true;
            if (lower.equals("5200.rom")) firmware[1] = true;
            int dot = name.lastIndexOf('.');
            String platform = dot < 0 ? null : kExtensions.get(lower.substring(dot + 1));
            if (platform == null) continue;
            counts[0]++;
            String title = name.substring(0, dot);
            out.put(platform + " " + title, new String[] {title, platform, child, root});
        }
    }

    static Object[] catalogueEntry(String key) {
        for (Object[] g : kCatalogue) if (g[0].equals(key)) return g;
        return null;
    }

    static boolean isShown(Instance i, String platform, boolean allAges) {
        Object disabled = i.details.get("DisabledPlatforms");
        if (disabled instanceof List && ((List<?>) disabled).contains(platform)) return false;
        return !Boolean.TRUE.equals(i.details.get("IsAllAgesMode")) || allAges;
    }

    static GameItem makeItem(Instance i, String key) {
        GameItem item = new GameItem();
        item.mKey = key;
        Object[] g = catalogueEntry(key);
        if (g != null) {
            if (!isShown(i, (String) g[2], (Boolean) g[10])) return null;
            item.mTitle = (String) g[1];
            item.mPlatform = (String) g[2];
            item.mDeveloper = (String) g[3];
            item.mPublisher = (String) g[4];
            item.mPosterHash = (String) g[5];
            item.mIsPremium = (Boolean) g[6];
            item.mRecommended = (Double) g[7];
            return item;
        }
        String[] s = i.sideloads.containsKey(key) ? i.sideloads.get(key) : i.drive.get(key);
        if (s == null || !isShown(i, s[1], false)) return null;
        item.mTitle = s[0];
        item.mPlatform = s[1];
        return item;
    }

    public static synchronized List<GameItem> GameList_npGetGameItems(Object self, long handle, boolean includeHidden, boolean sort) {
        Instance i = get(handle);
        List<GameItem> out = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (Object[] g : kCatalogue) keys.add((String) g[0]);
        for (String k : i.sideloads.keySet()) if (!keys.contains(k)) keys.add(k);
        for (String k : i.drive.keySet()) if (!keys.contains(k)) keys.add(k);
        for (String k : keys) {
            GameItem item = makeItem(i, k);
            if (item != null) out.add(item);
        }
        if (sort) out.sort((a, b) -> a.mTitle.compareToIgnoreCase(b.mTitle));
        return out;
    }

    public static synchronized GameItem GameList_npGetGameItem(Object self, long handle, String key) {
        return key == null ? null : makeItem(get(handle), key);
    }

    public static synchronized Map<String, Object> GameList_npGetGameDetailMap(Object self, long handle, String key) {
        Instance i = get(handle);
        Map<String, Object> out = new TreeMap<>();
        Object[] g = key == null ? null : catalogueEntry(key);
        if (g != null) {
            List<Long> released = new ArrayList<>();
            for (String part : ((String) g[8]).split("-")) released.add(Long.parseLong(part));
            out.put("Released", released);
            List<String> requirements = new ArrayList<>();
            if (!((String) g[9]).isEmpty()) requirements.add((String) g[9]);
            out.put("Requirements", requirements);
            out.put("AllAges", g[10]);
        }
        String[] s = key == null ? null : i.sideloads.get(key);
        if (s != null) {
            Map<String, Object> sideload = new TreeMap<>();
            sideload.put("DigestHex", Integer.toHexString(s[2].hashCode()));
            sideload.put("Paths", new ArrayList<>(List.of(s[2])));
            out.put("Sideloads", new ArrayList<>(List.of(sideload)));
        }
        String[] d = key == null ? null : i.drive.get(key);
        if (d != null) {
            Map<String, Object> path = new TreeMap<>();
            path.put("RootDescription", d[4]);
            path.put("Path", d[5]);
            Map<String, Object> file = new TreeMap<>();
            file.put("DigestHex", d[3]);
            file.put("Paths", new ArrayList<>(List.of(path)));
            out.put("GoogleFiles", new ArrayList<>(List.of(file)));
        }
        return out;
    }

    public static Map<String, Object> GameList_npGetDatabaseExtras(Object self, long handle) {
        Map<String, Object> event = new TreeMap<>();
        event.put("Title", "Vector Week");
        event.put("Games", new ArrayList<>(List.of("Vectrex Vector Storm")));
        event.put("ShownInExternalBuild", true);
        Map<String, Object> out = new TreeMap<>();
        out.put("SpecialEvents", new ArrayList<>(List.of(event)));
        return out;
    }

    /** 0: can't be satisfied, 1: can be, 2: is. A game that needs original firmware has it when a sideload folder holds it. */
    public static synchronized int GameList_npCheckAndFetchOriginalFirmware(Object self, long handle, String key, boolean forUI) {
        Instance i = get(handle);
        GameItem item = makeItem(i, key);
        if (item == null) return 0;
        if ("Intellivision".equals(item.mPlatform)) return i.intvFirmware ? 2 : 0;
        if ("Atari 5200".equals(item.mPlatform)) return i.a5200Firmware ? 2 : 0;
        return 2;
    }

    /** 0: can't be satisfied, 1: can be (a Google Drive game, fetched when asked for the UI), 2: is. */
    public static int GameList_npDoPrecursorStatus(Object self, long handle, String key, boolean forUI) {
        int status = GameList_npGetPlayableStatus(self, handle, key);
        if (status == 2) {
            Instance i = get(handle);
            String[] g = i.drive.get(key);
            if (forUI) callBack(i.gameList, "jpFetchGoogleDriveInto", new Class<?>[] {String.class, String.class}, g[2], drivePath(i, g[3]));
            return 1;
        }
        return status == 1 ? 2 : 0;
    }

    /** 1: playable, 2: on Google Drive, 3: can download, 4: a problem; 0 for an unknown game. */
    public static synchronized int GameList_npGetPlayableStatus(Object self, long handle, String key) {
        Instance i = get(handle);
        GameItem item = key == null ? null : makeItem(i, key);
        if (item == null) return 0;
        Map<String, Object> detail = GameList_npGetGameDetailMap(self, handle, key);
        Object requirements = detail.get("Requirements");
        if (requirements instanceof List) {
            for (Object r : (List<?>) requirements) {
                if (!"1".equals(r) || GameList_npCheckAndFetchOriginalFirmware(self, handle, key, false) == 0) return 4;
            }
        }
        String[] g = i.sideloads.containsKey(key) ? null : i.drive.get(key);
        return g == null || new java.io.File(drivePath(i, g[3])).exists() ? 1 : 2;
    }

    public static synchronized String GameList_npGetScanDescription(Object self, long handle, String uri, boolean dedup) {
        int[] counts = get(handle).scans.get(uri);
        if (counts == null) return "Not scanned yet";
        return counts[0] == 1 ? "1 game" : counts[0] + " games";
    }

    public static boolean GameList_npHasSpecialFiles_Atari5200(Object self, long handle) {
        return get(handle).a5200Firmware;
    }

    public static boolean GameList_npHasSpecialFiles_Intv(Object self, long handle) {
        return get(handle).intvFirmware;
    }
}

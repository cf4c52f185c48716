package hub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A stand-in for the hub device (the "host" behind SSID SKT_Micro_Host), not a rebuilt device: a
 * plain TCP server on 127.0.0.1 that reads the app's frames (see HUB.md) and answers each command
 * from the little state it keeps: UID, password, device list, lock, open records, aliases and
 * scenes. It logs every command it receives so that tests can check what the app sent.
 *
 * Start: {@code java stubs/hub/StandInHub.java [settings file]} (default stubs/hub/hub.properties;
 * port 333 needs root). Tests: {@code new StandInHub(properties).start()} ... {@code stop()}.
 */
public class StandInHub {
    private static final String LOOPBACK = "127.0.0.1";

    private final int[] ports = new int[3]; // public TCP, private TCP, UDP; < 0 = not opened
    private String uid;
    private String password;
    private final List<int[]> devices = new ArrayList<>(); // type, id, key, status
    private final List<Integer> offline = new ArrayList<>(); // ids that do not answer the hub
    private String lockPassword;
    private int lockBattery;
    private String tempPassword;
    private int tempUses; // 0 = unlimited
    private final List<Record> records = new ArrayList<>();
    private final Map<Integer, String> aliases = new HashMap<>();
    private final Map<Integer, byte[]> scenes = new HashMap<>();
    private int sceneResult;
    private String wifiSsid;
    private String wifiPassword;
    private final List<byte[]> log = new ArrayList<>();
    private final ServerSocket[] servers = new ServerSocket[2];
    private DatagramSocket udp;

    /** One open record of a lock; 0x49 changes scene, push and name of a user's records. */
    static class Record {
        int lock, type, user, scene;
        String time, name; // time as yyMMddHHmmss
        boolean push;
    }

    /**
     * Settings (all optional): public.port 6188, private.port 333, udp.port 65533 (0 = any free
     * port, negative = not opened), uid, password, device.N = type,id,key,status (N = 1, 2, ...),
     * lock.password, lock.battery, record.N = lockId,yyMMddHHmmss,type,userId,scene,push,name,
     * alias.LOCKID = yyMMddHHmmss, scene.result (0x11 done, 0x22 busy, else failed),
     * offline = id,id,... (devices out of reach: 0x01 to them is answered with failure).
     * Numbers may be decimal or 0x hex.
     */
    public StandInHub(Properties p) {
        ports[0] = num(p.getProperty("public.port", "6188"));
        ports[1] = num(p.getProperty("private.port", "333"));
        ports[2] = num(p.getProperty("udp.port", "65533"));
        uid = p.getProperty("uid", "SKT000001");
        password = p.getProperty("password", "123456");
        lockPassword = p.getProperty("lock.password", "123456");
        lockBattery = num(p.getProperty("lock.battery", "100"));
        sceneResult = num(p.getProperty("scene.result", "0x11"));
        for (int i = 1; p.getProperty("device." + i) != null; i++) {
            String[] f = p.getProperty("device." + i).split(",");
            addDevice(num(f[0]), num(f[1]), num(f[2]), num(f[3]));
        }
        for (int i = 1; p.getProperty("record." + i) != null; i++) {
            String[] f = p.getProperty("record." + i).split(",", 7);
            addRecord(num(f[0]), f[1].trim(), num(f[2]), num(f[3]), num(f[4]),
                    Boolean.parseBoolean(f[5].trim()), f[6]);
        }
        for (String id : p.getProperty("offline", "").split(",")) {
            if (!id.trim().isEmpty()) offline.add(num(id));
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("alias.")) {
                aliases.put(num(key.substring(6)), p.getProperty(key).trim());
            }
        }
    }

    public StandInHub() {
        this(new Properties());
    }

    private static int num(String s) {
        return Integer.decode(s.trim());
    }

    public static Properties load(String path) throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        String path = args.length > 0 ? args[0] : "stubs/hub/hub.properties";
        StandInHub hub = new StandInHub(new File(path).isFile() ? load(path) : new Properties());
        hub.start();
        System.out.println("stand-in hub on " + LOOPBACK + ": public " + hub.publicPort()
                + ", private " + hub.privatePort() + ", udp " + hub.ports[2]);
        Thread.currentThread().join(); // the server threads are daemons: keep the JVM up
    }

    // ---- settings and state for tests ----

    public synchronized void setUid(String uid) { this.uid = uid; }

    public synchronized void setPassword(String password) { this.password = password; }

    public synchronized void setLock(String password, int battery) {
        lockPassword = password;
        lockBattery = battery;
    }

    public synchronized void setSceneResult(int result) { sceneResult = result; }

    /** Keeps a scene as an upload (0x0E) would: body = count, scene n, count x 15-byte records. */
    public synchronized void putScene(int n, byte[] body) { scenes.put(n, body); }

    public synchronized void addDevice(int type, int id, int key, int status) {
        devices.add(new int[] {type, id, key, status});
    }

    public synchronized void addRecord(int lockId, String time, int type, int userId, int scene,
            boolean push, String name) {
        Record r = new Record();
        r.lock = lockId;
        r.time = time;
        r.type = type;
        r.user = userId;
        r.scene = scene;
        r.push = push;
        r.name = name;
        records.add(r);
    }

    /** Status byte of the device with this id and key (any key when key < 0), or -1. */
    public synchronized int deviceStatus(int id, int key) {
        int[] d = device(id, key);
        return d == null ? -1 : d[3];
    }

    public synchronized String alias(int lockId) { return aliases.get(lockId); }

    public synchronized String wifiSsid() { return wifiSsid; }

    public synchronized String wifiPassword() { return wifiPassword; }

    // ---- received log ----

    /** Every well-formed command but pings, in order, each as com followed by the body. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(log);
    }

    /** Body of the last command com received, or null. */
    public synchronized byte[] lastBody(int com) {
        for (int i = log.size() - 1; i >= 0; i--) {
            byte[] e = log.get(i);
            if (e[0] == (byte) com) {
                return Arrays.copyOfRange(e, 1, e.length);
            }
        }
        return null;
    }

    /** Waits up to millis for a command com (clear the log first), then returns lastBody(com). */
    public synchronized byte[] awaitBody(int com, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (lastBody(com) == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return lastBody(com);
    }

    public synchronized void clearReceived() {
        log.clear();
    }

    // ---- network ----

    public synchronized StandInHub start() throws IOException {
        for (int i = 0; i < 2; i++) {
            if (ports[i] >= 0) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(LOOPBACK, ports[i]));
                servers[i] = ss;
                daemon(() -> accept(ss));
            }
        }
        if (ports[2] >= 0) {
            udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, ports[2]));
            ports[2] = udp.getLocalPort();
            DatagramSocket u = udp;
            daemon(() -> receiveUdp(u));
        }
        return this;
    }

    /** Closes the server sockets only; client connections stay as they are. */
    public synchronized void stop() {
        for (ServerSocket ss : servers) {
            try {
                if (ss != null) ss.close();
            } catch (IOException ignored) {
            }
        }
        if (udp != null) udp.close();
    }

    public int publicPort() { return servers[0] == null ? -1 : servers[0].getLocalPort(); }

    public int privatePort() { return servers[1] == null ? -1 : servers[1].getLocalPort(); }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-hub");
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket ss) {
        try {
            while (true) {
                Socket client = ss.accept();
                daemon(() -> serve(client));
            }
        } catch (IOException closed) {
            // stop() closed the server socket
        }
    }

    /** Reads frames as SocketConn.receive does: realigns on AA AA, drops bad end or sum. */
    private void serve(Socket client) {
        try {
            DataInputStream in =
                    new DataInputStream(new BufferedInputStream(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            while (true) {
                if (in.readByte() != (byte) 0xAA || in.readByte() != (byte) 0xAA) {
                    continue;
                }
                byte[] head = new byte[8];
                head[0] = head[1] = (byte) 0xAA;
                in.readFully(head, 2, 6);
                int n = (head[6] & 0xff) | (head[7] & 0xff) << 8;
                byte[] f = Arrays.copyOf(head, 8 + n + 3);
                in.readFully(f, 8, n + 3);
                if (!wellFormed(f)) {
                    continue;
                }
                byte[] reply = answer(f[5], Arrays.copyOfRange(f, 8, 8 + n));
                if (reply != null) {
                    out.write(frame(0x55, f[3], f[5], reply));
                    out.flush();
                }
            }
        } catch (IOException gone) {
            // the app closed or dropped this connection
        }
    }

    /** UDP frames (learn fallback) carry 4 ip bytes before the body and get no reply. */
    private void receiveUdp(DatagramSocket u) {
        byte[] buf = new byte[2048];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                u.receive(p);
                byte[] f = Arrays.copyOf(buf, p.getLength());
                if (f.length >= 15 && f[0] == (byte) 0xAA && f[1] == (byte) 0xAA && wellFormed(f)) {
                    answer(f[5], Arrays.copyOfRange(f, 12, f.length - 3));
                }
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }

    /** Ends in 0D 0A, after the sum byte of all that comes before it. */
    static boolean wellFormed(byte[] f) {
        int end = f.length - 3;
        return f[end + 1] == 0x0D && f[end + 2] == 0x0A && f[end] == sum(f, end);
    }

    /** Bytes 2 up to end, plus 0x69, modulo 256 (Packet.generateSum). */
    private static byte sum(byte[] f, int end) {
        int sum = 0x69;
        for (int i = 2; i < end; i++) {
            sum += f[i];
        }
        return (byte) sum;
    }

    /** A frame with type1 0x11 and code 0x01, as Packet.toByteArray writes it. */
    public static byte[] frame(int head, int count, int com, byte[] body) {
        byte[] f = new byte[11 + body.length];
        f[0] = f[1] = (byte) head;
        f[2] = 0x11;
        f[3] = (byte) count;
        f[4] = 0x01;
        f[5] = (byte) com;
        f[6] = (byte) body.length;
        f[7] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, f, 8, body.length);
        f[8 + body.length] = sum(f, 8 + body.length);
        f[9 + body.length] = 0x0D;
        f[10 + body.length] = 0x0A;
        return f;
    }

    // ---- commands ----

    /** Logs the command and returns the reply body from kept state, or null for no reply. */
    synchronized byte[] answer(byte com, byte[] b) {
        if (com != 0x00) {
            log.add(concat(new byte[] {com}, b));
            notifyAll();
        }
        switch (com & 0xff) {
            case 0x00: // ping: echo
                return b;
            case 0x18:
                return wifi(b);
            case 0x77:
                return new byte[] {(byte) (latin1(b, 0, b.length).equals(uid) ? 0x01 : 0x00)};
            case 0x76:
                return ok(latin1(b, 0, b.length).equals(password));
            case 0x1A:
                return deviceList();
            case 0x01: // lamp and curtain (key matters, status kept), learn and infrared keys
                return control(b);
            case 0x02: // code-library key or air: id(4) first
                return ok(b.length >= 4 && device(be(b, 0, 4), -1) != null);
            case 0x74:
                return lock(b);
            case 0x7E:
                return tempPassword(b);
            case 0x33:
                return openRecords(b);
            case 0x49:
                return editRecord(b);
            case 0x34: {
                String alias = b.length == 4 ? aliases.get(be(b, 0, 4)) : null;
                return alias == null ? new byte[] {0x00}
                        : concat(b, alias.getBytes(StandardCharsets.ISO_8859_1));
            }
            case 0x36:
                if (b.length == 16) aliases.put(be(b, 0, 4), latin1(b, 4, 12));
                return ok(b.length == 16);
            case 0x1B:
                return new byte[] {(byte) sceneResult};
            case 0x0E: {
                boolean whole = b.length >= 2 && b.length == 2 + 15 * (b[0] & 0xff);
                if (whole) scenes.put(b[1] & 0xff, b);
                return ok(whole);
            }
            case 0x1C: {
                int n = b.length == 3 ? b[2] & 0xff : 0;
                byte[] scene = scenes.get(n);
                return scene != null ? scene : new byte[] {0x00, (byte) n};
            }
            default:
                return null;
        }
    }

    /** "skt_micro_host", ssidLen, ssid, pwdLen, pwd: kept, and the UID goes back. */
    private byte[] wifi(byte[] b) {
        int s = b.length > 14 ? b[14] & 0xff : -1;
        boolean whole = s >= 0 && b.length > 15 + s && b.length == 16 + s + (b[15 + s] & 0xff)
                && latin1(b, 0, 14).equals("skt_micro_host");
        if (!whole) {
            return new byte[0];
        }
        wifiSsid = latin1(b, 15, s);
        wifiPassword = latin1(b, 16 + s, b[15 + s] & 0xff);
        return uid.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] deviceList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(devices.size());
        for (int[] d : devices) {
            out.write(d[0]);
            out.write(d[1] >> 24);
            out.write(d[1] >> 16);
            out.write(d[1] >> 8);
            out.write(d[1]);
            out.write(d[2]);
            out.write(d[3]);
        }
        return out.toByteArray();
    }

    /** id(4), key or flag, product (01 lamp, 11 curtain, 5F learn, 66/60 infrared), act. */
    private byte[] control(byte[] b) {
        if (b.length != 7) {
            return ok(false);
        }
        boolean wireless = b[5] == 0x01 || b[5] == 0x11;
        int[] d = device(be(b, 0, 4), wireless ? b[4] & 0xff : -1);
        if (d != null && offline.contains(d[1])) {
            return ok(false);
        }
        if (d != null && wireless) {
            d[3] = b[6] & 0xff;
        }
        return ok(d != null);
    }

    /**
     * 05, id(4), action, digit count, 6 packed bytes, sum of bytes 0..11. Reply 05, id, state,
     * battery; state 0 (neither open nor closed: the app shows "failed") when it does not open.
     */
    private byte[] lock(byte[] b) {
        if (b.length < 14 || b[0] != 0x05) {
            return ok(false);
        }
        int[] d = device(be(b, 1, 4), -1);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += b[i];
        }
        int state = 0;
        if (d != null && d[0] == 5 && (byte) sum == b[13]) {
            String pwd = digits(b, 7, b[6] & 0xff);
            boolean temp = pwd.equals(tempPassword);
            boolean opens = pwd.equals(lockPassword) || temp;
            if (b[5] == 1 && opens) {
                d[3] = 1;
                if (temp && tempUses > 0 && --tempUses == 0) tempPassword = null;
            } else if (b[5] == 2) {
                d[3] = 2;
            }
            state = b[5] == 1 && !opens ? 0 : d[3];
        }
        return new byte[] {b[0], b[1], b[2], b[3], b[4], (byte) state, (byte) lockBattery};
    }

    /** id(4), mainLen, main(6), tempLen, temp(6), uses, seconds(4): ok when main is the lock's. */
    private byte[] tempPassword(byte[] b) {
        int[] d = b.length == 23 ? device(be(b, 0, 4), -1) : null;
        boolean admin = d != null && d[0] == 5 && digits(b, 5, b[4] & 0xff).equals(lockPassword);
        if (admin) {
            tempPassword = digits(b, 12, b[11] & 0xff);
            tempUses = b[18] & 0xff;
        }
        return ok(admin);
    }

    /** Request id low byte first; reply the same 4 bytes, count, records of that lock. */
    private byte[] openRecords(byte[] b) {
        if (b.length != 4) {
            return new byte[0];
        }
        int lock = Integer.reverseBytes(be(b, 0, 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, 0, 4);
        out.write(0); // count, set below
        int count = 0;
        for (Record r : records) {
            if (r.lock != lock || count == 255) continue;
            count++;
            for (int i = 0; i < 12; i += 2) {
                out.write(Integer.parseInt(r.time.substring(i, i + 2)));
            }
            out.write(r.type);
            out.write(r.user >> 8);
            out.write(r.user);
            out.write(r.scene);
            out.write(r.push ? 1 : 0);
            byte[] name = r.name.getBytes(StandardCharsets.UTF_16BE);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        byte[] reply = out.toByteArray();
        reply[4] = (byte) count;
        return reply;
    }

    /** id(4), type, userId(2), scene, push, nameLen, name: changes that user's records. */
    private byte[] editRecord(byte[] b) {
        if (b.length < 10 || b.length != 10 + (b[9] & 0xff)) {
            return ok(false);
        }
        boolean found = false;
        for (Record r : records) {
            if (r.lock == be(b, 0, 4) && r.type == (b[4] & 0xff) && r.user == be(b, 5, 2)) {
                r.scene = b[7] & 0xff;
                r.push = b[8] == 1;
                r.name = new String(b, 10, b[9] & 0xff, StandardCharsets.UTF_16BE);
                found = true;
            }
        }
        return ok(found);
    }

    // ---- helpers ----

    /** The device with this id and key (any key when key < 0), or null. */
    private int[] device(int id, int key) {
        for (int[] d : devices) {
            if (d[1] == id && (key < 0 || d[2] == key)) {
                return d;
            }
        }
        return null;
    }

    private static byte[] ok(boolean ok) {
        return new byte[] {(byte) (ok ? 0x11 : 0x00)};
    }

    /** High byte first, as the app writes device ids. */
    private static int be(byte[] b, int off, int len) {
        int v = 0;
        for (int i = off; i < off + len; i++) {
            v = v << 8 | (b[i] & 0xff);
        }
        return v;
    }

    /** The app sends each char as its low byte. */
    private static String latin1(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    /** Digits packed two a byte, high nibble first, as SCSProtocol.getLockCommand packs them. */
    private static String digits(byte[] b, int off, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Math.min(count, 12); i++) {
            int v = b[off + i / 2] & 0xff;
            s.append(Character.forDigit(i % 2 == 0 ? v >> 4 : v & 0x0f, 16));
        }
        return s.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}

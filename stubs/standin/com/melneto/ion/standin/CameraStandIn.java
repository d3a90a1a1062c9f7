package com.melneto.ion.standin;

import com.melneto.ion.ftp.ConnectState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stands in for the Wi-Fi camera (action camera "DV" models and the car camera) on this machine;
 * see /work/shared/CAMERA.md. It serves, on one bind address:
 * - TCP 6667: the app's framed commands (CameraTcp),
 * - HTTP 80: /ver.html, /cgi-bin/*, the card's media files, /snapshot.jpg, /livestream and
 *   /jni/<method> for the WiFiJNI replacement (CameraHttp),
 * - FTP 21: Apache FtpServer on the card folder (user root, ConnectState's password).
 *
 * /livestream, while the camera streams in real time (mode 3), is multipart/x-mixed-replace
 * (boundary "frame"): each part has "Content-Type: image/jpeg" and "Content-Length" headers, a
 * blank line and one JPEG frame, about 10 frames a second. Outside mode 3 it answers 404.
 *
 * The camera's state lives here in memory. Start options: version and hostFlag (the 0x41 answer),
 * model name (Const.batteryName as the app knows it, e.g. "iON Air Pro", "iON Air Pro2",
 * "iON The Game", "iON Adventure" = the car camera), Wi-Fi firmware version, host version, card
 * state (ok, full, none, error) and whether real-time live view is offered. The sample card folder
 * (root holding tmp/ftp/SDdisk/DCIM/...) is copied to a temporary folder at start.
 *
 * Run by itself: java ... com.melneto.ion.standin.CameraStandIn --version=10 --hostFlag=1
 *   --model="iON Air Pro2" --wifiVersion=3.0.00.039 --card=ok --bind=127.0.0.1 [card folder]
 */
public class CameraStandIn {
    static final int TCP_PORT = 6667;
    static final int HTTP_PORT = 80;
    static final int FTP_PORT = 21;
    static final String SD_PATH = "tmp/ftp/SDdisk";
    static final String MEDIA_FOLDER = "100MEDIA";
    static final String PROTECTED_FOLDER = "100EMERG";

    /** Camera modes, as WiFiJNI.getActionIntMode() reports them. */
    static final int MODE_FILE = 1;
    static final int MODE_PREVIEW = 2;
    static final int MODE_REALTIME = 3;

    /** Result codes of the protocol: 0 ok, 0x80 error, 0x81 card full, 0x82 no card, 0x83 card error. */
    static final int OK = 0;
    static final int CARD_FULL = 0x81;
    static final int NO_CARD = 0x82;
    static final int CARD_ERROR = 0x83;

    // start options
    private final Path sampleCard;
    private int version = 10;
    private int hostFlag = 1;
    private String model = "iON Air Pro2";
    private String wifiVersion = "3.0.00.039";
    private String hostVersion = "V1.0.0";
    private String card = "ok";
    private boolean realTime = true;
    private String bind = "127.0.0.1";

    // state
    private Path cardRoot;
    private int mode = MODE_FILE;
    private boolean carMode;
    private boolean recording;
    private boolean stoppedFull;
    private int batteryRaw = 1000;
    private int freeCount = 500;
    private long clockOffset;
    private int frameNumber;
    private String wifiSsid = "iON";
    private String wifiPassword = "1234567890";
    private final Map<String, String> pendingCfg = new LinkedHashMap<String, String>();
    /** Old protocol settings (0x51/0x52), 0-based: photo res, photo mode, FHD, HD, TV, APD, rotate, other. */
    private final int[] oldSettings = { 0, 0, 0, 0, 1, 0, 0, 0 };
    /** SPI settings by id, 1-based: {value, value2}. Date, version and camera type are computed. */
    private final Map<Integer, int[]> spiSettings = new LinkedHashMap<Integer, int[]>();
    /** WiFiJNI settings, named after SettingInfo's fields; "date" is computed from the clock. */
    private final Map<String, String> jniSettings = new LinkedHashMap<String, String>();
    /** WiFiJNI option lists, named after SupportSettingInfo's fields. */
    private final Map<String, String> jniSupport = new LinkedHashMap<String, String>();
    private byte[] samplePhoto;
    private byte[] sampleVideo;

    private CameraTcp tcp;
    private CameraHttp http;
    private FtpServer ftp;

    public CameraStandIn(Path sampleCard) {
        this.sampleCard = sampleCard;
        spiSettings.put(0x90, new int[] { 1, 0 });  // photo resolution
        spiSettings.put(0x91, new int[] { 1, 0 });  // photo mode: single
        spiSettings.put(0x92, new int[] { 1, 0 });  // FHD resolution
        spiSettings.put(0x93, new int[] { 1, 0 });  // HD resolution
        spiSettings.put(0x94, new int[] { 2, 0 });  // TV type: NTSC
        spiSettings.put(0x95, new int[] { 3, 0 });  // auto power down: off
        spiSettings.put(0x9D, new int[] { 1, 0 });  // auto rotate: off
        spiSettings.put(0x9E, new int[] { 1, 0 });  // language
        spiSettings.put(0x70, new int[] { 1, 0 });  // video length (car model)
        spiSettings.put(0x71, new int[] { 1, 0 });  // G-sensor sensitivity (car model)

        jniSupport.put("tvType", "NTSC PAL");
        jniSupport.put("tvSystem", "NTSC PAL");
        jniSupport.put("autoPowerDown", "0 3min 5min");
        jniSupport.put("autoRotate", "Off On");
        jniSupport.put("photoResolution", "5MP 2MP 1MP");
        jniSupport.put("photoMode", "single burst time");
        jniSupport.put("photoIntervalTime", "5 10 30 60");
        jniSupport.put("videoFhdResolution", "1080P60 1080P30");
        jniSupport.put("videoHdResolution", "720P120 720P60 720P30");
        jniSupport.put("videoLength", "3min 5min");
        jniSupport.put("fileProtection", "Off On");
        jniSupport.put("sensitivity", "Low Medium High");
        jniSupport.put("language", "English");
        jniSupport.put("videoSplitTime", "3 5");

        jniSettings.put("tvType", "NTSC");
        jniSettings.put("tvSystem", "NTSC");
        jniSettings.put("autoPowerDown", "0");
        jniSettings.put("autoRotate", "Off");
        jniSettings.put("photoResolution", "5MP");
        jniSettings.put("photoMode", "single");
        jniSettings.put("photoIntervalTime", "5");
        jniSettings.put("videoFhdResolution", "1080P30");
        jniSettings.put("videoHdResolution", "720P30");
        jniSettings.put("videoLength", "3min");
        jniSettings.put("fileProtection", "Off");
        jniSettings.put("sensitivity", "Medium");
        jniSettings.put("language", "English");
        jniSettings.put("videoSplitTime", "3");
    }

    // ---- start options (call before start) ----

    public CameraStandIn version(int version) { this.version = version; return this; }
    public CameraStandIn hostFlag(int hostFlag) { this.hostFlag = hostFlag; return this; }
    public CameraStandIn model(String model) { this.model = model; return this; }
    public CameraStandIn wifiVersion(String wifiVersion) { this.wifiVersion = wifiVersion; return this; }
    public CameraStandIn hostVersion(String hostVersion) { this.hostVersion = hostVersion; return this; }
    public CameraStandIn card(String card) { this.card = card; return this; }
    public CameraStandIn realTime(boolean realTime) { this.realTime = realTime; return this; }
    public CameraStandIn bind(String bind) { this.bind = bind; return this; }

    public static void main(String[] args) throws Exception {
        String folder = "stubs/standin/card";
        Map<String, String> opts = new LinkedHashMap<String, String>();
        for (String arg : args) {
            if (arg.startsWith("--") && arg.contains("=")) {
                opts.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                folder = arg;
            }
        }
        CameraStandIn camera = new CameraStandIn(Paths.get(folder));
        for (Map.Entry<String, String> o : opts.entrySet()) {
            String v = o.getValue();
            switch (o.getKey()) {
                case "version": camera.version(Integer.parseInt(v)); break;
                case "hostFlag": camera.hostFlag(Integer.parseInt(v)); break;
                case "model": camera.model(v); break;
                case "wifiVersion": camera.wifiVersion(v); break;
                case "hostVersion": camera.hostVersion(v); break;
                case "card": camera.card(v); break;
                case "realtime": camera.realTime(!v.equals("0")); break;
                case "bind": camera.bind(v); break;
                default: throw new IllegalArgumentException("unknown option --" + o.getKey());
            }
        }
        camera.start();
        Runtime.getRuntime().addShutdownHook(new Thread(camera::stop));
        System.out.println("camera stand-in on " + camera.bind + ": version " + camera.version + ", hostFlag "
                + camera.hostFlag + ", model " + camera.model + ", card " + camera.card + " at " + camera.cardRoot);
    }

    // ---- life cycle ----

    public synchronized void start() throws Exception {
        cardRoot = Files.createTempDirectory("camera-card");
        copyCard(sampleCard, cardRoot);
        carMode = isCarModel();
        try {
            samplePhoto = Files.readAllBytes(firstFile(".JPG"));
            sampleVideo = Files.readAllBytes(firstFile(".MP4"));
            tcp = new CameraTcp(this, bind, TCP_PORT);
            http = new CameraHttp(this, bind, HTTP_PORT);
            ftp = startFtp();
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        if (tcp != null) tcp.stop();
        if (http != null) http.stop();
        if (ftp != null) ftp.stop();
        tcp = null;
        http = null;
        ftp = null;
        try {
            deleteTree(cardRoot);
        } catch (IOException e) {
            System.err.println("stand-in: cannot delete " + cardRoot + ": " + e);
        }
    }

    /** Copies the sample card; the protected (car) folder only for the car model. */
    private void copyCard(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path rel = from.relativize(p);
                if (!isCarModel() && rel.toString().contains(PROTECTED_FOLDER)) {
                    continue;
                }
                Path target = to.resolve(rel.toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private Path firstFile(String suffix) throws IOException {
        try (Stream<Path> files = Files.walk(mediaFolder())) {
            return files.filter(p -> p.getFileName().toString().toUpperCase().endsWith(suffix)).sorted()
                    .findFirst().orElseThrow(() -> new IOException("no sample " + suffix + " in " + mediaFolder()));
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (root == null || !Files.exists(root)) {
            return;
        }
        try (Stream<Path> files = Files.walk(root)) {
            List<Path> all = new ArrayList<Path>();
            files.forEach(all::add);
            Collections.sort(all, Comparator.reverseOrder());
            for (Path p : all) {
                Files.delete(p);
            }
        }
    }

    private FtpServer startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(bind);
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(ConnectState.userName);
        user.setPassword(ConnectState.password);
        user.setHomeDirectory(cardRoot.toString());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        userManager.save(user);
        factory.setUserManager(userManager);

        // Without a card the camera has nothing to show or store.
        Map<String, Ftplet> ftplets = new LinkedHashMap<String, Ftplet>();
        ftplets.put("card", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request)
                    throws FtpException, IOException {
                String cmd = request.getCommand().toUpperCase();
                if (!hasCard() && (cmd.equals("LIST") || cmd.equals("NLST") || cmd.equals("RETR")
                        || cmd.equals("STOR") || cmd.equals("DELE"))) {
                    session.write(new DefaultFtpReply(550, "No card."));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
        factory.setFtplets(ftplets);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    // ---- state, read by the protocol handlers ----

    int version() { return version; }
    int hostFlag() { return hostFlag; }
    String model() { return model; }
    String wifiVersion() { return wifiVersion; }
    String hostVersion() { return hostVersion; }
    boolean realTimeOffered() { return realTime; }
    Path cardRoot() { return cardRoot; }

    /** The car camera: the car model's name or a name containing "3cg" (the app's rule). */
    boolean isCarModel() {
        return model.equals("iON Adventure") || model.toLowerCase().contains("3cg");
    }

    /** The model code in /ver.html's "CARD UPDATE:" line. */
    String modelCode() {
        if (isCarModel()) return "3cg";
        if (model.equals("iON The Game")) return "5a1";
        if (model.equals("iON Air Pro2")) return "ebn";
        return "5bn";
    }

    /** The SPI camera type record (0xA4). */
    int cameraType() {
        if (isCarModel()) return 0x3A57;
        if (model.equals("iON The Game")) return 0x3A58;
        if (model.equals("iON Air Pro2")) return 0x3A59;
        return 0x3A56;
    }

    /** The host version's first two hex segments, as the SPI version record (value << 8) + value2. */
    int spiVersion() {
        String[] parts = hostVersion.replaceFirst("[Vv]", "").split("\\.");
        int major = Integer.parseInt(parts[0], 16);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1], 16) : 0;
        return (major << 8) | minor;
    }

    public synchronized int mode() { return mode; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized boolean isCarMode() { return carMode; }
    public synchronized int freeCount() { return cardCode() == OK ? freeCount : 0; }
    public synchronized int batteryRaw() { return batteryRaw; }
    public synchronized String wifiSsid() { return wifiSsid; }
    public synchronized String wifiPassword() { return wifiPassword; }

    public synchronized void setBatteryRaw(int raw) { batteryRaw = raw; }
    /** The switch on the car camera: car mode (true) or DV mode. */
    public synchronized void setCarMode(boolean car) { carMode = car; }

    /** Changes the card (ok, full, none, error); a recording stops when the card fills up. */
    public synchronized void setCard(String state) {
        card = state;
        if (recording && !state.equals("ok")) {
            recording = false;
            stoppedFull = state.equals("full");
        }
    }

    synchronized boolean hasCard() {
        return !card.equals("none");
    }

    /** 0 when a photo or video can be stored, else the protocol's card code. */
    synchronized int cardCode() {
        if (card.equals("none")) return NO_CARD;
        if (card.equals("error")) return CARD_ERROR;
        if (card.equals("full") || freeCount <= 0) return CARD_FULL;
        return OK;
    }

    /** Battery percentage, from the raw value with the bands of the old protocol. */
    synchronized int batteryPercent() {
        if (batteryRaw > 948 && batteryRaw <= 1024) return 100;
        if (batteryRaw > 918) return 66;
        if (batteryRaw > 878) return 33;
        if (batteryRaw > 828) return 5;
        return 0;
    }

    /** Record state for WiFiJNI.getHostInfo: 1 recording, 0 idle, -256 stopped because the card is full. */
    synchronized int recordState() {
        if (recording) return 1;
        return stoppedFull ? -256 : 0;
    }

    synchronized void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Selects the car card (true) or the DV card for the file listing; only the car model has both.
     * The camera's own mode (car or DV, getActionCameraMode) stays as it is.
     */
    synchronized boolean selectCard(boolean car) {
        if (!isCarModel()) {
            return false;
        }
        mode = MODE_FILE;
        return true;
    }

    // ---- camera actions ----

    /** Takes a photo: a new JPEG on the card. Returns the card code. */
    synchronized int takePhoto() throws IOException {
        int code = cardCode();
        if (code == OK) {
            addMedia("IMAG", ".JPG", samplePhoto);
            freeCount--;
        }
        return code;
    }

    synchronized int startVideo() {
        int code = cardCode();
        if (code == OK) {
            recording = true;
            stoppedFull = false;
        }
        return code;
    }

    /** Stops a recording; the clip lands on the card. Stopping while idle is accepted too. */
    synchronized int stopVideo() throws IOException {
        if (recording) {
            recording = false;
            addMedia("MOVI", ".MP4", sampleVideo);
            freeCount--;
        }
        return OK;
    }

    private Path mediaFolder() {
        return cardRoot.resolve(SD_PATH).resolve("DCIM").resolve(MEDIA_FOLDER);
    }

    private void addMedia(String prefix, String suffix, byte[] content) throws IOException {
        Path folder = mediaFolder();
        Files.createDirectories(folder);
        int last = 0;
        File[] files = folder.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toUpperCase();
                if (name.startsWith(prefix) && name.endsWith(suffix)) {
                    try {
                        last = Math.max(last, Integer.parseInt(name.substring(prefix.length(), name.length() - suffix.length())));
                    } catch (NumberFormatException e) {
                        // not one of ours
                    }
                }
            }
        }
        Files.write(folder.resolve(String.format("%s%04d%s", prefix, last + 1, suffix)), content);
    }

    // ---- Wi-Fi of the camera ----

    synchronized void setWifi(String ssid, String password) {
        if (ssid != null) wifiSsid = ssid;
        if (password != null) wifiPassword = password;
    }

    /** "cfg -a NAME=VALUE" is kept until "cfg -c" commits it. */
    synchronized boolean configCommand(String line) {
        if (line.startsWith("cfg -a ") && line.indexOf('=') > 7) {
            pendingCfg.put(line.substring(7, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            return true;
        }
        if (line.equals("cfg -c")) {
            setWifi(pendingCfg.get("AP_SSID"), pendingCfg.get("PSK_KEY"));
            pendingCfg.clear();
            return true;
        }
        return false;
    }

    // ---- clock ----

    synchronized Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    /** Sets the clock; month and day 1-based, year as years after 1970. */
    synchronized void setClock(int yearsAfter1970, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1970 + yearsAfter1970, month - 1, day, hour, minute, second);
        clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    // ---- settings: old protocol (0x51 / 0x52) ----

    /** The 14 setting bytes of 0x51; the year's bit 7 marks the "Pro2" model. */
    synchronized byte[] oldSettingBytes() {
        Calendar c = clock();
        byte[] b = new byte[14];
        for (int i = 0; i < oldSettings.length; i++) {
            b[i] = (byte) oldSettings[i];
        }
        b[8] = (byte) ((c.get(Calendar.YEAR) - 1970) | (model.equals("iON Air Pro2") ? 0x80 : 0));
        b[9] = (byte) c.get(Calendar.MONTH);
        b[10] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
        b[11] = (byte) c.get(Calendar.HOUR_OF_DAY);
        b[12] = (byte) c.get(Calendar.MINUTE);
        b[13] = (byte) c.get(Calendar.SECOND);
        return b;
    }

    synchronized void saveOldSettings(byte[] b) {
        for (int i = 0; i < 7; i++) {
            oldSettings[i] = b[i] & 0xFF;
        }
        setClock((b[8] & 0x7F), (b[9] & 0xFF) + 1, (b[10] & 0xFF) + 1, b[11] & 0xFF, b[12] & 0xFF, b[13] & 0xFF);
    }

    // ---- settings: SPI (0xA1 / write lines) ----

    /** The records of an 0xA1 answer: {id, value, value2}. */
    synchronized List<int[]> spiRecords() {
        Calendar c = clock();
        List<int[]> records = new ArrayList<int[]>();
        for (Map.Entry<Integer, int[]> e : spiSettings.entrySet()) {
            if ((e.getKey() == 0x70 || e.getKey() == 0x71) && !isCarModel()) {
                continue;
            }
            records.add(new int[] { e.getKey(), e.getValue()[0], e.getValue()[1] });
        }
        records.add(new int[] { 0x97, c.get(Calendar.DAY_OF_MONTH), 0 });
        records.add(new int[] { 0x98, c.get(Calendar.MONTH) + 1, 0 });
        records.add(new int[] { 0x99, c.get(Calendar.YEAR) - 1970, 0 });
        records.add(new int[] { 0x9A, c.get(Calendar.HOUR_OF_DAY), 0 });
        records.add(new int[] { 0x9B, c.get(Calendar.MINUTE), 0 });
        records.add(new int[] { 0x9C, c.get(Calendar.SECOND), 0 });
        records.add(new int[] { 0x9F, spiVersion() >> 8, spiVersion() & 0xFF });
        records.add(new int[] { 0xA4, cameraType() >> 8, cameraType() & 0xFF });
        return records;
    }

    /** Stores the write lines of a set-settings program: {id, value, value2} each. */
    synchronized void saveSpiSettings(List<int[]> writes) {
        Calendar c = clock();
        int[] date = { c.get(Calendar.YEAR) - 1970, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
        for (int[] w : writes) {
            int id = w[0];
            if (id >= 0x97 && id <= 0x9C) {
                // day, month, year, hour, minute, second
                int[] slot = { 2, 1, 0, 3, 4, 5 };
                date[slot[id - 0x97]] = w[1];
            } else if (spiSettings.containsKey(id)) {
                spiSettings.put(id, new int[] { w[1], w[2] });
            }
        }
        setClock(date[0], date[1], date[2], date[3], date[4], date[5]);
    }

    // ---- settings: WiFiJNI ("name=value" lines) ----

    synchronized String jniSettingLines() {
        Calendar c = clock();
        StringBuilder sb = new StringBuilder(lines(jniSettings));
        sb.append(String.format("date=%02d%02d%02d%02d%02d%02d\n", c.get(Calendar.YEAR) - 1970,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        return sb.toString();
    }

    synchronized String jniSupportLines() {
        return lines(jniSupport) + "status=UVC" + (realTime ? " Real_Time" : "") + "\n";
    }

    /** Takes the known, non-empty settings of the lines; a 12-digit date sets the clock. */
    synchronized void saveJniSettings(String body) {
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            if (name.equals("date") && value.matches("\\d{12}")) {
                setClock(Integer.parseInt(value.substring(0, 2)), Integer.parseInt(value.substring(2, 4)),
                        Integer.parseInt(value.substring(4, 6)), Integer.parseInt(value.substring(6, 8)),
                        Integer.parseInt(value.substring(8, 10)), Integer.parseInt(value.substring(10, 12)));
            } else if (jniSettings.containsKey(name)) {
                jniSettings.put(name, value);
            }
        }
    }

    private static String lines(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    // ---- preview ----

    /** The sensor's current picture: a solid colour that shifts with every frame. */
    byte[] previewFrame() throws IOException {
        int n;
        synchronized (this) {
            n = frameNumber++;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 60) / 60f, 0.6f, 0.9f));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}

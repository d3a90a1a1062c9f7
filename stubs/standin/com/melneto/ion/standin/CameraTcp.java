package com.melneto.ion.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera stand-in's TCP port 6667 (part of the camera stand-in, see CameraStandIn). A frame is
 * 0x5A, the total length as a little-endian uint32 (header included), a command byte and a
 * payload. One connection per command: the whole frame is read by its declared length, then the
 * answer goes out in one write, then the connection is closed once the app has closed its side.
 */
class CameraTcp {
    private static final int ACCEPTED = 0xE1;
    private static final int REJECTED = 0xE0;
    /** SPI line opcodes (jni/RemoteSpi.java). */
    private static final int SPI_RW = 0x10;
    private static final int SPI_WO = 0x12;
    private static final int SPI_FAIL = 0xFFFFFFFE;

    private final CameraStandIn camera;
    private final ServerSocket server;
    private final Thread accept;

    CameraTcp(CameraStandIn camera, String bind, int port) throws IOException {
        this.camera = camera;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(bind), port));
        accept = new Thread(this::acceptLoop, "camera-tcp");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        // The port is released only once the thread blocked in accept() has left it, so a camera
        // started right after this one could not bind it yet.
        try {
            accept.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "camera-tcp-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("stand-in tcp: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(3000);
            InputStream in = socket.getInputStream();
            byte[] header = readUpTo(in, 6);
            if (header.length < 6 || (header[0] & 0xFF) != 0x5A) {
                return;
            }
            int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
            byte[] payload = readUpTo(in, Math.max(0, length - 6));
            byte[] reply = answer(header[5] & 0xFF, payload);
            OutputStream out = socket.getOutputStream();
            out.write(reply);
            out.flush();
            // Wait for the app to close its side, so that no unread byte turns the close into a reset.
            socket.shutdownOutput();
            while (in.read() != -1) {
                // drain
            }
        } catch (SocketTimeoutException e) {
            // the app kept the connection open; close it
        } catch (IOException e) {
            System.err.println("stand-in tcp: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads n bytes, or fewer when the app stops sending (end of stream or 3 s of silence). */
    private static byte[] readUpTo(InputStream in, int n) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            while (buf.size() < n) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                buf.write(c);
            }
        } catch (SocketTimeoutException e) {
            // answer what came
        }
        return buf.toByteArray();
    }

    byte[] answer(int cmd, byte[] payload) throws IOException {
        switch (cmd) {
            case 0x41: // version
                return new byte[] { (byte) camera.version(), (byte) camera.hostFlag(), 0, 0, 0 };
            case 0x24: // battery (old); also sent with a firmware path, which is only acknowledged
                return withInt(ACCEPTED, camera.batteryRaw());
            case 0x42:
                return status(text(camera, cString(payload)));
            case 0x51: { // settings (old)
                byte[] reply = new byte[15];
                reply[0] = (byte) ACCEPTED;
                System.arraycopy(camera.oldSettingBytes(), 0, reply, 1, 14);
                return reply;
            }
            case 0x52: // save settings (old)
                if (payload.length < 14) {
                    return status(false);
                }
                camera.saveOldSettings(payload);
                return status(true);
            case 0x43:
                return spi(payload);
            case 17: // video start
                return withCode(camera.startVideo());
            case 18: // video stop
                return withCode(camera.stopVideo());
            case 19: { // photo: bytes 1-4 = free count, big-endian
                int code = camera.takePhoto();
                return code == CameraStandIn.OK ? withInt(ACCEPTED, camera.freeCount()) : withCode(code);
            }
            case 20: // restart UVC
                camera.setMode(CameraStandIn.MODE_PREVIEW);
                return status(true);
            default:
                return status(false);
        }
    }

    /** The texts of command 0x42. */
    private static boolean text(CameraStandIn camera, String text) {
        switch (text) {
            case "sync":
                return true;
            case "/cgi-bin/USB":
                camera.setMode(CameraStandIn.MODE_FILE);
                return true;
            case "/cgi-bin/UVC":
                camera.setMode(CameraStandIn.MODE_PREVIEW);
                return true;
            case "/cgi-bin/Car":
                return camera.selectCard(true);
            case "/cgi-bin/DV":
                return camera.selectCard(false);
            default:
                if (text.startsWith("do_update ")) {
                    String path = text.substring(10).replaceFirst("^/", "");
                    return Files.isRegularFile(camera.cardRoot().resolve(path));
                }
                return camera.configCommand(text);
        }
    }

    private static String cString(byte[] payload) {
        int end = 0;
        while (end < payload.length && payload[end] != 0) {
            end++;
        }
        return new String(payload, 0, end, StandardCharsets.US_ASCII);
    }

    private static byte[] status(boolean ok) {
        return new byte[] { (byte) (ok ? ACCEPTED : REJECTED), 0, 0, 0, 0 };
    }

    /** E1 and the code in byte 4 (0 = done, 0x80-0x83 = error). */
    private static byte[] withCode(int code) {
        return new byte[] { (byte) ACCEPTED, 0, 0, 0, (byte) code };
    }

    private static byte[] withInt(int first, int value) {
        return new byte[] { (byte) first, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    // ---- SPI programs (command 0x43): 16-byte lines, answered line for line ----

    private byte[] spi(byte[] program) throws IOException {
        if (program.length < 32) {
            return status(false);
        }
        byte[] reply = program.clone();
        if ((program[0] & 0xFF) == SPI_WO) {
            // set settings: write lines "12 00 00 00 | v2 v1 ID 00 | ..." between delay lines
            List<int[]> writes = new ArrayList<int[]>();
            for (int off = 0; off + 16 <= program.length; off += 16) {
                int id = program[off + 6] & 0xFF;
                if ((program[off] & 0xFF) == SPI_WO && id != 0) {
                    writes.add(new int[] { id, program[off + 5] & 0xFF, program[off + 4] & 0xFF });
                }
            }
            camera.saveSpiSettings(writes);
            return reply;
        }
        if ((program[0] & 0xFF) != SPI_RW || (program[7] & 0xFF) != 0x5A) {
            setInt(reply, 12, SPI_FAIL);
            return reply;
        }
        int cmd = program[6] & 0xFF;
        switch (cmd) {
            case 0x3F: // battery: raw value in line 1's result
                setInt(reply, 28, camera.batteryRaw());
                return reply;
            case 0x49: // camera mode, byte 29: 1 car mode, 2 DV
                setInt(reply, 28, (camera.isCarMode() ? 1 : 2) << 8);
                return reply;
            case 0x4A: // rotation angle: the camera stands upright
                setInt(reply, 28, 0);
                return reply;
            case 0x82: // video start
                setInt(reply, 28, camera.startVideo());
                return reply;
            case 0x83: // video stop
                setInt(reply, 28, camera.stopVideo());
                return reply;
            case 0x81: { // photo: codes in lines 1 and 4, free count in line 7
                int code = camera.takePhoto();
                setInt(reply, 28, code);
                setInt(reply, 76, 0);
                setInt(reply, 124, camera.freeCount());
                return reply;
            }
            case 0xA1:
                return settings(program);
            case 0x43: // enter UVC (preview)
                camera.setMode(CameraStandIn.MODE_PREVIEW);
                return reply;
            case 0x44: // enter U-disk (file mode)
                camera.setMode(CameraStandIn.MODE_FILE);
                return reply;
            default: // firmware update, restart, debug: acknowledged
                return reply;
        }
    }

    /** 0xA1: the first 5 lines echoed (line 1's result = record count), one line per record, an end line. */
    private byte[] settings(byte[] program) {
        List<int[]> records = camera.spiRecords();
        byte[] reply = new byte[96 + 16 * records.size()];
        System.arraycopy(program, 0, reply, 0, Math.min(80, program.length));
        setInt(reply, 28, records.size());
        byte[] loopLine = program.length >= 96 ? Arrays.copyOfRange(program, 80, 96) : new byte[16];
        for (int i = 0; i < records.size(); i++) {
            int off = 80 + 16 * i;
            int[] r = records.get(i);
            System.arraycopy(loopLine, 0, reply, off, 16);
            reply[off + 12] = (byte) r[2];
            reply[off + 13] = (byte) r[1];
            reply[off + 14] = (byte) r[0];
            reply[off + 15] = (byte) (r[0] >> 8);
        }
        return reply;
    }

    private static void setInt(byte[] b, int off, int value) {
        b[off] = (byte) value;
        b[off + 1] = (byte) (value >> 8);
        b[off + 2] = (byte) (value >> 16);
        b[off + 3] = (byte) (value >> 24);
    }
}

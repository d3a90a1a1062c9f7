/*
 * Serves the simulated camera's HTTP side from one HttpServer whose single "/" context sends each
 * request, by its path, to a handler that reads or changes CameraStandIn state. The handlers cover
 * the version page, the cgi mode and card switches, card files kept inside the card root, a
 * snapshot or a multipart JPEG stream depending on the mode, and text answers from CameraJni. Each
 * exchange is closed in handle's finally block, and its errors are only printed. Requests run on a
 * cached pool of daemon threads, and a stream holds its thread until the camera leaves real-time
 * mode or a write fails.
 */
package com.melneto.ion.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera stand-in's HTTP port 80 (part of the camera stand-in, see CameraStandIn):
 * /ver.html, /cgi-bin/USB|UVC|Car|DV, the card's files under /tmp/ftp/SDdisk/, /snapshot.jpg
 * (preview mode only), /livestream (real-time mode only) and /jni/<method> for the WiFiJNI
 * replacement (plain-text bodies, ints in decimal, settings as name=value lines).
 */
class CameraHttp {
    private static final String BOUNDARY = "frame";
    private static final int FRAME_INTERVAL_MS = 100;

    private final CameraStandIn camera;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-http");
        t.setDaemon(true);
        return t;
    });

    CameraHttp(CameraStandIn camera, String bind, int port) throws IOException {
        this.camera = camera;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ver.html")) {
                send(ex, 200, "text/html", ("<html><body>\n"
                        + "CARD UPDATE:" + camera.modelCode() + "<br>\n"
                        + "FW version v" + camera.wifiVersion() + "<br>\n"
                        + "</body></html>\n").getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/cgi-bin/")) {
                cgi(ex, path.substring(9));
            } else if (path.startsWith("/" + CameraStandIn.SD_PATH + "/")) {
                file(ex, path.substring(1));
            } else if (path.equals("/snapshot.jpg")) {
                if (camera.mode() == CameraStandIn.MODE_PREVIEW) {
                    send(ex, 200, "image/jpeg", camera.previewFrame());
                } else {
                    send(ex, 404, "text/plain", "not in preview mode\n".getBytes(StandardCharsets.US_ASCII));
                }
            } else if (path.equals("/livestream")) {
                liveStream(ex);
            } else if (path.startsWith("/jni/")) {
                String answer = new CameraJni(camera).call(path.substring(5), readBody(ex));
                if (answer == null) {
                    send(ex, 404, "text/plain", "unknown method\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("stand-in http: " + e);
        } finally {
            ex.close();
        }
    }

    private void cgi(HttpExchange ex, String name) throws IOException {
        boolean done;
        switch (name) {
            case "USB":
                camera.setMode(CameraStandIn.MODE_FILE);
                done = true;
                break;
            case "UVC":
                camera.setMode(CameraStandIn.MODE_PREVIEW);
                done = true;
                break;
            case "Car":
                done = camera.selectCard(true);
                break;
            case "DV":
                done = camera.selectCard(false);
                break;
            default:
                done = false;
        }
        send(ex, done ? 200 : 404, "text/plain", (done ? "OK\n" : "not found\n").getBytes(StandardCharsets.US_ASCII));
    }

    private void file(HttpExchange ex, String relative) throws IOException {
        Path root = camera.cardRoot().normalize();
        Path file = root.resolve(relative).normalize();
        if (!camera.hasCard() || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String name = file.getFileName().toString().toLowerCase();
        send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream",
                Files.readAllBytes(file));
    }

    /** multipart/x-mixed-replace of JPEG frames while the camera is in real-time mode. */
    private void liveStream(HttpExchange ex) throws IOException {
        if (camera.mode() != CameraStandIn.MODE_REALTIME) {
            send(ex, 404, "text/plain", "not streaming\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (camera.mode() == CameraStandIn.MODE_REALTIME) {
                byte[] frame = camera.previewFrame();
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // the player went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

package com.arcsoft.coreapi.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.arcsoft.esd.LeCam;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the cloud storage's web side: serves the clip images and recorded clips of the
 * stand-in cloud's cameras over HTTP on this machine's loopback address (a port the system
 * picks), at the paths the cameras' images and recordings name (LeCam.ClipImage.url,
 * LeCam.Recording.url). A camera of the stand-in takes no pictures, so each image is a plain JPEG
 * of one colour, told apart by the image's id, and each recording an MP4 file of the clip's length
 * with no tracks. It starts on first use and runs while the app runs.
 */
public final class ImageServer {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;
    private static ServerSocket server;

    private ImageServer() {
    }

    /** The address a path of the stand-in cloud is served at ("" for the server's own address). */
    public static synchronized String urlOf(String path) {
        if (server == null) {
            try {
                server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                return path;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(server);
                }
            }, "ImageServer");
            thread.setDaemon(true);
            thread.start();
        }
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/" + path;
    }

    private static void serve(ServerSocket socket) {
        while (true) {
            try {
                Socket client = socket.accept();
                try {
                    answer(client);
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one GET: the image or recording at the path, or 404 when no camera holds one there. */
    private static void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
        String request = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // the headers are not needed
        }
        String[] parts = request == null ? new String[0] : request.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        int query = path.indexOf('?');
        String at = path.substring(1, query < 0 ? path.length() : query);
        String id = LeCam.getImageIdAt(at);
        LeCam.Recording recording = id == null ? LeCam.getRecordingAt(at) : null;
        OutputStream out = client.getOutputStream();
        if ((id == null && recording == null) || !"GET".equals(parts[0])) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
        } else {
            byte[] body = id != null ? picture(id) : clip(recording.end - recording.start);
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (id != null ? "image/jpeg" : "video/mp4")
                    + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
            out.write(body);
        }
        out.flush();
    }

    /**
     * A plain JPEG of one colour, told apart by the id (a clip image's, or a camera's for its live picture).
     * The hue steps 137 degrees per hash step, so ids one character apart get clearly different colours.
     */
    public static byte[] picture(String id) {
        float[] hsv = {Math.floorMod(id.hashCode() * 137, 360), 0.5f, 0.8f};
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(hsv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** An MP4 file (ftyp and moov with its mvhd) that lasts this many milliseconds and holds no track. */
    private static byte[] clip(long millis) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(116);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0); // version 0, no flags
        out.writeInt(0); // created
        out.writeInt(0); // modified
        out.writeInt(1000); // time scale: milliseconds
        out.writeInt((int) millis);
        out.writeInt(0x10000); // rate 1.0
        out.writeShort(0x100); // volume 1.0
        out.write(new byte[10]);
        for (int value : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            out.writeInt(value); // unity matrix
        }
        out.write(new byte[24]);
        out.writeInt(1); // next track id
        return bytes.toByteArray();
    }
}

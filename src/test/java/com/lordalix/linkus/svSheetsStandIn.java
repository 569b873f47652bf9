package com.lordalix.linkus;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs stubs/SheetsServer.java on a free loopback port over a temporary folder of sheets, and
 * points the app's "sheetsserver" preference at it.
 */
public class svSheetsStandIn {

    private final File gDir;
    private Process mProcess;

    public svSheetsStandIn() throws Exception {
        gDir = Files.createTempDirectory("sheets").toFile();
    }

    /** Writes sheet SHEET of book BOOK: the lines' cells joined by tabs, the first line the columns. */
    public void putSheet(String book, String sheet, String[]... lines) throws Exception {
        StringBuilder lText = new StringBuilder();
        for (String[] lLine : lines) {
            lText.append(String.join("\t", lLine)).append('\n');
        }
        new File(gDir, book).mkdirs();
        Files.write(new File(gDir, book + "/" + sheet + ".tsv").toPath(), lText.toString().getBytes(StandardCharsets.UTF_8));
    }

    public List<String> readSheet(String book, String sheet) throws Exception {
        return Files.readAllLines(new File(gDir, book + "/" + sheet + ".tsv").toPath());
    }

    public void start(Context context) throws Exception {
        int lPort;
        try (ServerSocket lSocket = new ServerSocket(0)) {
            lPort = lSocket.getLocalPort();
        }
        mProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SheetsServer.java",
                "" + lPort, gDir.getPath()).redirectErrorStream(true).start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(mProcess.getInputStream())).readLine();
        pointAt(context, "http://127.0.0.1:" + lPort);
    }

    public static void pointAt(Context context, String address) {
        context.getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE).edit()
                .putString("sheetsserver", address).commit();
    }

    public void stop() {
        if (mProcess != null) {
            mProcess.destroy();
        }
    }
}

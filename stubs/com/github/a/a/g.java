// Stand-in for the FFmpeg wrapper: runs the system's ffmpeg executable.
package com.github.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.a.a.a.a_2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs one ffmpeg process at a time on a worker thread and reports to an {@link f} on the main
 * thread.
 */
public class g {

    private static g instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;

    /**
     * The shared instance.
     */
    public static g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /**
     * Runs ffmpeg with the given arguments. Throws a_2 while another run is going.
     */
    public void a(String[] args, f handler) throws a_2 {
        if (c()) {
            throw new a_2("FFmpeg command is already running");
        }
        String[] command = new String[args.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(args, 0, command, 1, args.length);
        mainHandler.post(handler::a_);
        final Process p;
        try {
            p = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            mainHandler.post(() -> {
                handler.a(e.toString());
                handler.b();
            });
            return;
        }
        process = p;
        new Thread(() -> read(p, handler)).start();
    }

    // Splits the merged output into lines (progress lines end with '\r') and reports the exit
    private void read(Process p, f handler) {
        StringBuilder output = new StringBuilder();
        StringBuilder line = new StringBuilder();
        int exit;
        try {
            // Nothing is written to ffmpeg; a closed input also answers its overwrite prompt with no
            p.getOutputStream().close();
            Reader reader = new InputStreamReader(p.getInputStream());
            int ch;
            while ((ch = reader.read()) != -1) {
                output.append((char) ch);
                if (ch == '\r' || ch == '\n') {
                    postLine(p, handler, line);
                } else {
                    line.append((char) ch);
                }
            }
            postLine(p, handler, line);
            exit = p.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            exit = -1;
        }
        boolean success = exit == 0;
        String result = output.toString();
        mainHandler.post(() -> {
            // A run stopped with d() reports nothing more
            if (process != p) {
                return;
            }
            process = null;
            if (success) {
                handler.b(result);
            } else {
                handler.a(result);
            }
            handler.b();
        });
    }

    private void postLine(Process p, f handler, StringBuilder line) {
        if (line.length() == 0) {
            return;
        }
        String text = line.toString();
        line.setLength(0);
        mainHandler.post(() -> {
            if (process == p) {
                handler.c(text);
            }
        });
    }

    /**
     * Whether a run is going.
     */
    public boolean c() {
        return process != null;
    }

    /**
     * Stops the running ffmpeg; its handler hears nothing more.
     */
    public void d() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}

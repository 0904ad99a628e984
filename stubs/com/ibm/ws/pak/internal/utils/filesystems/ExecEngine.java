// Stand-in for the install framework's ExecEngine: runs a command and captures its output.
package com.ibm.ws.pak.internal.utils.filesystems;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ExecEngine {
    private String stdOut = "";
    private String stdErr = "";
    private int retCode = -1;

    static {
        // The JDK picks its process launcher from os.name once, and has none for HP-UX or SunOS,
        // which a run on this Linux machine sets to stand in for them: it is picked as for Linux.
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Linux");
        try {
            Class.forName("java.lang.ProcessImpl");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("os.name", osName);
        }
    }

    public void executeIncomingArguments(Vector args, long timeout) {
        executeIncomingArguments((String[]) args.toArray(new String[0]), timeout);
    }

    /** Waits at most timeout milliseconds; a command that cannot start leaves stdout empty. */
    public void executeIncomingArguments(String[] args, long timeout) {
        try {
            Process process = new ProcessBuilder(args).start();
            CompletableFuture<String> out = read(process.getInputStream());
            CompletableFuture<String> err = read(process.getErrorStream());
            if (process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                retCode = process.exitValue();
            } else {
                process.destroyForcibly();
            }
            stdOut = out.join();
            stdErr = err.join();
        } catch (IOException e) {
            stdErr = e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static CompletableFuture<String> read(InputStream stream) {
        return CompletableFuture.supplyAsync(() -> {
            try (stream) {
                return new String(stream.readAllBytes());
            } catch (IOException e) {
                return "";
            }
        });
    }

    public String getProcessStdOut() {
        return stdOut;
    }

    public String getProcessStdErr() {
        return stdErr;
    }

    public int getProcessRetCode() {
        return retCode;
    }
}

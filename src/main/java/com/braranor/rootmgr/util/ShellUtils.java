package com.braranor.rootmgr.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs one shell command, through su when asked, and collects its exit code and output.
 */
public class ShellUtils {

    public static class CommandResult {
        public int exitCode = -1;
        public String successMsg;
        public String errorMsg;
    }

    public static CommandResult executeSingle(String command, boolean asRoot, boolean needMsg) {
        CommandResult result = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            in.close();
            final InputStream errStream = process.getErrorStream();
            FutureTask<String> errTask = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return read(errStream);
                }
            });
            new Thread(errTask).start();
            String out = read(process.getInputStream());
            String err = errTask.get();
            result.exitCode = process.waitFor();
            if (needMsg) {
                result.successMsg = out;
                result.errorMsg = err;
            }
        } catch (Exception e) {
            result.errorMsg = e.toString();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    private static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}

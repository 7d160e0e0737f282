/*
 * Copies everything from an input stream to an output stream on its own thread. The input, output
 * and buffer size fields have no constructor or setters here, so code in the same package must set
 * them before start().
 */
package com.braranor.httpd.pc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ParcelFileDescriptorUtil {
    public static class TransferThread extends Thread {
        InputStream input;
        OutputStream output;
        int bufferSize;

        @Override
        public void run() {

            byte[] buf = new byte[bufferSize];


            try {
                int bytesRead;
                // The loop stops on -1 (end of stream) and also on a read of 0, so a bufferSize of
                // 0 copies nothing and then just flushes and closes.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                output.flush();

            } catch (IOException e) {
                // ignore
            } finally {
                // Both streams are closed in separate try blocks, so a failure closing the input
                // still lets the output be closed; every IOException is swallowed.
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore
                }


                try {
                    output.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }


}

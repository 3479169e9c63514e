/*
 * Builds a ping command from the entity's count, timeout and host, and copies the merged output
 * into the entity line by line. It takes the average round trip from the summary line. The entity
 * is both the input and the result: it is changed in place and returned.
 */
package com.bokecc.sskt.base.util;

import com.bokecc.sskt.base.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the system ping on the caller's thread and blocks until it ends.
 */
public class PingNet {

    private PingNet() {
    }

    /**
     * The output goes to the entity's resultBuffer; the average round trip (ms) of the summary line
     * "rtt min/avg/max/mdev = a/b/c/d ms" becomes its pingTime. With no answer, or no ping command
     * on the device, pingTime stays null.
     */
    public static PingNetEntity ping(PingNetEntity entity) {
        Process process = null;
        try {
            // -c stops ping after that many echo requests and -W sets the wait for each reply.
            // redirectErrorStream sends error text to resultBuffer as well, and lets a single
            // reader drain everything without blocking on an unread stderr.
            process = new ProcessBuilder("ping", "-c", String.valueOf(entity.getPingCount()),
                    "-W", String.valueOf(entity.getTimeOut()), entity.getHost()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append('\n');
                int eq = line.indexOf(" = ");
                if (line.contains("min/avg/max") && eq > 0) {
                    // For example, "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" gives
                    // "1.2/3.4/5.6/0.7 ms" after " = ". Splitting on "/" puts "3.4" at index 1.
                    entity.setPingTime(line.substring(eq + 3).split("/")[1]);
                }
            }
            process.waitFor();
        } catch (IOException e) {
            entity.getResultBuffer().append(e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it. pingTime keeps whatever
            // was parsed before the interrupt.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // destroy also ends a ping that is still running after an I/O failure or an
                // interrupt.
                process.destroy();
            }
        }
        return entity;
    }
}

/*
 * Submits surety release bills and checks both the OperationResult and the text printed to
 * System.out during the run. submit also saves the result in the result field, so result is only
 * valid after submit has run.
 */
package kd.tmc.fbd.business.oppservice.release;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyReleaseSubmitServiceTest extends OperationTestSupport {

    private OperationResult result;

    @Test
    void pushesRevenueForRevenueReleasesWithoutSettleInt() {
        load("release.json");
        // Bills 13 to 15 succeed and 16 lacks actual revenue. The log must show the pushrevenue
        // line for bill 13 alone.
        String log = submit(13, 14, 15, 16);
        assertEquals(Arrays.asList(13L, 14L, 15L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("请填写“实际收益”。"), errors(result, 16));
        assertTrue(log.contains("pushrevenue fbd_suretyreleasebill [13]: success"), log);
        // A second submit of 14 and 15 prints no pushrevenue line at all, so neither of them
        // triggers the push.
        assertFalse(submit(14, 15).contains("pushrevenue"));
    }

    /**
     * Replaces System.out with an auto-flushing buffer, runs submit on the given ids, and returns
     * everything printed while it ran.
     */
    private String submit(long... ids) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            result = run("fbd_suretyreleasebill", "submit", ids);
        } finally {
            // Restoring the stream in finally means a failing run cannot leave later output going
            // into the buffer.
            System.setOut(out);
        }
        return log.toString();
    }
}

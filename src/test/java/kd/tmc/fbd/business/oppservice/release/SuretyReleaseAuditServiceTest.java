/*
 * Audits surety release bills 1 and 2 from release.json and checks what is written back
 * afterwards. The checked records are the surety bills, a letter of credit, a payable bill, the
 * release entries' surety status and the settle-interest records. Most values are compared as one
 * space-joined string built by fields.
 */
package kd.tmc.fbd.business.oppservice.release;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.stub.Store;
import kd.tmc.OperationTestSupport;

class SuretyReleaseAuditServiceTest extends OperationTestSupport {

    @Test
    void releasesSuretiesWritesBackDebtsAndAuditsTheReleaseSettleInt() {
        load("release.json");
        assertEquals(Arrays.asList(1L, 2L), run("fbd_suretyreleasebill", "audit", 1, 2).getSuccessPkIds());
        // Surety 31 is fully released: 1000 released leaves 0, its status becomes surety_end,
        // revenue_entry is an empty array and both dates are set.
        assertEquals("1000 0 surety_end [] 0 2026-04-10 2026-04-09", fields("fbd_suretybill", 31,
                "releaseamount", "surplusamount", "bizstatus", "revenue_entry", "prefutureamt", "settledate", "endinstdate"));
        // Surety 32 is only partly released: 300 released leaves 700, its status is surety_part,
        // and settledate is absent or null, so it prints as null.
        assertEquals("300 700 surety_part null", fields("fbd_suretybill", 32, "releaseamount", "surplusamount", "bizstatus", "settledate"));
        assertEquals("600", fields("lc_lettercredit", 51, "totalsuretymoney"));
        assertEquals("600", stored("fbd_suretybill", 31).getDynamicObjectCollection("entry").get(0).getString("suretyamount"));
        assertEquals("500", fields("cdm_payablebill", 61, "suretyamount"));
        assertEquals("closed", stored("fbd_suretyreleasebill", 1).getDynamicObjectCollection("entry").get(0).getString("suretystatus"));
        assertEquals("paid", stored("fbd_suretyreleasebill", 2).getDynamicObjectCollection("entry").get(0).getString("suretystatus"));
        // Settle-interest record 71 is audited to C with actpreinstamt 5, while 76 stays at B.
        assertEquals("C 5", fields("fbd_surety_settleint", 71, "billstatus", "actpreinstamt"));
        assertEquals("B", fields("fbd_surety_settleint", 76, "billstatus"));
    }

    /**
     * fields turns the stored record into JSON with Store.toJson, parses it with Gson, then joins
     * the named properties with single spaces. A missing or null property prints as null, and an
     * array or object prints as its JSON text, so an empty entry list shows as [].
     */
    private static String fields(String entity, long id, String... names) {
        JsonObject bill = JsonParser.parseString(Store.toJson(stored(entity, id))).getAsJsonObject();
        return Arrays.stream(names).map(bill::get)
                .map(v -> v == null || !v.isJsonPrimitive() ? String.valueOf(v) : v.getAsString()).collect(Collectors.joining(" "));
    }
}

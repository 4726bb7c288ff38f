/*
 * Runs the scheduled Pre-Arrival and SPN update through the task bean and the service. Pre-Arrival
 * is played by a JDK HttpServer on a free local port, and SPN by rows in the import declaration
 * tables. The server starts when the class loads, its URL is registered as url.pre.request before
 * the Spring context is built, and it is stopped after the last test. Each test seeds rows in
 * data_scanner, runs the update and reads back the status and the copied fields.
 */
package th.co.fentalin.expressinspection.api.task;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import th.co.fentalin.expressinspection.TestData;
import th.co.fentalin.expressinspection.api.service.UpdateDataFromPreAndSpnService;

/** The scheduled update, run through the task bean against a local Pre-Arrival and the SPN tables. */
@SpringBootTest
class UpdateDataFromPreAndSpnTaskTest {

    /**
     * The server is started in a static initializer, so its port is known when the dynamic
     * property is read; one server serves every test of the class.
     */
    private static final HttpServer preArrival = startPreArrival();

    @Autowired
    private UpdateDataFromPreAndSpnTask task;

    @Autowired
    private UpdateDataFromPreAndSpnService service;

    @Autowired
    private JdbcTemplate jdbc;

    @DynamicPropertySource
    static void preArrivalUrl(DynamicPropertyRegistry registry) {
        // The server was bound to port 0, so the URL is built from the port it actually got.
        registry.add("url.pre.request", () -> "http://127.0.0.1:" + preArrival.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopPreArrival() {
        preArrival.stop(0);
    }

    @BeforeEach
    void setUp() {
        TestData.reset(jdbc, 0);
    }

    @Test
    void rowsKnownToPreArrivalAndSpnSucceedAndTheOthersAreNotFound() throws Exception {
        // M1/H1 has both a Pre-Arrival record and an SPN declaration; M9/H9 has neither.
        waiting("M1", "H1");
        waiting("M9", "H9");
        spnDeclarationOfM1H1();

        task.checkDataExistFromPreAndSpn();

        // H1 takes its goods fields from the Pre-Arrival data (ENGDESC as
        // englishDescriptionOfGoods, ITEMSTATUS as grStatus, and so on) and its declaration fields
        // from SPN (vesselName as vesselNo, masterBillOfLanding as mawbCar). It ends as SUCCESS
        // with both flags TRUE.
        assertThat(jdbc.queryForObject("SELECT CONCAT_WS('|', processStatus, englishDescriptionOfGoods, tariffCode, quantity, cifValue, "
                + "grossWeight, countryCode, consigneeName, grStatus, cat, declarationNo, itemNo, totalItem, arrivalDate, vesselNo, mawbCar, "
                + "updateStatusPre, updateStatusSpn) FROM data_scanner WHERE hawb = 'H1'", String.class))
                .isEqualTo("SUCCESS|T-SHIRT|61091000|2|350.50|1.5|CN|SOMCHAI|G|C|A0001|3|1|2026-12-01|TG 123|MB1|TRUE|TRUE");
        // H9 is answered "Not found", so it becomes NOT FOUND and keeps updateStatusPre FALSE.
        assertThat(jdbc.queryForObject("SELECT CONCAT_WS('|', processStatus, updateStatusPre) FROM data_scanner WHERE hawb = 'H9'",
                String.class)).isEqualTo("NOT FOUND|FALSE");
    }

    @Test
    void aRowWhosePreArrivalCallFailsStaysWaitingWhileTheRunGoesOn() throws Exception {
        // MAWB DOWN makes the local server answer 500.
        waiting("DOWN", "H5");
        waiting("M9", "H9");

        task.checkDataExistFromPreAndSpn();

        // The failed call leaves H5 WAITING for a later run, and H9 is still processed in the same
        // run.
        assertThat(jdbc.queryForList("SELECT CONCAT(hawb, ' ', processStatus) FROM data_scanner ORDER BY hawb", String.class))
                .containsExactly("H5 WAITING", "H9 NOT FOUND");
    }

    @Test
    void eachRunTakesTheNextPageOfWaitingRows() throws Exception {
        // A hundred rows with scan orders 1 to 100, taken from the seq_1_to_100 table, all get a
        // 500 answer and so all stay WAITING.
        jdbc.update("INSERT INTO data_scanner (mawb, hawb, processStatus, scanOrder, updateStatusPre) "
                + "SELECT 'DOWN', 'H5', 'WAITING', seq, 'FALSE' FROM seq_1_to_100");
        waiting("M9", "H9");

        // The test expects the second run to reach H9 past those failing rows instead of retrying
        // only them.
        task.checkDataExistFromPreAndSpn();
        task.checkDataExistFromPreAndSpn();

        assertThat(jdbc.queryForObject("SELECT processStatus FROM data_scanner WHERE hawb = 'H9'", String.class)).isEqualTo("NOT FOUND");
    }

    @Test
    void theSpnUpdateSavesItsPageWhenARowHasNoPreArrivalStatus() throws Exception {
        // Unlike the rows that waiting() makes, H1 has no updateStatusPre value.
        jdbc.update("INSERT INTO data_scanner (mawb, hawb, processStatus, scanOrder) VALUES ('M1', 'H1', 'WAITING', 1)");
        waiting("M9", "H9");
        spnDeclarationOfM1H1();

        // Only the SPN step runs; no Pre-Arrival call is made.
        service.updateDataFromSpn();

        // H1 receives declarationNo A0001 yet is NOT FOUND, as is H9, which has no declaration.
        assertThat(jdbc.queryForList("SELECT CONCAT_WS(' ', hawb, processStatus, declarationNo) FROM data_scanner ORDER BY hawb", String.class))
                .containsExactly("H1 NOT FOUND A0001", "H9 NOT FOUND");
    }

    private void spnDeclarationOfM1H1() {
        // The invoice row holds MAWB M1 as purchaseOrderNo and HAWB H1 as invoiceNo. Its HID 1
        // matches the control's ImDclCtrl, and the detail's invoiceId 11 matches the invoice's
        // ImDclCtrlInv, which gives itemNo 3.
        jdbc.update("INSERT INTO importdeclarationcontrol (ImDclCtrl, referenceNo, declarationNo, masterBillOfLanding, arrivalDate, "
                + "vesselName, declStatus) VALUES (1, 'R1', 'A0001', 'MB1', '2026-12-01', 'TG 123', 'NORMAL')");
        jdbc.update("INSERT INTO importdeclarationcontrolinvoice (ImDclCtrlInv, HID, purchaseOrderNo, invoiceNo) VALUES (11, '1', 'M1', 'H1')");
        jdbc.update("INSERT INTO importdeclarationdetail (itemNo, invoiceId, HID) VALUES ('3', '11', '1')");
    }

    private void waiting(String mawb, String hawb) {
        // Each row starts WAITING with scan order 1 and updateStatusPre FALSE.
        jdbc.update("INSERT INTO data_scanner (mawb, hawb, processStatus, scanOrder, updateStatusPre) VALUES (?, ?, 'WAITING', 1, 'FALSE')",
                mawb, hawb);
    }

    /** Answers as Pre-Arrival does: the record of M1/H1, "Not found" for others, an error for MAWB DOWN. */
    private static HttpServer startPreArrival() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The query is compared as a whole string, so a record matches only when MAWB comes
            // first and HAWB second.
            server.createContext("/check_data_from_cis.php/", exchange -> {
                String query = exchange.getRequestURI().getQuery();
                if (query.equals("MAWB=DOWN&HAWB=H5")) {
                    answer(exchange, 500, "{}");
                } else if (query.equals("MAWB=M1&HAWB=H1")) {
                    // Keys are the upper-case Pre-Arrival names, and every value is a string,
                    // numbers included.
                    answer(exchange, 200, "{\"message\":\"Found\",\"data\":{\"ENGDESC\":\"T-SHIRT\",\"TARIFFCODE\":\"61091000\",\"QTY\":\"2\","
                            + "\"CIF\":\"350.50\",\"GRSWW\":\"1.5\",\"CSN_COUNTRY\":\"CN\",\"CSN_NAME\":\"SOMCHAI\",\"ITEMSTATUS\":\"G\",\"CAT\":\"C\"}}");
                } else {
                    answer(exchange, 200, "{\"message\":\"Not found\"}");
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            // A static initializer cannot throw IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        // The length sent in the headers is the UTF-8 byte count, which must equal the number of
        // bytes written after it.
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

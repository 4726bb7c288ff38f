/*
 * Renders the Thymeleaf pages through MockMvc and checks the HTML for table cells, totals, links
 * and forms. Before each test five data_scanner rows are seeded and the scan counter is set to 5.
 * The search helper fills every filter with today as both bounds of the range, and the scanned
 * helper builds each row's MAWB as M followed by its HAWB. The property main.limit.page=3 lets
 * paging show up with only four rows dated today.
 */
package th.co.fentalin.expressinspection.api.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import th.co.fentalin.expressinspection.TestData;

/** The Thymeleaf pages, rendered through the controller with rows of the test database. */
@SpringBootTest(properties = "main.limit.page=3")
@AutoConfigureMockMvc
class MainControllerPagesTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * One date both seeds the rows and fills the date filters, so rows dated today fall inside the
     * searched range and the row three days back falls outside it.
     */
    private final LocalDate today = LocalDate.now();

    @BeforeEach
    void setUp() {
        // Counter 5 is the value the main data table is expected to show as the current scan
        // order.
        TestData.reset(jdbc, 5);
        // Four rows are dated today and H12 is three days back; declaration D1 is carried by two
        // rows, each with 3 items, and D2 by one row with 2.
        scanned("H10", today, "WAITING", "D1", 3);
        scanned("H11", today, "SUCCESS", "D1", 3);
        scanned("H20", today, "WAITING", "D2", 2);
        scanned("H12", today.minusDays(3), "WAITING", null, 0);
        scanned("H21", today, "WAITING", null, 0);
    }

    @Test
    void indexLinksToTheScreens() throws Exception {
        // Each link passes the UID given to the index on to the screen it opens.
        mvc.perform(get("/eis").param("UID", "7"))
                .andExpect(content().string(containsString("href=\"/eis/main?UID=7")))
                .andExpect(content().string(containsString("href=\"/eis/main_customs?UID=7")))
                .andExpect(content().string(containsString("href=\"/eis/view_log?UID=7")));
    }

    @Test
    void mainSearchesByKeywordPrefixAndStatusWhateverTheDates() throws Exception {
        // Prefix H1 with WAITING keeps H10 and also H12, though H12 lies outside today's range, so
        // a keyword search on this page ignores the dates; H11 is dropped by its SUCCESS status
        // and H20 by the prefix.
        mvc.perform(search("/eis/main", "hawb", "H1", "WAITING"))
                .andExpect(content().string(containsString("<td>H10</td>")))
                .andExpect(content().string(containsString("<td>H12</td>")))
                .andExpect(content().string(not(containsString("<td>H11</td>"))))
                .andExpect(content().string(not(containsString("<td>H20</td>"))))
                .andExpect(content().string(containsString("Total records: <span>2</span>")))
                .andExpect(content().string(containsString("action=\"/eis/upload/master-file\"")));
        // MAWB prefix MH2 matches MH20 and MH21, the MAWBs the scanned helper builds for H20 and
        // H21.
        mvc.perform(search("/eis/main", "mawb", "MH2", "ALL"))
                .andExpect(content().string(containsString("<td>H20</td>")))
                .andExpect(content().string(containsString("<td>H21</td>")))
                .andExpect(content().string(containsString("Total records: <span>2</span>")));
    }

    @Test
    void mainCustomsWithoutKeywordShowsTheDateRangePagedWithTheItemTotal() throws Exception {
        // With no keyword the date range holds today's four rows, and at three per page H10 is
        // left for page 2. The item total 5 is 3 for D1 plus 2 for D2, with D1 counted once
        // although two rows carry it. Unlike the main page, this page has no master-file upload
        // form.
        mvc.perform(get("/eis/main_customs").param("fromDate", today.toString()).param("toDate", today.toString()))
                .andExpect(content().string(containsString("<td>H21</td>")))
                .andExpect(content().string(containsString("<td>H20</td>")))
                .andExpect(content().string(containsString("<td>H11</td>")))
                .andExpect(content().string(not(containsString("<td>H10</td>"))))
                .andExpect(content().string(containsString("Total records: <span>4</span>")))
                .andExpect(content().string(containsString("total items in declarations: <span>5</span>")))
                .andExpect(content().string(containsString("/eis/main_customs?page=2")))
                .andExpect(content().string(not(containsString("upload/master-file"))));
        // Page 2 is requested without dates and is expected to list H10 and not page 1's H11.
        mvc.perform(get("/eis/main_customs").param("page", "2"))
                .andExpect(content().string(containsString("<td>H10</td>")))
                .andExpect(content().string(not(containsString("<td>H11</td>"))));
    }

    @Test
    void loadDataTableMainShowsTheCurrentScanOrderAndTheRows() throws Exception {
        mvc.perform(search("/eis/load_data_table_main", "hawb", "H2", "ALL"))
                .andExpect(content().string(containsString("Current scan order: <span>5</span>")))
                .andExpect(content().string(containsString("<td>H20</td>")))
                .andExpect(content().string(not(containsString("<td>H10</td>"))));
    }

    @Test
    void loadDataTableCustomsShowsTheRows() throws Exception {
        // The keyword H11 matches only that row, and status ALL stops its SUCCESS status from
        // excluding it.
        mvc.perform(search("/eis/load_data_table_customs", "hawb", "H11", "ALL"))
                .andExpect(content().string(containsString("<td>H11</td>")))
                .andExpect(content().string(not(containsString("<td>H10</td>"))));
    }

    @Test
    void viewLogFindsTheLogRowsOfABarcodeWithTheirUser() throws Exception {
        // The upsert gives user 7 the expected name whether or not the row already exists, since
        // reset leaves tab_user as it is.
        jdbc.update("INSERT INTO tab_user (UID, USERNAME) VALUES (7, 'somchai') ON DUPLICATE KEY UPDATE USERNAME = 'somchai'");
        jdbc.update("INSERT INTO tab_eis_log (type, title, method, uid, create_date, remark) "
                + "VALUES ('ADD BARCODE', 'Add barcode manually: BAG1', 'MANUAL', '7', NOW(), 'done')");
        jdbc.update("INSERT INTO tab_eis_log (type, title, method, uid, create_date, remark) "
                + "VALUES ('ADD BARCODE', 'Add barcode manually: BAG2', 'MANUAL', '7', NOW(), 'other')");

        // A mainBarcode search matches the log whose title names BAG1, and the user name is found
        // through the log's uid 7.
        mvc.perform(get("/eis/view_log").param("searchType", "mainBarcode").param("searchInput", "BAG1"))
                .andExpect(content().string(containsString("<td>somchai</td>")))
                .andExpect(content().string(containsString("<td>done</td>")))
                .andExpect(content().string(not(containsString("<td>other</td>"))));
        // With no search parameters the page still answers 200 and lists no log rows.
        mvc.perform(get("/eis/view_log"))
                .andExpect(status().isOk())
                .andExpect(content().string(not(containsString("<td>"))));
    }

    /**
     * Only the search type, keyword and status vary; the date field is scanDate, both bounds are
     * today and the category is ALL.
     */
    private MockHttpServletRequestBuilder search(String url, String searchType, String searchInput, String inputStatus) {
        return get(url).param("searchType", searchType).param("searchInput", searchInput).param("inputDate", "scanDate")
                .param("fromDate", today.toString()).param("toDate", today.toString())
                .param("inputStatus", inputStatus).param("inputCat", "ALL");
    }

    /**
     * scanOrder is fixed at 1, and the MAWB is M followed by the HAWB, so a MAWB search can reach
     * rows by their HAWB.
     */
    private void scanned(String hawb, LocalDate scanDate, String processStatus, String declarationNo, int totalItem) {
        jdbc.update("INSERT INTO data_scanner (scanOrder, mawb, hawb, scanDate, processStatus, declarationNo, totalItem) "
                + "VALUES (1, CONCAT('M', ?), ?, ?, ?, ?, ?)", hawb, hawb, scanDate, processStatus, declarationNo, totalItem);
    }
}

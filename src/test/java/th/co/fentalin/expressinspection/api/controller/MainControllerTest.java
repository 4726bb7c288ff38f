/*
 * Drives the JSON and file endpoints through MockMvc, then reads the test database with
 * JdbcTemplate to check what each call wrote. Before each test the tables are emptied and the scan
 * counter is set to 5, so new rows get scan orders from 6 upward. Uploads are .xlsx files that
 * TestData builds from maps of column index to value. masterRow fills columns 0 to 44 with text
 * naming the column and the row, so each stored value shows which column it came from.
 */
package th.co.fentalin.expressinspection.api.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import th.co.fentalin.expressinspection.TestData;

/** The JSON and file endpoints, through the controller, the services and the test database. */
@SpringBootTest
@AutoConfigureMockMvc
class MainControllerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void setUp() {
        // Starting from counter 5, the first row added gets scan order 6.
        TestData.reset(jdbc, 5);
    }

    @Test
    void addMainBarcodeMakesOneWaitingRowPerMasterRowAndRejectsRepeatsAndUnknownBarcodes() throws Exception {
        // Two master rows share bag BAG1, so adding BAG1 should make two data_scanner rows; BAG2
        // shows that rows of other bags are not picked up.
        TestData.master(jdbc, "M1", "BAG1", "H1", "S1");
        TestData.master(jdbc, "M1", "BAG1", "H2", "S2");
        TestData.master(jdbc, "M2", "BAG2", "H3", "S3");

        mvc.perform(get("/eis/add/main_barcode").param("mainBarCode", "BAG1").param("UID", "7"))
                .andExpect(jsonPath("$.status").value("true"))
                .andExpect(jsonPath("$.remark").value("Insert data complete - 2 record(s)"));
        // Each row copies MAWB and HAWB, takes the sub barcode as parcelNo and the next scan order
        // (6, then 7), and records UID 7 as owner; the manual path sets updateStatusPre to TRUE.
        assertThat(jdbc.queryForList("SELECT CONCAT_WS(',', mawb, hawb, parcelNo, scanOrder, processStatus, ownerId, updateStatusPre) "
                + "FROM data_scanner WHERE main_barcode = 'BAG1' ORDER BY hawb", String.class))
                .containsExactly("M1,H1,S1,6,WAITING,7,TRUE", "M1,H2,S2,7,WAITING,7,TRUE");
        // The counter ends at the last order handed out: 5 plus two rows gives 7.
        assertThat(jdbc.queryForObject("SELECT current_order FROM config_current_order_eis WHERE id = 1", Integer.class)).isEqualTo(7);

        // A second add of the same bag is refused and writes nothing to data_scanner.
        mvc.perform(get("/eis/add/main_barcode").param("mainBarCode", "BAG1").param("UID", "7"))
                .andExpect(jsonPath("$.status").value("false"))
                .andExpect(jsonPath("$.remark").value("This barcode is already existed!"));
        mvc.perform(get("/eis/add/main_barcode").param("mainBarCode", "NOPE").param("UID", "7"))
                .andExpect(jsonPath("$.remark").value("This barcode is not found in master files!"));
        // There are two log rows, both for BAG1: the add and the refused repeat are both logged,
        // while the unknown barcode NOPE leaves no log row.
        assertThat(jdbc.queryForList("SELECT CONCAT_WS(',', type, method, uid, title) FROM tab_eis_log ORDER BY id", String.class))
                .containsExactly("ADD BARCODE,MANUAL,7,Add barcode manually: BAG1", "ADD BARCODE,MANUAL,7,Add barcode manually: BAG1");
        // These are still only the two rows from the first add.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM data_scanner", Integer.class)).isEqualTo(2);
    }

    @Test
    void addMainBarcodeByScannerMarksTheRowsForUpdate() throws Exception {
        TestData.master(jdbc, "M2", "BAG2", "H3", "S3");

        // The scanner path gives the same scan order 6 but sets both update flags to FALSE, where
        // the manual path sets updateStatusPre to TRUE, and it logs its method as SCANNER.
        mvc.perform(get("/eis/add/main_barcode/scanner").param("mainBarCode", "BAG2").param("UID", "7"))
                .andExpect(jsonPath("$.remark").value("Insert data complete - 1 record(s)"));
        assertThat(jdbc.queryForObject("SELECT CONCAT_WS(',', hawb, scanOrder, processStatus, updateStatusPre, updateStatusSpn) FROM data_scanner",
                String.class)).isEqualTo("H3,6,WAITING,FALSE,FALSE");
        assertThat(jdbc.queryForObject("SELECT method FROM tab_eis_log", String.class)).isEqualTo("SCANNER");
    }

    @Test
    void uploadMasterFileStoresTheChosenColumnsAndReportsDuplicates() throws Exception {
        MockMultipartFile file = new MockMultipartFile("uploadFile", "master.xlsx", TestData.XLSX,
                TestData.xlsx(masterRow("1"), masterRow("2")));

        mvc.perform(multipart("/eis/upload/master-file").file(file).param("UID", "7"))
                .andExpect(jsonPath("$.status").value("true"))
                .andExpect(jsonPath("$.totalUploadRecord").value(2));
        // Only columns 0, 1, 8, 9, 13, 14, 41 and 44 are stored, as MAWB, bag, order number,
        // package sequence, HAWB, sub barcode, SKU and package number.
        assertThat(jdbc.queryForList("SELECT CONCAT_WS(',', master_number_MAWB, bag_id_MainBarcode, order_number, package_sequence, "
                + "sp_number_HAWB, tracking_number_SubBarcode, sku, package_number) FROM master_cis ORDER BY id", String.class))
                .containsExactly("c0-1,c1-1,c8-1,c9-1,c13-1,c14-1,c41-1,c44-1", "c0-2,c1-2,c8-2,c9-2,c13-2,c14-2,c41-2,c44-2");

        // Sending the same file again is refused, with both rows counted as duplicates; each is
        // listed as its MAWB and HAWB joined by " --- ".
        mvc.perform(multipart("/eis/upload/master-file").file(file).param("UID", "7"))
                .andExpect(jsonPath("$.status").value("false"))
                .andExpect(jsonPath("$.totalDuplicateRecord").value(2))
                .andExpect(jsonPath("$.listDuplicate[0]").value("c0-1 --- c13-1"));
        // Nothing is added to master_cis, and master_cis_temp is left empty after the duplicate
        // check.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM master_cis", Integer.class)).isEqualTo(2);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM master_cis_temp", Integer.class)).isZero();

        // The same xlsx bytes under a .txt name and a text/plain type are rejected, so the check
        // looks at the file's name or type rather than its bytes.
        MockMultipartFile text = new MockMultipartFile("uploadFile", "master.txt", "text/plain", file.getBytes());
        mvc.perform(multipart("/eis/upload/master-file").file(text).param("UID", "7"))
                .andExpect(jsonPath("$.remark").value("This file is not xlsx file!"));

        // A numeric cell in the MAWB column is stored as its whole-number text, with no decimal
        // part.
        Map<Integer, Object> numericMawb = new HashMap<>(masterRow("3"));
        numericMawb.put(0, 20261218);
        mvc.perform(multipart("/eis/upload/master-file").file(new MockMultipartFile("uploadFile", "numbers.xlsx", TestData.XLSX,
                        TestData.xlsx(numericMawb))).param("UID", "7"))
                .andExpect(jsonPath("$.totalUploadRecord").value(1));
        assertThat(jdbc.queryForObject("SELECT master_number_MAWB FROM master_cis WHERE sp_number_HAWB = 'c13-3'", String.class))
                .isEqualTo("20261218");
    }

    @Test
    void uploadBarcodeFileAddsEachBarcodeAndCountsTheOutcomes() throws Exception {
        // One bag is text and the other is digits, so a numeric cell in the upload has a master
        // row to match.
        TestData.master(jdbc, "M1", "BAG1", "H1", "S1");
        TestData.master(jdbc, "M2", "20261218", "H2", "S2");
        MockMultipartFile file = new MockMultipartFile("uploadFile", "bags.xlsx", TestData.XLSX,
                TestData.xlsx(Map.of(0, "BAG1"), Map.of(0, "BAG1"), Map.of(0, "BAG9"), Map.of(0, 20261218)));

        // Of the four rows, the first BAG1 and the numeric bag are added, the second BAG1 counts
        // as a duplicate, and BAG9, which has no master row, counts as not found.
        mvc.perform(multipart("/eis/upload/barcode-file").file(file).param("UID", "7"))
                .andExpect(jsonPath("$.status").value("true"))
                .andExpect(jsonPath("$.totalRecord").value(4))
                .andExpect(jsonPath("$.totalUploadRecord").value(2))
                .andExpect(jsonPath("$.totalDuplicateRecord").value(1))
                .andExpect(jsonPath("$.totalNotFoundRecord").value(1));
        // The repeated BAG1 in the same file did not add a second row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM data_scanner WHERE main_barcode = 'BAG1'", Integer.class)).isEqualTo(1);
        // The last log row written is the one for the file upload.
        assertThat(jdbc.queryForObject("SELECT type FROM tab_eis_log ORDER BY id DESC LIMIT 1", String.class)).isEqualTo("UPLOAD BARCODE FILE");
    }

    @Test
    void exportExcelHoldsTheScannedRowsOfTheFilterAndDateRange() throws Exception {
        LocalDate today = LocalDate.now();
        // H1 is scanned today and three days back, and H2 only today.
        scanned(1, "H1", today);
        scanned(2, "H2", today);
        scanned(3, "H1", today.minusDays(3));

        // The file name joins the keyword and both bounds of the date range.
        byte[] body = mvc.perform(post("/eis/export/excel").param("searchType", "hawb").param("searchInput", "H1")
                        .param("inputDate", "scanDate").param("fromDate", today.toString()).param("toDate", today.toString())
                        .param("inputStatus", "ALL").param("inputCat", "ALL"))
                .andExpect(header().string("content-disposition", "attachment; filename=report_H1_" + today + "_" + today + ".xlsx"))
                .andReturn().getResponse().getContentAsByteArray();

        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(body))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Data rows start at sheet row 7; column 0 holds the scan order and column 11 the
            // HAWB.
            for (int i = 7; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                DataFormatter formatter = new DataFormatter();
                rows.add(formatter.formatCellValue(row.getCell(0)) + "," + formatter.formatCellValue(row.getCell(11)));
            }
        }
        // Only scan order 1 is left. H2 fails the keyword, and scan order 3 lies three days back,
        // so the export keeps the date range even when a keyword is given, unlike the main page
        // search.
        assertThat(rows).containsExactly("1,H1");

        // With no keyword, dates or search type, the export still answers 200.
        mvc.perform(post("/eis/export/excel").param("inputDate", "scanDate").param("inputStatus", "ALL").param("inputCat", "ALL"))
                .andExpect(status().isOk());
    }

    @Test
    void clearScanOrderResetsTheCounterAndLogsIt() throws Exception {
        mvc.perform(get("/eis/clear_scan_order").param("UID", "7"))
                .andExpect(jsonPath("$.status").value("true"));
        // The counter goes back to 0, and the reset is logged with the caller's UID.
        assertThat(jdbc.queryForObject("SELECT current_order FROM config_current_order_eis WHERE id = 1", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT CONCAT_WS(',', type, uid) FROM tab_eis_log", String.class)).isEqualTo("RESET SCAN ORDER,7");
    }

    /**
     * Each value has the form c, column, dash, n, for example c13-1 for column 13 of row 1.
     */
    private static Map<Integer, String> masterRow(String n) {
        Map<Integer, String> row = new HashMap<>();
        for (int col = 0; col <= 44; col++) {
            row.put(col, "c" + col + "-" + n);
        }
        return row;
    }

    /**
     * Only the columns the export filter and its sheet read are set; no MAWB is given.
     */
    private void scanned(int scanOrder, String hawb, LocalDate scanDate) {
        jdbc.update("INSERT INTO data_scanner (scanOrder, hawb, scanDate, processStatus) VALUES (?, ?, ?, 'WAITING')",
                scanOrder, hawb, scanDate);
    }
}

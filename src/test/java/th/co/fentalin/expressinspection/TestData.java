package th.co.fentalin.expressinspection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.jdbc.core.JdbcTemplate;

/** Shared set-up of the tests: an emptied test database and small .xlsx files. */
public final class TestData {

    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private TestData() {
    }

    /** Empties the tables the program writes and the SPN tables, and sets the scan counter. */
    public static void reset(JdbcTemplate jdbc, int currentOrder) {
        for (String table : new String[] {"data_scanner", "master_cis", "master_cis_temp", "tab_eis_log",
                "importdeclarationcontrol", "importdeclarationcontrolinvoice", "importdeclarationdetail"}) {
            jdbc.execute("DELETE FROM " + table);
        }
        jdbc.update("UPDATE config_current_order_eis SET current_order = ? WHERE id = 1", currentOrder);
    }

    public static void master(JdbcTemplate jdbc, String mawb, String bag, String hawb, String subBarcode) {
        jdbc.update("INSERT INTO master_cis (master_number_MAWB, bag_id_MainBarcode, sp_number_HAWB, tracking_number_SubBarcode) "
                + "VALUES (?, ?, ?, ?)", mawb, bag, hawb, subBarcode);
    }

    /** A workbook whose first sheet has a header row, then one row a map of column index to text or number. */
    @SafeVarargs
    public static byte[] xlsx(Map<Integer, ?>... rows) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("header");
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i + 1);
                rows[i].forEach((col, value) -> {
                    if (value instanceof Number) {
                        row.createCell(col).setCellValue(((Number) value).doubleValue());
                    } else {
                        row.createCell(col).setCellValue((String) value);
                    }
                });
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }
}

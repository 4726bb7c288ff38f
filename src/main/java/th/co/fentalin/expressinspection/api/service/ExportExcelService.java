/*
 * Builds the data scanner report from the HTTP request and returns it as raw bytes.
 */
package th.co.fentalin.expressinspection.api.service;

import java.io.IOException;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

public interface ExportExcelService {
    byte[] exportDataScannerReport(HttpServletRequest request) throws IOException, ParseException;
}

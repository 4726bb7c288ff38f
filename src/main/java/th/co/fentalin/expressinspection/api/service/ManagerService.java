/*
 * Declares manager operations on scan data. They cover filtered paged search, adding a barcode by
 * hand or by scanner for a user, paged log viewing, and clearing the scan order.
 */
package th.co.fentalin.expressinspection.api.service;

import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;

import th.co.fentalin.expressinspection.api.dto.SearchLogDto;
import th.co.fentalin.expressinspection.api.dto.response.AddBarCodeStatusResponse;
import th.co.fentalin.expressinspection.api.dto.response.ClearScanOrderResponse;
import th.co.fentalin.expressinspection.api.dto.response.SearchFilterResponse;

public interface ManagerService {

    /**
     * page and size select the result page. Reading request values may throw ParseException.
     */
    SearchFilterResponse searchFilter(HttpServletRequest request, int page, int size) throws ParseException;

    /**
     * Manual and scanner entry take the same barcode and user id but are separate operations.
     */
    AddBarCodeStatusResponse addBarCodeByManual(String barcode, String uid);

    AddBarCodeStatusResponse addBarCodeByScanner(String barcode, String uid);

    Page<SearchLogDto> viewLog(HttpServletRequest request, int page, int size);

    /**
     * Takes no arguments, so it works on the scan order as a whole rather than per user or
     * barcode.
     */
    ClearScanOrderResponse clearScanOrder();
}

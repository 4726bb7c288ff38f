/*
 * Serves the inspection web pages and JSON endpoints under the configurable app.url.path prefix.
 * Searching, barcode entry, log viewing and scan-order reset go to ManagerService, Excel import
 * goes to UploadExcelService, and Excel export goes to ExportExcelService. Each page handler reads
 * the page number and the main.limit.page size, fills in default dates, runs the query, then
 * copies the result, the page numbers and the incoming filter parameters into request attributes
 * for the named view template. The two table-fragment handlers also add the current maximum scan
 * order from ConfigCurrentOrderRepository. Clearing the scan order writes a TabEISLog row only
 * after the service call succeeds.
 */
package th.co.fentalin.expressinspection.api.controller;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import th.co.fentalin.expressinspection.api.dto.SearchLogDto;
import th.co.fentalin.expressinspection.api.dto.response.AddBarCodeStatusResponse;
import th.co.fentalin.expressinspection.api.dto.response.ClearScanOrderResponse;
import th.co.fentalin.expressinspection.api.dto.response.SearchFilterResponse;
import th.co.fentalin.expressinspection.api.dto.response.UploadBarcodeResponse;
import th.co.fentalin.expressinspection.api.dto.response.UploadMasterFileResponse;
import th.co.fentalin.expressinspection.api.model.DataScannerModel;
import th.co.fentalin.expressinspection.api.model.TabEISLog;
import th.co.fentalin.expressinspection.api.repository.ConfigCurrentOrderRepository;
import th.co.fentalin.expressinspection.api.repository.TabEISLogRepository;
import th.co.fentalin.expressinspection.api.service.ExportExcelService;
import th.co.fentalin.expressinspection.api.service.ManagerService;
import th.co.fentalin.expressinspection.api.service.UploadExcelService;

@Controller
public class MainController {

    private static final Logger logger = LogManager.getLogger(MainController.class);

    /**
     * Collaborators supplied once through the constructor and fixed for the life of the bean.
     */
    private final ManagerService managerService;
    private final UploadExcelService uploadExcelService;
    private final Environment environment;
    private final ExportExcelService exportExcelService;
    private final ConfigCurrentOrderRepository configCurrentOrderRepository;
    private final TabEISLogRepository tabEISLogRepository;

    private static final String simpleDateFormat =  "yyyy-MM-dd";
    /**
     * Header names and values that exportDataScanner assembles into the download response.
     */
    private static final String headerSpreadSheet =  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String accessControlExposeHeaders =  "Access-Control-Expose-Headers";
    private static final String contentDisposition =  "Content-Disposition";
    private static final String contentType =  "Content-Type";
    private static final String contentDisposition2 =  "content-disposition";
    private static final String attachmentFilename =  "attachment; filename=";
    private static final String utf8 =  "UTF-8";

    /**
     * The ${app.url.path} placeholder is resolved from configuration when mappings are registered,
     * so every endpoint in this class moves together if that property changes.
     */
    @RequestMapping("${app.url.path}")
    public String index() {
        return "index";
    }

    /**
     * searchFilter receives the raw request, so whatever filter parameters it reads come straight
     * from the query string or form.
     */
    @RequestMapping("${app.url.path}/main")
    public String main(HttpServletRequest request) throws ParseException {
        // Defaults to 1 when no page parameter is sent; an empty page parameter gives 0 instead,
        // and a non-numeric one makes parseInt throw NumberFormatException.
        int page = 1;

        // The assert runs only when assertions are enabled; otherwise a missing main.limit.page
        // reaches parseInt(null), which throws NumberFormatException.
        String limitConfig = environment.getProperty("main.limit.page");
        assert limitConfig != null;
        int limit = Integer.parseInt(limitConfig);
        if (null != request.getParameter("page")) {
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }
        // Runs before the attributes are copied so the view always receives fromDate, toDate and
        // inputDate, even when the form left them empty.
        setDefaultDate(request);

        logger.info("TEST: "+ request.getParameter("inputCat"));
        // The returned Page may be null; in that case the page shows zero pages and a record total
        // of "0".
        SearchFilterResponse res = managerService.searchFilter(request, page, limit);
        Page<DataScannerModel> response = res.getResponse();
        int totalPages = 0;
        String totalRecord = "0";
        if (response != null) {
            totalPages = response.getTotalPages();
            totalRecord = String.valueOf(response.getTotalElements());
            logger.debug("totalPage: " + response.getTotalPages() + ", total records: " + response.getTotalElements());
        } else {
            logger.debug("totalPage: 0");
        }

        // Links are numbered from 1 to totalPages inclusive, so 3 total pages gives the list [1,
        // 2, 3]; with zero pages the pageNumbers attribute is never set, and the view sees it as
        // absent.
        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }

        // Echoes the filter inputs back so the form keeps its values across submissions; thisPage
        // is the parsed page as sent and is not clamped to totalPages.
        request.setAttribute("listData", response);
        request.setAttribute("UID", request.getParameter("UID"));
        request.setAttribute("UCODE", request.getParameter("UCODE"));
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("inputCat", request.getParameter("inputCat"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);
        request.setAttribute("limitPage", limit);
        request.setAttribute("totalRecord", totalRecord);
        // Carries the service's summary figure alongside the paged rows.
        request.setAttribute("totalItemDecl", res.getSummaryItem());
        // Views need the prefix to build links and form actions that reach these same mappings.
        request.setAttribute("app_url_path", environment.getProperty("app.url.path"));

        return "main";
    }

    /**
     * Passes mainBarCode and the acting UID to manual entry and returns the service's status
     * object as JSON; a missing parameter arrives as null.
     */
    @ResponseBody
    @GetMapping("${app.url.path}/add/main_barcode")
    public AddBarCodeStatusResponse addMainBarcode(HttpServletRequest request) {
        logger.info("Start API: add/main_barcode");
        return managerService.addBarCodeByManual(request.getParameter("mainBarCode"),request.getParameter("UID"));
    }

    /**
     * Accepts a multipart file under the field uploadFile and hands it to the importer only when
     * checkExcelFormat accepts it. Otherwise it returns status "false" with an xlsx remark and
     * never calls upload.
     */
    @ResponseBody
    @RequestMapping(value = "${app.url.path}/upload/master-file", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public UploadMasterFileResponse uploadMasterFile(@RequestParam("uploadFile") MultipartFile uploadFile, HttpServletRequest request) {
        logger.info("Start API: upload/master-file");
        if (uploadExcelService.checkExcelFormat(uploadFile)) {
            // Any exception from the import becomes a normal response with status "false" and the
            // exception message appended, so the client still gets a body rather than an error
            // status.
            try {
                return uploadExcelService.upload(uploadFile,request.getParameter("UID"));
            } catch (Exception e) {
                logger.error(e.getMessage());
                return new UploadMasterFileResponse().setStatus("false").setRemark("Cannot upload this file to database! \r\n" + e.getMessage());
            }
        }
        return new UploadMasterFileResponse().setStatus("false").setRemark("This file is not xlsx file!");
    }

    /**
     * POST-only download of search results as xlsx bytes. The same date defaults as the pages are
     * applied to the request before the export service reads it.
     */
    @PostMapping("${app.url.path}/export/excel")
    public ResponseEntity<byte[]> exportDataScanner(HttpServletRequest req) throws IOException, ParseException {
        setDefaultDate(req);
        byte[] excelBytes = exportExcelService.exportDataScannerReport(req);
        // Joins searchInput (with a trailing underscore, only when non-blank), fromDate and
        // toDate, all taken from the raw parameters rather than the defaulted attributes. For
        // example, searchInput AB12 with dates F and T gives report_AB12_F_T.xlsx, and a blank
        // searchInput gives report_F_T.xlsx.
        String fileName = String.format("report_%s%s%s.xlsx",req.getParameter("searchInput") != null && !req.getParameter("searchInput").isBlank() ? req.getParameter("searchInput")+"_" : "",req.getParameter("fromDate")+"_",req.getParameter("toDate"));
        HttpHeaders headers = new HttpHeaders();
        headers.add(contentType, headerSpreadSheet);
        // Exposing Content-Disposition lets browser scripts making cross-origin requests read the
        // file name. Header names are case-insensitive, so the lowercase header added next is the
        // one exposed.
        headers.add(accessControlExposeHeaders, contentDisposition);
        headers.add(contentDisposition2, attachmentFilename + fileName);
        return new ResponseEntity<>(excelBytes, headers, HttpStatus.OK);
    }

    private void printRequest(HttpServletRequest request) {
        System.out.println("Request >>> ");
        System.out.println("searchInput: " + request.getParameter("searchInput"));
        System.out.println("searchType: " + request.getParameter("searchType"));
        System.out.println("fromDate: " + request.getParameter("fromDate"));
        System.out.println("toDate: " + request.getParameter("toDate"));
        System.out.println("inputDate: " + request.getParameter("inputDate"));
        System.out.println("inputStatus: " + request.getParameter("inputStatus"));
    }

    /**
     * Takes the same parameters as the manual endpoint but calls addBarCodeByScanner, so scanner
     * input reaches the service through its own method.
     */
    @ResponseBody
    @GetMapping("${app.url.path}/add/main_barcode/scanner")
    public AddBarCodeStatusResponse addMainBarcodeByScanner(HttpServletRequest request) {
        logger.info("Start API: add/main_barcode_by_scanner");
        return managerService.addBarCodeByScanner(request.getParameter("mainBarCode"),request.getParameter("UID"));
    }

    /**
     * Imports a barcode sheet through uploadMainBarcode after the same xlsx check. Unlike the
     * master upload, its failure remark leaves out the exception text, which goes only to the
     * error log.
     */
    @ResponseBody
    @RequestMapping(value = "${app.url.path}/upload/barcode-file", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public UploadBarcodeResponse uploadBarcodeFile(@RequestParam("uploadFile") MultipartFile uploadFile, HttpServletRequest request) {
        logger.info("Start API: upload/master-file");
        if (uploadExcelService.checkExcelFormat(uploadFile)) {
            try {
                return uploadExcelService.uploadMainBarcode(uploadFile,request.getParameter("UID"));
            } catch (Exception e) {
                logger.error(e.getMessage());
                return new UploadBarcodeResponse().setStatus("false").setRemark("Cannot upload this file to database!");
            }
        }
        return new UploadBarcodeResponse().setStatus("false").setRemark("This file is not xlsx file!");
    }

    /**
     * Paged log listing. Unlike the search pages, it does not call setDefaultDate and sets neither
     * date attributes nor totalRecord.
     */
    @RequestMapping("${app.url.path}/view_log")
    public String viewLog(HttpServletRequest request) throws ParseException {
        logger.info("Start API: view_log");
        int page = 1;
        String limitConfig = environment.getProperty("main.limit.page");
        assert limitConfig != null;
        int limit = Integer.parseInt(limitConfig);
        if (null != request.getParameter("page")) {
            // Same page parsing as the search pages: absent gives 1, empty gives 0.
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }
        Page<SearchLogDto> response = managerService.viewLog(request, page, limit);
        int totalPages = 0;
        if (response != null) {
            totalPages = response.getTotalPages();
        } else {
            logger.debug("totalPage: 0");
        }

        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }
        request.setAttribute("listData", response);
        request.setAttribute("UID", request.getParameter("UID"));
        request.setAttribute("UCODE", request.getParameter("UCODE"));
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("inputCat", request.getParameter("inputCat"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);
        request.setAttribute("limitPage", limit);
        request.setAttribute("app_url_path", environment.getProperty("app.url.path"));
        return "view_log";
    }

    /**
     * Same flow and attributes as main, rendered with the main_customs template.
     */
    @RequestMapping("${app.url.path}/main_customs")
    public String main_customs(HttpServletRequest request) throws ParseException {
        int page = 1;

        String limitConfig = environment.getProperty("main.limit.page");
        assert limitConfig != null;
        int limit = Integer.parseInt(limitConfig);
        if (null != request.getParameter("page")) {
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }
        setDefaultDate(request);

        SearchFilterResponse res = managerService.searchFilter(request, page, limit);
        Page<DataScannerModel> response = res.getResponse();
        int totalPages = 0;
        String totalRecord = "0";
        if (response != null) {
            totalPages = response.getTotalPages();
            totalRecord = String.valueOf(response.getTotalElements());
            logger.debug("totalPage: " + response.getTotalPages() + ", total records: " + response.getTotalElements());
        } else {
            logger.debug("totalPage: 0");
        }

        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }

        request.setAttribute("listData", response);
        request.setAttribute("UID", request.getParameter("UID"));
        request.setAttribute("UCODE", request.getParameter("UCODE"));
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("inputCat", request.getParameter("inputCat"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);
        request.setAttribute("limitPage", limit);
        request.setAttribute("totalRecord", totalRecord);
        request.setAttribute("totalItemDecl", res.getSummaryItem());
        request.setAttribute("app_url_path", environment.getProperty("app.url.path"));
        return "main_customs";
    }

    /**
     * Treats null and empty parameters alike. Either case falls back to today's date as a
     * LocalDate in the JVM default time zone, or to "scanDate" for inputDate, while supplied
     * values stay as strings, so the view may receive either type. For example, fromDate=X with no
     * toDate yields fromDate X and toDate today.
     */
    private void setDefaultDate(HttpServletRequest request) {
        LocalDate today = LocalDate.now();
        if (request.getParameter("fromDate") !=null&&!request.getParameter("fromDate").equals("")){
            request.setAttribute("fromDate", request.getParameter("fromDate"));
        }else{
            request.setAttribute("fromDate", today);
        }
        if (request.getParameter("toDate")!=null&&!request.getParameter("toDate").equals("")){
            request.setAttribute("toDate", request.getParameter("toDate"));
        }else{
            request.setAttribute("toDate", today);
        }
        if (request.getParameter("inputDate")!=null&&!request.getParameter("inputDate").equals("")){
            request.setAttribute("inputDate", request.getParameter("inputDate"));
        }else{
            request.setAttribute("inputDate", "scanDate");
        }
    }

    /**
     * Renders only the table fragment for the main page, running the same search as main and
     * adding currentScanOrder.
     */
    @RequestMapping("${app.url.path}/load_data_table_main")
    public String loadDataTableMain(HttpServletRequest request) throws ParseException {
        int page = 1;

        String limitConfig = environment.getProperty("main.limit.page");
        assert limitConfig != null;
        int limit = Integer.parseInt(limitConfig);
        if (null != request.getParameter("page")) {
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }
        setDefaultDate(request);

        SearchFilterResponse res = managerService.searchFilter(request, page, limit);
        Page<DataScannerModel> response = res.getResponse();
        int totalPages = 0;
        String totalRecord = "0";
        if (response != null) {
            totalPages = response.getTotalPages();
            totalRecord = String.valueOf(response.getTotalElements());
            logger.debug("totalPage: " + response.getTotalPages() + ", total records: " + response.getTotalElements());
        } else {
            logger.debug("totalPage: 0");
        }

        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }

        // Reads the current maximum scan order so the fragment can display it next to the rows.
        int currentScanOrder = configCurrentOrderRepository.getMaxScanOrder();

        request.setAttribute("listData", response);
        request.setAttribute("UID", request.getParameter("UID"));
        request.setAttribute("UCODE", request.getParameter("UCODE"));
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("inputCat", request.getParameter("inputCat"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);
        request.setAttribute("limitPage", limit);
        request.setAttribute("totalRecord", totalRecord);
        request.setAttribute("totalItemDecl", res.getSummaryItem());
        request.setAttribute("currentScanOrder", currentScanOrder);
        request.setAttribute("app_url_path", environment.getProperty("app.url.path"));
        return "load_data_table_main";
    }

    /**
     * Customs counterpart of loadDataTableMain, with identical search, paging and scan-order
     * attributes.
     */
    @RequestMapping("${app.url.path}/load_data_table_customs")
    public String loadDataTableCustoms(HttpServletRequest request) throws ParseException {
        int page = 1;
        String limitConfig = environment.getProperty("main.limit.page");
        assert limitConfig != null;
        int limit = Integer.parseInt(limitConfig);
        if (null != request.getParameter("page")) {
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }
        setDefaultDate(request);
        SearchFilterResponse res = managerService.searchFilter(request, page, limit);
        Page<DataScannerModel> response = res.getResponse();
        int totalPages = 0;
        String totalRecord = "0";
        if (response != null) {
            totalPages = response.getTotalPages();
            totalRecord = String.valueOf(response.getTotalElements());
            logger.debug("totalPage: " + response.getTotalPages() + ", total records: " + response.getTotalElements());
        } else {
            logger.debug("totalPage: 0");
        }

        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }

        int currentScanOrder = configCurrentOrderRepository.getMaxScanOrder();
        request.setAttribute("listData", response);
        request.setAttribute("UID", request.getParameter("UID"));
        request.setAttribute("UCODE", request.getParameter("UCODE"));
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("inputCat", request.getParameter("inputCat"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);
        request.setAttribute("limitPage", limit);
        request.setAttribute("totalRecord", totalRecord);
        request.setAttribute("totalItemDecl", res.getSummaryItem());
        request.setAttribute("currentScanOrder", currentScanOrder);
        request.setAttribute("app_url_path", environment.getProperty("app.url.path"));
        return "load_data_table_customs";
    }


    /**
     * Resets the scan order through the service. If that throws, the message is returned with
     * status "false" and no log row is written.
     */
    @ResponseBody
    @RequestMapping("${app.url.path}/clear_scan_order")
    public ClearScanOrderResponse clearScanOrder(HttpServletRequest request) throws ParseException {
        logger.info("Start API: Clear scan order");
        // Read before the reset so the audit row can record who triggered it; it is null when the
        // parameter is absent.
        String uid = request.getParameter("UID");
        ClearScanOrderResponse response;
        try {
            response = managerService.clearScanOrder();
        } catch (Exception e) {
            return new ClearScanOrderResponse().setStatus("false").setRemark(e.getMessage());
        }
        // The audit row holds the UID, a fixed type and title, empty method and remark, and the
        // current time as a Timestamp. It is saved only after a successful reset; if save throws,
        // the reset has already taken effect but the caller gets an error instead of the response.
        TabEISLog eisLog = new TabEISLog()
                .setUid(uid)
                .setType("RESET SCAN ORDER")
                .setTitle("Reset ลำดับที่สแกนล่าสุด")
                .setMethod("")
                .setCreateDate(new Timestamp(new Date().getTime()))
                .setRemark("");
        tabEISLogRepository.save(eisLog);
        return response;
    }

    public MainController(
            final ManagerService managerService,
            final UploadExcelService uploadExcelService,
            final Environment environment,
            final ExportExcelService exportExcelService,
            final ConfigCurrentOrderRepository configCurrentOrderRepository,
            final TabEISLogRepository tabEISLogRepository) {

        this.managerService = managerService;
        this.uploadExcelService = uploadExcelService;
        this.environment = environment;
        this.exportExcelService = exportExcelService;
        this.configCurrentOrderRepository = configCurrentOrderRepository;
        this.tabEISLogRepository = tabEISLogRepository;
    }
}

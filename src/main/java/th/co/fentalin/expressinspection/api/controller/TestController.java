/*
 * Holds an alternate index mapping and a trial version of the main search page. It uses field
 * injection and prints paging totals to standard output. Its search handler follows the same
 * sequence as the primary controller (parse page, search, copy attributes) but passes the date
 * parameters through unchanged, with no defaulting.
 */
package th.co.fentalin.expressinspection.api.controller;

import java.text.ParseException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;

import th.co.fentalin.expressinspection.api.dto.response.SearchFilterResponse;
import th.co.fentalin.expressinspection.api.model.DataScannerModel;
import th.co.fentalin.expressinspection.api.repository.DataScannerRepository;
import th.co.fentalin.expressinspection.api.service.ManagerService;

public class TestController {

    private static Logger logger = LogManager.getLogger(TestController.class);

    /**
     * Field-injected dependencies; they stay null unless Spring creates and wires the instance.
     */
    @Autowired
    private DataScannerRepository dataScannerRepository;

    @Autowired
    private ManagerService managerService;

    @Autowired
    public Environment environment;

    private static final String simpleDateFormat =  "yyyy-MM-dd";
    private static final String headerSpreadSheet =  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String accessControlExposeHeaders =  "Access-Control-Expose-Headers";
    private static final String contentDisposition =  "Content-Disposition";
    private static final String contentType =  "Content-Type";
    private static final String contentDisposition2 =  "content-disposition";
    private static final String attachmentFilename =  "attachment; filename=";
    private static final String utf8 =  "UTF-8";

    @RequestMapping("${app.url.path}/index2")
    public String index() {
        return "index";
    }

    /**
     * Renders the main template from a separate path, setting fewer attributes than the primary
     * handler.
     */
    @RequestMapping("${app.url.path}/main-test")
    public String main(HttpServletRequest request) throws ParseException {
        int page = 1;
        // No guard here, so a missing main.limit.page makes parseInt throw NumberFormatException.
        int limit = Integer.parseInt(environment.getProperty("main.limit.page"));
        if (null != request.getParameter("page")) {
            // An absent page parameter keeps 1, and an empty one gives 0.
            page = "".equals(request.getParameter("page")) ? 0 : Integer.parseInt(request.getParameter("page"));
        }

        SearchFilterResponse res = managerService.searchFilter(request, page, limit);
        // The Page is taken only when res is non-null; when res is null, totalPages stays 0.
        Page<DataScannerModel> response = res != null ? res.getResponse() : null;
        int totalPages = 0;
        if (res != null) {
            totalPages = response.getTotalPages();
            System.out.println("totalPage: "+response.getTotalPages()+", total records: "+response.getTotalElements());
        } else {
            System.out.println("totalPage: 0");
        }

        // Builds the links 1 to totalPages inclusive, and sets nothing when there are zero pages.
        if (totalPages > 0) {
            List<Integer> pageNumbers = IntStream.rangeClosed(1, totalPages)
                    .boxed()
                    .collect(Collectors.toList());
            request.setAttribute("pageNumbers", pageNumbers);
        }

        request.setAttribute("listData", response);
        request.setAttribute("searchInput", request.getParameter("searchInput"));
        request.setAttribute("searchType", request.getParameter("searchType"));
        // Dates are echoed as received, so absent parameters become null attributes rather than
        // today's date.
        request.setAttribute("fromDate", request.getParameter("fromDate"));
        request.setAttribute("toDate", request.getParameter("toDate"));
        request.setAttribute("inputDate", request.getParameter("inputDate"));
        request.setAttribute("inputStatus", request.getParameter("inputStatus"));
        request.setAttribute("thisPage", page);
        request.setAttribute("totalPages", totalPages);

        return "main";
    }
}

/*
 * Searches scanned-parcel records, creates scanner records from master data for a main barcode,
 * pages audit-log entries and resets a stored scan-order counter. searchFilter turns request
 * parameters into a query-by-example probe (setModel) and adds optional date bounds
 * (getSpecFromDatesAndExample). It then loads every match, slices the requested page in memory and
 * sums item totals per declaration. Both add methods number new records after the current maximum
 * scan order, store the last number in config row 1, then save the records and an audit entry.
 * clearScanOrder sets that same config row back to zero.
 */
package th.co.fentalin.expressinspection.api.service.impl;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.ExampleMatcher.GenericPropertyMatchers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.convert.QueryByExamplePredicateBuilder;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import th.co.fentalin.expressinspection.api.dto.SearchLogDto;
import th.co.fentalin.expressinspection.api.dto.response.AddBarCodeStatusResponse;
import th.co.fentalin.expressinspection.api.dto.response.ClearScanOrderResponse;
import th.co.fentalin.expressinspection.api.dto.response.SearchFilterResponse;
import th.co.fentalin.expressinspection.api.model.ConfigCurrentOrder;
import th.co.fentalin.expressinspection.api.model.DataScannerModel;
import th.co.fentalin.expressinspection.api.model.MasterCISModel;
import th.co.fentalin.expressinspection.api.model.TabEISLog;
import th.co.fentalin.expressinspection.api.repository.ConfigCurrentOrderRepository;
import th.co.fentalin.expressinspection.api.repository.DataScannerRepository;
import th.co.fentalin.expressinspection.api.repository.MasterCISRepository;
import th.co.fentalin.expressinspection.api.repository.TabEISLogRepository;
import th.co.fentalin.expressinspection.api.service.ManagerService;

@Service
public class ManagerServiceImpl implements ManagerService {

    private static final Logger logger = LogManager.getLogger(ManagerServiceImpl.class);

    private final DataScannerRepository dataScannerRepository;

    private final MasterCISRepository masterCISRepository;

    private final TabEISLogRepository tabEISLogRepository;

    private final ConfigCurrentOrderRepository configCurrentOrderRepository;

    /**
     * Process status given to every record that either add method inserts.
     */
    private static final String statusWaiting = "WAITING";

    @Override
    public SearchFilterResponse searchFilter(HttpServletRequest request, int pageNo, int limit) throws ParseException {

        // pageNo is 1-based and becomes PageRequest's 0-based index, so pageNo 1 is the first
        // page. A pageNo below 1 or a limit below 1 makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable page = PageRequest.of(pageNo - 1, limit, Sort.by(Sort.Direction.DESC, "id"));
        // When a keyword is given, the date range is dropped and only the example probe filters
        // the rows.
        boolean chkSearchByKeyword = StringUtils.hasLength(request.getParameter("searchInput"));
        final DataScannerModel model = new DataScannerModel();
        setModel(model, request);

        // Ignored paths never reach the probe. The five identifier fields match by prefix and cat
        // matches exactly. Other set fields, such as processStatus, use the matcher's default
        // exact match. Because null values are ignored, only the fields that setModel filled in
        // restrict the query.
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withIgnorePaths("id")
                .withIgnorePaths("itemOrder")
                .withIgnorePaths("totalItem")
                .withIgnorePaths("enDesc")
                .withIgnorePaths("tariffCode")
                .withIgnorePaths("quantity")
                .withIgnorePaths("cifValue")
                .withIgnorePaths("grossWeight")
                .withIgnorePaths("countryCode")
                .withIgnorePaths("consigneeName")
                .withIgnorePaths("grStatus")
                .withIgnorePaths("ownerId")
                .withIgnorePaths("mainBarcode")
                .withIgnorePaths("scanOrder")
                .withMatcher("declarationNo", GenericPropertyMatchers.startsWith())
                .withMatcher("hawb", GenericPropertyMatchers.startsWith())
                .withMatcher("mawb", GenericPropertyMatchers.startsWith())
                .withMatcher("vesselNo", GenericPropertyMatchers.startsWith())
                .withMatcher("parcelNo", GenericPropertyMatchers.startsWith())
                .withMatcher("cat", GenericPropertyMatchers.exact())
                .withIgnoreNullValues();

        // Date bounds come from request attributes, not parameters; a missing or empty value means
        // no bound. Text not in yyyy-MM-dd form makes parse throw ParseException. A parsed date is
        // midnight at the start of that day.
        Date parsedFrom = null;
        if (request.getAttribute("fromDate") != null && !request.getAttribute("fromDate").equals("")) {
            parsedFrom = new SimpleDateFormat("yyyy-MM-dd").parse(request.getAttribute("fromDate").toString());
        }

        Date parsedTo = null;
        if (request.getAttribute("toDate") != null && !request.getAttribute("toDate").equals("")) {
            parsedTo = new SimpleDateFormat("yyyy-MM-dd").parse(request.getAttribute("toDate").toString());
        }

        SearchFilterResponse response = new SearchFilterResponse();

        // inputDate names the entity attribute that the date bounds compare against. toString() is
        // called on it directly, so a missing inputDate attribute throws NullPointerException.
        // Every matching row is loaded at once, sorted newest id first.
        List<DataScannerModel> listAllData = dataScannerRepository.findAll(getSpecFromDatesAndExample(parsedFrom, parsedTo, Example.of(model, matcher), request.getAttribute("inputDate").toString(), chkSearchByKeyword), Sort.by(Sort.Direction.DESC, "id"));

        // Paging happens in memory. For example, pageNo 3 with limit 20 gives offset 40; with 45
        // matches, start is 40 and end is 45, so the page holds 5 rows. An offset past the end
        // clamps start and end to the size, which yields an empty page that still reports all 45
        // as the total.
        int start = Math.min((int) page.getOffset(), listAllData.size());
        int end = Math.min((start + page.getPageSize()), listAllData.size());
        List<DataScannerModel> pageContent = listAllData.subList(start, end);
        Page<DataScannerModel> responsePages = new PageImpl<>(pageContent, page, listAllData.size());
        response.setResponse(responsePages);

        // The summary spans all matches, not just the page. Each distinct, non-empty declaration
        // number counts once, using the totalItem of the first row the repository returns for it.
        // For example, declaration A with three rows holding totalItem 10 and declaration B with
        // one row holding 4 give 14.
        HashSet<String> setDeclarationNo = new HashSet<>();
        for (DataScannerModel record : listAllData) {
            setDeclarationNo.add(record.getDeclarationNo());
        }
        int totalItem = 0;
        for (String eachDeclNo : setDeclarationNo) {
            if (!(eachDeclNo == null || eachDeclNo.isEmpty())) {
                DataScannerModel tmpData = dataScannerRepository.findFirstByDeclarationNo(eachDeclNo);
                if (tmpData != null) {
                    totalItem += tmpData.getTotalItem();
                }
            }
        }

        response.setSummaryItem(totalItem);

        return response;
    }

    @Override
    public AddBarCodeStatusResponse addBarCodeByManual(String mainBarCode, String uid) {

        // The audit entry is built up front but saved only once master rows exist; the not-found
        // return below writes no audit entry.
        final TabEISLog tabEISLog = new TabEISLog();
        tabEISLog.setType("ADD BARCODE");
        tabEISLog.setTitle("Add barcode manually: " + mainBarCode);
        tabEISLog.setUid(uid);
        tabEISLog.setMethod("MANUAL");
        tabEISLog.setCreateDate(new Timestamp((new Date()).getTime()));

        String logRemark = "";

        logger.info("Starting add barcode manually to database... " + mainBarCode);

        // The current wall-clock time, interpreted in the JVM's default zone, becomes the scan
        // date shared by every record in this batch.
        LocalDateTime localCurrentDate = LocalDateTime.now();
        Instant instant = localCurrentDate.atZone(ZoneId.systemDefault()).toInstant();
        Date currentDate = Date.from(instant);

        // Each master row carrying this bag id becomes one scanner record.
        List<MasterCISModel> listMaster = masterCISRepository.findByBagIdMainBarcode(mainBarCode);
        if (listMaster.isEmpty()) {
            logger.error("This barcode is not found in master files!");
            return new AddBarCodeStatusResponse().setStatus("false").setRemark("This barcode is not found in master files!");
        } else {
            List<DataScannerModel> listInsertData = new ArrayList<>();
            // If any scanner row already has this main barcode, the whole batch is rejected rather
            // than merged.
            List<DataScannerModel> chkData = dataScannerRepository.findByMainBarcode(mainBarCode);
            // Numbering continues from the repository's maximum. For example, a maximum of 120 and
            // three master rows give scan orders 121, 122 and 123, and 123 is then stored as the
            // current order.
            int maxOrderScanDaily = configCurrentOrderRepository.getMaxScanOrder();
            if (chkData.isEmpty()) {
                for (MasterCISModel eachMaster : listMaster) {
                    DataScannerModel model = new DataScannerModel();

                    model.setMawb(eachMaster.getMaster_number_MAWB());
                    model.setMainBarcode(eachMaster.getBagIdMainBarcode());
                    model.setHawb(eachMaster.getSpNumber_HAWB());
                    model.setParcelNo(eachMaster.getTrackNo_subBarcode());
                    model.setProcessStatus(statusWaiting);
                    model.setScanDate(currentDate);
                    maxOrderScanDaily++;
                    // Manual entries mark both update flags "TRUE". uid must parse as a long, or
                    // NumberFormatException is thrown before anything is saved.
                    DataScannerModel newData = model.setScanOrder(maxOrderScanDaily).setUpdateStatusPre("TRUE").setUpdateStatusSpn("TRUE").setOwnerId(Long.parseLong(uid));

                    listInsertData.add(newData);
                }

                // Config row 1 must exist. Otherwise IllegalArgumentException is thrown before the
                // counter or any scanner record is saved.
                ConfigCurrentOrder updateLastScanOrder = configCurrentOrderRepository.findById(1L)
                        .orElseThrow(() -> new IllegalArgumentException("Not found config current scan order!"));
                updateLastScanOrder.setCurrentOrder(maxOrderScanDaily);
                logger.info("Last scan order is " + maxOrderScanDaily);
                // The counter is saved before the scanner records, then the audit entry records
                // the inserted count.
                configCurrentOrderRepository.save(updateLastScanOrder);

                dataScannerRepository.saveAll(listInsertData);
                logger.info("Insert data complete - " + listInsertData.size() + " record(s)");
                logRemark += "Status: true, \nRemark: Insert data complete - " + listInsertData.size() + " record(s)";
                tabEISLog.setRemark(logRemark);
                tabEISLogRepository.save(tabEISLog);
                return new AddBarCodeStatusResponse().setStatus("true").setRemark("Insert data complete - " + listInsertData.size() + " record(s)");
            } else {
                logRemark += "Status: false, \n Remark: This barcode is already existed! ";
                tabEISLog.setRemark(logRemark);
                tabEISLogRepository.save(tabEISLog);
                logger.error("This barcode is already existed!");
                return new AddBarCodeStatusResponse().setStatus("false").setRemark("This barcode is already existed!");
            }
        }
    }

    @Override
    public AddBarCodeStatusResponse addBarCodeByScanner(String mainBarCode, String uid) {

        final TabEISLog tabEISLog = new TabEISLog();
        tabEISLog.setType("ADD BARCODE");
        tabEISLog.setTitle("Add barcode by scanner: " + mainBarCode);
        tabEISLog.setUid(uid);
        tabEISLog.setMethod("SCANNER");
        tabEISLog.setCreateDate(new Timestamp((new Date()).getTime()));

        String logRemark = "";

        logger.info("Starting add barcode by scanner to database... " + mainBarCode);

        LocalDateTime localCurrentDate = LocalDateTime.now();
        Instant instant = localCurrentDate.atZone(ZoneId.systemDefault()).toInstant();
        Date currentDate = Date.from(instant);

        List<MasterCISModel> listMaster = masterCISRepository.findByBagIdMainBarcode(mainBarCode);
        if (listMaster.isEmpty()) {
            logger.error("This barcode is not found in master files!");
            return new AddBarCodeStatusResponse().setStatus("false").setRemark("This barcode is not found in master files!");
        } else {
            List<DataScannerModel> listInsertData = new ArrayList<>();
            List<DataScannerModel> chkData = dataScannerRepository.findByMainBarcode(mainBarCode);
            // Same continuation numbering as the manual path, so manual and scanner inserts share
            // one sequence of scan orders.
            int maxOrderScanDaily = configCurrentOrderRepository.getMaxScanOrder();
            if (chkData.isEmpty()) {
                for (MasterCISModel eachMaster : listMaster) {
                    DataScannerModel model = new DataScannerModel();

                    model.setMainBarcode(eachMaster.getBagIdMainBarcode());
                    model.setMawb(eachMaster.getMaster_number_MAWB());
                    model.setHawb(eachMaster.getSpNumber_HAWB());
                    model.setParcelNo(eachMaster.getTrackNo_subBarcode());
                    model.setProcessStatus(statusWaiting);
                    model.setScanDate(currentDate);
                    maxOrderScanDaily++;
                    // Scanner entries mark both update flags "FALSE"; a non-numeric uid throws
                    // NumberFormatException here.
                    DataScannerModel newData = model.setScanOrder(maxOrderScanDaily).setUpdateStatusPre("FALSE").setUpdateStatusSpn("FALSE").setOwnerId(Long.parseLong(uid));

                    listInsertData.add(newData);
                }

                // The save order here is the same as in the manual path: the counter in row 1,
                // then the records, then the audit entry.
                ConfigCurrentOrder updateLastScanOrder = configCurrentOrderRepository.findById(1L)
                        .orElseThrow(() -> new IllegalArgumentException("Not found config current scan order!"));
                updateLastScanOrder.setCurrentOrder(maxOrderScanDaily);
                logger.info("Last scan order is " + maxOrderScanDaily);
                configCurrentOrderRepository.save(updateLastScanOrder);

                dataScannerRepository.saveAll(listInsertData);
                logger.info("Insert data complete - " + listInsertData.size() + " record(s)");
                logRemark += "Status: true, \nRemark: Insert data complete - " + listInsertData.size() + " record(s)";
                tabEISLog.setRemark(logRemark);
                tabEISLogRepository.save(tabEISLog);
                return new AddBarCodeStatusResponse().setStatus("true").setRemark("Insert data complete - " + listInsertData.size() + " record(s)");
            } else {
                logRemark += "Status: false, \n Remark: This barcode is already existed! ";
                tabEISLog.setRemark(logRemark);
                tabEISLogRepository.save(tabEISLog);
                logger.error("This barcode is already existed!");
                return new AddBarCodeStatusResponse().setStatus("false").setRemark("This barcode is already existed!");
            }
        }
    }

    @Override
    public Page<SearchLogDto> viewLog(HttpServletRequest request, int pageNo, int limit) {

        final Pageable page = PageRequest.of(pageNo - 1, limit, Sort.by(Sort.Direction.ASC, "id"));
        String keyword = request.getParameter("searchInput");
        String keywordType = request.getParameter("searchType");

        Page<SearchLogDto> responseLog = null;
        if (keywordType != null && keywordType.equals("mainBarcode")) {
            responseLog = tabEISLogRepository.searchByTypeAndTitle("ADD BARCODE", keyword, page);
        } else if (keywordType != null && keywordType.equals("filename")) {
            responseLog = tabEISLogRepository.searchByMethodAndTitle("UPLOAD XLS", keyword, page);
        } else if (keywordType != null && keywordType.equals("resetScanOrder")) {
            responseLog = tabEISLogRepository.searchByTypeAndTitle("RESET SCAN ORDER", keyword, page);
        }

        return responseLog;
    }

    /**
     * Returns a lambda, so the predicates are built only when the repository runs the query.
     * dateType is used as an attribute name on the entity, and a name the entity lacks fails when
     * the query is built. Both bounds are inclusive, and either may be absent on its own.
     */
    private Specification<DataScannerModel> getSpecFromDatesAndExample(Date fromDate, Date toDate, Example<DataScannerModel> example, String dateType, boolean chkSearchByKeyword) {
        return (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();

            if (!chkSearchByKeyword) {
                // Restrict by the date range when no keyword search is made
                if (fromDate != null && dateType != null) {
                    predicates.add(builder.greaterThanOrEqualTo(root.<Date>get(dateType), fromDate));
                }
                if (toDate != null && dateType != null) {
                    predicates.add(builder.lessThanOrEqualTo(root.<Date>get(dateType), toDate));
                }
            }

            // Add QueryByExample specification to predicates
            predicates.add(QueryByExamplePredicateBuilder.getPredicate(root, builder, example));

            // Combine the predicates using the AND operator
            return builder.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Fills the probe that searchFilter matches against. An empty or missing searchInput becomes
     * null, so the matcher ignores that field instead of matching empty text.
     */
    private void setModel(DataScannerModel model, HttpServletRequest request) throws ParseException {

        String searchInput;
        if (request.getParameter("searchInput") != null && !request.getParameter("searchInput").isEmpty()) {
            searchInput = request.getParameter("searchInput");
        } else {
            searchInput = null;
        }

        // searchType selects the single field that receives the keyword; "subBarcode" maps to
        // parcelNo. An unrecognised type sets no identifier field.
        if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("declarationNo")) {
            model.setDeclarationNo(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("hawb")) {
            model.setHawb(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("mawb")) {
            model.setMawb(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("vesselNo")) {
            model.setVesselNo(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("subBarcode")) {
            model.setParcelNo(searchInput);
        }

        // Status and category filters are applied only when searchType is non-empty. In that case
        // inputStatus and inputCat must both be present, or equals on null throws
        // NullPointerException. "ALL" leaves the field null, so the matcher applies no filter.
        if (request.getParameter("searchType") != null && !request.getParameter("searchType").isEmpty()) {
            if (request.getParameter("inputStatus").equals("ALL")) {
                model.setProcessStatus(null);
            } else {
                model.setProcessStatus(request.getParameter("inputStatus"));
            }

            if (request.getParameter("inputCat").equals("ALL")) {
                model.setCat(null);
            } else {
                model.setCat(request.getParameter("inputCat"));
            }
        }
    }

    @Override
    public ClearScanOrderResponse clearScanOrder() {
        ConfigCurrentOrder currentOrder = configCurrentOrderRepository.findById(1L)
                .orElseThrow(() -> new IllegalArgumentException("Not found config current scan order!"));
        currentOrder.setCurrentOrder(0);
        configCurrentOrderRepository.save(currentOrder);
        return new ClearScanOrderResponse().setStatus("true").setRemark("Reset scan order successfully");
    }

    /**
     * Sole constructor, through which Spring supplies all four repositories; the fields are final
     * and never reassigned.
     */
    public ManagerServiceImpl(final DataScannerRepository dataScannerRepository, final MasterCISRepository masterCISRepository, final TabEISLogRepository tabEISLogRepository, final ConfigCurrentOrderRepository configCurrentOrderRepository) {
        this.dataScannerRepository = dataScannerRepository;
        this.masterCISRepository = masterCISRepository;
        this.tabEISLogRepository = tabEISLogRepository;
        this.configCurrentOrderRepository = configCurrentOrderRepository;
    }
}

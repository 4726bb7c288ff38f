/*
 * Builds an XLSX report of scanned-item records and returns it as bytes for one HTTP request.
 * exportDataScannerReport first turns request parameters into a probe model through setModel. It
 * joins that probe, by Query by Example, to an optional date range built in
 * getSpecFromDatesAndExample and loads the matching rows. It then calls the repository once more
 * per distinct declaration number to total the items. Finally it lays out one sheet with a merged
 * title, two summary rows, a styled header row and one row per record, and serializes the
 * workbook.
 */
package th.co.fentalin.expressinspection.api.service.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletRequest;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.jpa.convert.QueryByExamplePredicateBuilder;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

import th.co.fentalin.expressinspection.api.model.DataScannerModel;
import th.co.fentalin.expressinspection.api.repository.DataScannerRepository;
import th.co.fentalin.expressinspection.api.service.ExportExcelService;

@Component
public class ExportExcelServiceImpl implements ExportExcelService {

    @Autowired
    private DataScannerRepository dataScannerRepository;

    /**
     * Used as the name of the single sheet the report creates.
     */
    private static final String label_Pre_Arrival = "Pre-Arrival Manifest";

    /**
     * Preconditions: the request must carry an "inputDate" attribute. Optional "fromDate" and
     * "toDate" attributes must be in yyyy-MM-dd form or a ParseException is thrown. The search
     * parameters are read by setModel.
     */
    @Override
    public byte[] exportDataScannerReport(HttpServletRequest request) throws IOException, ParseException {
        // Create Header Row
        String[] COLUMNs = {"ลำดับ\nที่สแกนสินค้า", "เลขที่ใบขนสินค้า", "ลำดับรายการ\nในใบขนสินค้า", "รายการทั้งหมด\nในใบขนสินค้า"
                , "รายละเอียดสินค้า", "พิกัดสินค้า", "จำนวน\n(ปริมาณ)", "ราคา\n(บาท)", "น้ำหนัก", "รหัสประเทศ\nผู้ส่งสินค้า", "ชื่อผู้รับสินค้า"
                , "HAWB NO.", "เลขบาร์โค้ดกล่อง", "G/R\nstatus", "Process status", "CAT"};

        // Set value to model for search text
        DataScannerModel model = new DataScannerModel();
        // The matcher below excludes the listed paths and every null field from the probe. So a
        // search field that setModel leaves null adds no condition, and with no search input the
        // query is limited only by the date range.
        setModel(model, request);

        // Create Search setting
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
                .withIgnorePaths("receiverName")
                .withIgnorePaths("grStatus")
                .withIgnorePaths("processStatus")
                .withIgnorePaths("ownerId")
                .withIgnorePaths("cat")
                .withIgnorePaths("mainBarcode")
                .withIgnorePaths("scanOrder")
                .withIgnoreNullValues();


        // Set value for search range date
        Date parsedFrom = null;
        // The dates are request attributes, not parameters, so the caller must set them
        // beforehand. An absent or empty value leaves that side of the range open. Each parsed
        // value is the start of that day in the JVM's default time zone.
        if (request.getAttribute("fromDate") != null && !request.getAttribute("fromDate").equals("")) {
            parsedFrom = new SimpleDateFormat("yyyy-MM-dd").parse(request.getAttribute("fromDate").toString());
        }
        Date parsedTo = null;
        if (request.getAttribute("toDate") != null && !request.getAttribute("toDate").equals("")) {
            parsedTo = new SimpleDateFormat("yyyy-MM-dd").parse(request.getAttribute("toDate").toString());
        }

        // Get data from database
        String mawbReport = "";
        String vesselNameReport = "";
        int totalRecord = 0;
        // inputDate holds the name of the entity's date attribute that the range is compared
        // against. Its toString() fails if the attribute is missing.
        List<DataScannerModel> exportData = dataScannerRepository.findAll(getSpecFromDatesAndExample(parsedFrom, parsedTo, Example.of(model, matcher), request.getAttribute("inputDate").toString()));

        // set total record
        totalRecord = exportData.size();

        // get MAWB,vessel name no. for Header report
        // get Summary Item
        HashSet<String> setDeclarationNo = new HashSet<>();
        // Each iteration overwrites mawb and vessel, so the header shows the values of the last
        // record. With no records they stay empty strings. The set keeps each declaration number
        // once, including a possible null.
        for (DataScannerModel record : exportData) {
            mawbReport = record.getMawb();
            vesselNameReport = record.getVesselNo();
            setDeclarationNo.add(record.getDeclarationNo());
        }

        // Sums totalItem from the first stored row of each distinct declaration. For example,
        // three records under declarations A (totalItem 5) and B (totalItem 3) give totalRecord 3
        // and summaryItem 8.
        int summaryItem = 0;
        DataScannerModel tmpData;
        for (String eachDeclNo : setDeclarationNo) {
            // Null or empty declaration numbers are skipped so they are never sent to the
            // repository lookup.
            if (eachDeclNo != null && !eachDeclNo.equals("")) {
                tmpData = dataScannerRepository.findFirstByDeclarationNo(eachDeclNo);
                if (tmpData != null) {
                    summaryItem = summaryItem + tmpData.getTotalItem();
                }
            }
        }

        // Both the workbook and the byte stream are closed by try-with-resources after the bytes
        // are copied out.
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream();) {
            CreationHelper createHelper = workbook.getCreationHelper();
            Sheet sheet = workbook.createSheet(label_Pre_Arrival);

            CellStyle headerCellStyle = workbook.createCellStyle();
            headerCellStyle.setAlignment(HorizontalAlignment.CENTER);
            headerCellStyle.setVerticalAlignment(VerticalAlignment.TOP);
            Font font = workbook.createFont();
            font.setBold(true);
            headerCellStyle.setFont(font);
            headerCellStyle.setWrapText(true);
            headerCellStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
            headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headerCellStyle.setBorderTop(BorderStyle.THIN);
            headerCellStyle.setBorderBottom(BorderStyle.THIN);
            headerCellStyle.setBorderLeft(BorderStyle.THIN);
            headerCellStyle.setBorderRight(BorderStyle.THIN);

            // Create Header Report Row and cell
            CellStyle headerReportCellStyle = workbook.createCellStyle();
            headerReportCellStyle.setAlignment(HorizontalAlignment.CENTER);
            headerReportCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            Font fontHeaderReport = workbook.createFont();
            fontHeaderReport.setBold(true);
            fontHeaderReport.setFontHeightInPoints((short) 16);
            headerReportCellStyle.setFont(fontHeaderReport);
            // The title sits in row 1 and is merged across columns 0 to 15, the same width as the
            // 16 header columns.
            Row headerReport = sheet.createRow(1);
            Cell headerReportCell = headerReport.createCell(0);
            sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 15)); //rowFrom, rowTo, cellFrom, cellTo
            headerReportCell.setCellValue("Express Inspection System Report");
            headerReportCell.setCellStyle(headerReportCellStyle);

            // 1. Create a Row
            Row headerRow = sheet.createRow(6);
            // Doubles the default row height so header labels containing a newline show both
            // lines.
            headerRow.setHeight(Short.parseShort(String.valueOf(headerRow.getHeight() * 2)));
            // 2. Create cells
            for (int col = 0; col < COLUMNs.length; col++) {
                Cell cell = headerRow.createCell(col);
                cell.setCellStyle(headerCellStyle);
                cell.setCellValue(COLUMNs[col]);
            }

            // Create filter Row and cells
            Row filterRow1 = sheet.createRow(3);
            // Summary values go in rows 3 and 4 at columns 2 and 10, between the title and the
            // header row at 6.
            Cell vesselNameCell = filterRow1.createCell(2);
            vesselNameCell.setCellValue("Vessel name/Track name : " + vesselNameReport);
            Cell totalRecordCell = filterRow1.createCell(10);
            totalRecordCell.setCellValue("จำนวนนับรายการ : " + totalRecord);

            Row filterRow2 = sheet.createRow(4);
            Cell mawbNoCell = filterRow2.createCell(2);
            mawbNoCell.setCellValue("MAWB NO. : " + mawbReport);

            Cell summaryItemCell = filterRow2.createCell(10);
            summaryItemCell.setCellValue("จำนวนรายการทั้งหมดในใบขนสินค้า : " + summaryItem);

            CellStyle moneyCellStyle = workbook.createCellStyle();
            moneyCellStyle.setDataFormat(createHelper.createDataFormat().getFormat("#,##0.00"));
            CellStyle dateCellStyle = workbook.createCellStyle();
            dateCellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            CellStyle textCenterStyle = workbook.createCellStyle();
            textCenterStyle.setAlignment(HorizontalAlignment.CENTER);
            CellStyle textLeftStyle = workbook.createCellStyle();
            textLeftStyle.setAlignment(HorizontalAlignment.LEFT);
            CellStyle textRightStyle = workbook.createCellStyle();
            textRightStyle.setAlignment(HorizontalAlignment.RIGHT);

            // Data rows start at 7, directly below the header row. col restarts at -1 for each
            // record so the first pre-increment gives column 0.
            int rowIdx = 7;
            int col = -1;
            for (DataScannerModel item : exportData) {
                col = -1;
                Row row = sheet.createRow(rowIdx++);

                // Cells are filled with ++col in the same order as COLUMNs, so adding, removing or
                // reordering a cell here must be mirrored in that array.
                Cell scanOrderCell = row.createCell(++col);
                // intValue() requires every record to have a non-null scanOrder.
                scanOrderCell.setCellValue(item.getScanOrder().intValue());
                scanOrderCell.setCellStyle(textCenterStyle);

                Cell declarationCell = row.createCell(++col);
                declarationCell.setCellValue(item.getDeclarationNo());
                declarationCell.setCellStyle(textCenterStyle);

                Cell itemNoCell = row.createCell(++col);
                itemNoCell.setCellValue(item.getItemNo());
                itemNoCell.setCellStyle(textCenterStyle);

                Cell totalItemCell = row.createCell(++col);
                totalItemCell.setCellValue(item.getTotalItem());
                totalItemCell.setCellStyle(textCenterStyle);

                Cell descCell = row.createCell(++col);
                descCell.setCellValue(item.getEnDesc());
                descCell.setCellStyle(textLeftStyle);

                Cell tariffCell = row.createCell(++col);
                tariffCell.setCellValue(item.getTariffCode());
                tariffCell.setCellStyle(textCenterStyle);

                Cell qtyCell = row.createCell(++col);
                qtyCell.setCellValue(item.getQuantity());
                qtyCell.setCellStyle(textRightStyle);

                Cell cifCell = row.createCell(++col);
                cifCell.setCellValue(item.getCifValue());
                cifCell.setCellStyle(textRightStyle);

                Cell grossWeightCell = row.createCell(++col);
                grossWeightCell.setCellValue(item.getGrossWeight());
                grossWeightCell.setCellStyle(textRightStyle);

                Cell countryCodeCell = row.createCell(++col);
                countryCodeCell.setCellValue(item.getCountryCode());
                countryCodeCell.setCellStyle(textCenterStyle);

                Cell consigneeNameCell = row.createCell(++col);
                consigneeNameCell.setCellValue(item.getConsigneeName());
                consigneeNameCell.setCellStyle(textLeftStyle);

                Cell hawbCell = row.createCell(++col);
                hawbCell.setCellValue(item.getHawb());
                hawbCell.setCellStyle(textLeftStyle);

                Cell subBarcodeCell = row.createCell(++col);
                subBarcodeCell.setCellValue(item.getParcelNo());
                subBarcodeCell.setCellStyle(textLeftStyle);

                Cell grStatusCell = row.createCell(++col);
                grStatusCell.setCellValue(item.getGrStatus());
                grStatusCell.setCellStyle(textCenterStyle);

                Cell processStatusCell = row.createCell(++col);
                processStatusCell.setCellValue(item.getProcessStatus());
                processStatusCell.setCellStyle(textCenterStyle);

                Cell categoryCell = row.createCell(++col);
                categoryCell.setCellValue(item.getCat());
                categoryCell.setCellStyle(textCenterStyle);

            }

            // Sizing runs after all rows exist so widths reflect the data as well as the headers.
            for (int i = 0; i < COLUMNs.length; i++) {
                sheet.autoSizeColumn(i);
            }

            // The workbook is written before the resources close, so the returned array holds the
            // complete file.
            workbook.write(out);
            return out.toByteArray();
        }

    }


    /**
     * Returns a lambda that builds one AND of up to three predicates: an inclusive lower bound, an
     * inclusive upper bound and the example predicate. dateType is resolved as an attribute path
     * on the root entity at query time.
     */
    private Specification<DataScannerModel> getSpecFromDatesAndExample(final Date fromDate, final Date toDate, final Example<DataScannerModel> example, String dateType) {
        return (root, query, builder) -> {
            final List<Predicate> predicates = new ArrayList<>();

            if (fromDate != null) {
                predicates.add(builder.greaterThanOrEqualTo(root.get(dateType), fromDate));
            }
            if (toDate != null) {
                predicates.add(builder.lessThanOrEqualTo(root.get(dateType), toDate));
            }
            // The example predicate is always added, so with both dates null the result filters by
            // the probe alone.
            predicates.add(QueryByExamplePredicateBuilder.getPredicate(root, builder, example));

            return builder.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }


    /**
     * Fills the probe from request parameters: searchType picks which single field receives
     * searchInput. Unrecognised or missing types set none of them.
     */
    private void setModel(DataScannerModel model, HttpServletRequest request) throws ParseException {
        String searchInput = null;
        // An empty searchInput stays null, and a null field is ignored by the matcher, so an empty
        // search adds no text condition.
        if (request.getParameter("searchInput") != null && !request.getParameter("searchInput").equals("")) {
            searchInput = request.getParameter("searchInput");
        }
        if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("declarationNo")) {
            model.setDeclarationNo(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("hawb")) {
            model.setHawb(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("mawb")) {
            model.setMawb(searchInput);
        } else if (request.getParameter("searchType") != null && request.getParameter("searchType").equals("vesselNo")) {
            model.setVesselNo(searchInput);
        }

        // processStatus is copied from inputStatus whenever searchType is non-empty, even when the
        // type matched none of the branches above. A missing inputStatus gives null.
        if (request.getParameter("searchType") != null && !request.getParameter("searchType").equals("")) {
            model.setProcessStatus(request.getParameter("inputStatus"));
        }
    }

    private void autoSizeColumns(Workbook workbook, int headerRowNum) {
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++) {
            Sheet sheet = workbook.getSheetAt(i);
            if (sheet.getPhysicalNumberOfRows() > headerRowNum) {
                Row row = sheet.getRow(headerRowNum);
                Iterator<Cell> cellIterator = row.cellIterator();
                while (cellIterator.hasNext()) {
                    Cell cell = cellIterator.next();
                    int columnIndex = cell.getColumnIndex();
                    sheet.autoSizeColumn(columnIndex);
                }
            }
        }
    }
}

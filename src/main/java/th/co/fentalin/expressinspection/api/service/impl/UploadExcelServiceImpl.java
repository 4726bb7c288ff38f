/*
 * Loads the first sheet of an uploaded .xlsx workbook into the database and writes one TabEISLog
 * audit entry per upload. For master files, rows go into a temp table tagged with a shared
 * timestamp string. Repository queries split that batch into non-duplicate and duplicate rows, the
 * non-duplicates are copied into the master table, and the batch is deleted from the temp table.
 * For barcode files, each first-column value is passed to ManagerService.addBarCodeByManual and
 * the returned statuses are tallied. checkExcelFormat stands apart: neither upload method calls
 * it.
 */
package th.co.fentalin.expressinspection.api.service.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import th.co.fentalin.expressinspection.api.dto.MasterCISTempDto;
import th.co.fentalin.expressinspection.api.dto.response.AddBarCodeStatusResponse;
import th.co.fentalin.expressinspection.api.dto.response.UploadBarcodeResponse;
import th.co.fentalin.expressinspection.api.dto.response.UploadMasterFileResponse;
import th.co.fentalin.expressinspection.api.model.MasterCISModel;
import th.co.fentalin.expressinspection.api.model.MasterCISTempModel;
import th.co.fentalin.expressinspection.api.model.TabEISLog;
import th.co.fentalin.expressinspection.api.repository.MasterCISRepository;
import th.co.fentalin.expressinspection.api.repository.MasterCISTempRepository;
import th.co.fentalin.expressinspection.api.repository.TabEISLogRepository;
import th.co.fentalin.expressinspection.api.service.ManagerService;
import th.co.fentalin.expressinspection.api.service.UploadExcelService;

@Service
public class UploadExcelServiceImpl implements UploadExcelService {
	private static final Logger logger = LogManager.getLogger(UploadExcelServiceImpl.class);
	
	@Autowired
	MasterCISRepository masterCISRepository;
	@Autowired
	MasterCISTempRepository masterCISTempRepository;
	@Autowired
	TabEISLogRepository tabEISLogRepository;
	@Autowired
	ManagerService managerService;
	 /**
	  * checkExcelFormat matches a file only when its reported content type equals this exact
	  * string, the .xlsx MIME type.
	  */
	 public static String TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	
	/**
	 * Under Spring's default rules, any other unchecked exception, such as a repository failure,
	 * rolls back the whole call, including staged temp rows, master inserts and the audit entry.
	 */
	@Override
	@Transactional(noRollbackFor = UncheckedIOException.class)
	public UploadMasterFileResponse upload(MultipartFile file, String uid) {
		// The log entry is built before parsing so that both the success path and the IOException
		// path can fill in a remark and save it.
		TabEISLog tabEISLog = new TabEISLog();		
		tabEISLog.setType("UPLOAD MASTER FILE");
		tabEISLog.setTitle("Upload master file: " + file.getOriginalFilename());
		tabEISLog.setUid(uid);
		tabEISLog.setMethod("UPLOAD XLS");		
		tabEISLog.setCreateDate(new Timestamp((new Date()).getTime()));
		String logRemark = "";
        logger.info("Upload filename: " + file.getOriginalFilename());
		try {
			logger.info("Starting upload master file to database...");
			// Only sheet index 0 is read. An IOException while reading the stream is handled by
			// the catch block below.
			Workbook workbook = new XSSFWorkbook(file.getInputStream());
			Sheet sheet = workbook.getSheetAt(0);
			Iterator<Row> rows = sheet.iterator();
			List<MasterCISTempModel> listInsertMasterTemp = new ArrayList<MasterCISTempModel>();
			Calendar calendar = Calendar.getInstance(); 
			// timeNow is the batch key shared by staging, both duplicate searches and the final
			// delete. It has one-second resolution, so it is distinct per upload only when uploads
			// start in different seconds.
			String timeNow = new SimpleDateFormat("yyyyMMdd_HHmmss").format(calendar.getTime());
			
			// rowNumber only serves to recognise the first row the iterator returns, which is
			// treated as the header.
			int rowNumber = 0;
			while (rows.hasNext()) {
				Row currentRow = rows.next();
				// skip header
				if (rowNumber == 0) {
					rowNumber++;
					continue;
				}
				// stop at the first empty row
				if (currentRow == null || currentRow.getCell(0) == null || new DataFormatter().formatCellValue(currentRow.getCell(0)).equals("")){
					// Reading stops at the first row whose column A is missing or formats to an
					// empty string. Any rows after it are ignored, even if they hold data.
					logger.info("Read last row: " + rowNumber);					
					break;
				}

				// DataFormatter returns each cell as its displayed text, so numeric-looking IDs
				// are stored as strings in the form shown in the sheet.
				DataFormatter formatter = new DataFormatter();
				
				// Master cis
				MasterCISTempModel masterCISTmp = new MasterCISTempModel();
				// Columns are zero-based: 0, 1, 8, 9, 13, 14, 41 and 44 are A, B, I, J, N, O, AP
				// and AS. All other columns are ignored.
				masterCISTmp.setMaster_number_MAWB(formatter.formatCellValue(currentRow.getCell(0)));
				masterCISTmp.setBagIdMainBarcode(formatter.formatCellValue(currentRow.getCell(1)));
				masterCISTmp.setOrderNumber(formatter.formatCellValue(currentRow.getCell(8)));
				masterCISTmp.setPackageSequence(formatter.formatCellValue(currentRow.getCell(9)));
				masterCISTmp.setSpNumber_HAWB(formatter.formatCellValue(currentRow.getCell(13)));
				masterCISTmp.setTrackNo_subBarcode(formatter.formatCellValue(currentRow.getCell(14)));
				masterCISTmp.setSku(formatter.formatCellValue(currentRow.getCell(41)));
				masterCISTmp.setPackageNumber(formatter.formatCellValue(currentRow.getCell(44)));
				// Every staged row carries the same timeNow, which is the only value the later
				// searches and the cleanup filter on.
				masterCISTmp.setUploadTimestamp(timeNow);
				listInsertMasterTemp.add(masterCISTmp);
			}
			workbook.close();
			logger.debug("list-size-tmp: " + listInsertMasterTemp.size());
			// Save all rows to the temp table
			masterCISTempRepository.saveAll(listInsertMasterTemp);
			
			// total count
			int totalRecord = listInsertMasterTemp.size();
			
			// Search for non-duplicate data
			List<MasterCISTempDto> listInsertTempMaster = masterCISRepository.searchNonDuplicateData(timeNow);

			// The counts come straight from the two repository queries. For example, 10 staged
			// rows with queries returning 7 and 3 give 7 uploaded and 3 duplicates.
			int totalUploadRecord = listInsertTempMaster.size();
			
			// Search duplicate data
			List<MasterCISTempDto> listDuplicateTempMaster = masterCISRepository.searchDuplicateData(timeNow);
			
			int totalDuplicateRecord = listDuplicateTempMaster.size();
			
			// Convert to master cis to insert
			List<MasterCISModel> listInsertMaster = new ArrayList<MasterCISModel>();
			// Each non-duplicate DTO is copied into a new MasterCISModel entity so the batch can
			// be saved to the master table in one saveAll.
			for (MasterCISTempDto tempModel : listInsertTempMaster) {
				MasterCISModel insertModel = new MasterCISModel();
				convertTempToMaster(insertModel, tempModel);
				listInsertMaster.add(insertModel);
			}
			// Master rows are inserted before the temp rows are deleted, so the delete clears only
			// staging data that has already been processed.
			masterCISRepository.saveAll(listInsertMaster);
			List<String> listDuplicate = new ArrayList<String>();
			for (MasterCISTempDto tmp : listDuplicateTempMaster) {
				// Each duplicate is reported to the caller as "MAWB --- HAWB" text built from the
				// temp DTO.
				listDuplicate.add(tmp.getMaster_number_MAWB() + " --- " + tmp.getSpNumber_HAWB());
			}
			// Completely cleared data in temp table
			masterCISTempRepository.deleteByUploadTimestamp(timeNow);
			
			UploadMasterFileResponse response = new UploadMasterFileResponse();
			// Status is "false" only when every row counts as a duplicate. An empty sheet gives 0
			// == 0 and so also reports "All record is already existed!".
			if (totalDuplicateRecord == totalRecord) {
				response.setStatus("false")
					.setRemark("All record is already existed!");
			} else {
				response.setStatus("true")
					.setRemark("Upload successfully!");
			}
			logRemark += "Status: " + response.getStatus() +
					", \nUpload filename: " + file.getOriginalFilename() +
					", \nTotal record(s): " + totalRecord +
					", \nTotal uploaded record(s): " + totalUploadRecord +
					", \nTotal duplicate record(s): " + totalDuplicateRecord;
			tabEISLog.setRemark(logRemark);
			tabEISLogRepository.save(tabEISLog);
			logger.info("Total record(s): " + totalRecord);
			logger.info("Total uploaded record(s): " + totalUploadRecord);
			logger.info("Total duplicate record(s): " + totalDuplicateRecord);
			// The setters return the response, so the counts and duplicate list are chained onto
			// the object whose status was set above.
			return response.setTotalUploadRecord(totalUploadRecord)
					.setTotalDuplicateRecord(totalDuplicateRecord)
					.setTotalRecord(totalRecord)
					.setListDuplicate(listDuplicate);
		} catch (IOException e) {
			// Only IOException is caught here. Other failures propagate without writing this error
			// remark.
			logRemark += "Status: error" +
					"\nUpload filename: " + file.getOriginalFilename() +
					", \nRemark: Failed to parse Excel file: " + e.getMessage();
			tabEISLog.setRemark(logRemark);
			tabEISLogRepository.save(tabEISLog);
			logger.error("Failed to parse Excel file: " + e.getMessage());
			// The IOException is rethrown unchecked after the error log entry is saved, and that
			// entry is kept.
			throw new UncheckedIOException("Fail to parse Excel file: " + e.getMessage(), e);
		}
	}

	@Override
	public UploadBarcodeResponse uploadMainBarcode(MultipartFile file, String uid) {
		TabEISLog tabEISLog = new TabEISLog();		
		tabEISLog.setType("UPLOAD BARCODE FILE");
		tabEISLog.setTitle("Upload barcode file: " + file.getOriginalFilename());
		tabEISLog.setUid(uid);
		tabEISLog.setMethod("UPLOAD XLS");		
		tabEISLog.setCreateDate(new Timestamp((new Date()).getTime()));
		String logRemark = "";
		try {
			logger.info("Starting upload barcode in excel to database...");
			Workbook workbook = new XSSFWorkbook(file.getInputStream());
			Sheet sheet = workbook.getSheetAt(0);
			Iterator<Row> rows = sheet.iterator();

			int rowNumber = 0;
			List<String> listBarcode = new ArrayList<String>();
			while (rows.hasNext()) {
				Row currentRow = rows.next();
				// skip header
				if (rowNumber == 0) {
					rowNumber++;
					continue;
				}
				// stop at the first empty row
				if (currentRow == null || currentRow.getCell(0) == null){
					// Unlike the master upload, a present but blank column A cell does not stop
					// reading. It is formatted to an empty string and sent on as a barcode.
					logger.info("Read last row: " + rowNumber);					
					break;
				}
				
				listBarcode.add(new DataFormatter().formatCellValue(currentRow.getCell(0)));
			}
			workbook.close();
			List<AddBarCodeStatusResponse> listResponse = new ArrayList<AddBarCodeStatusResponse>();
			for (String barcode : listBarcode) {
				// Barcodes are sent one per call in sheet order. A value repeated in the file is
				// sent each time it appears.
				listResponse.add(managerService.addBarCodeByManual(barcode, uid));
			}
			int totalRecord = listBarcode.size();
			int totalUploadRecord = 0;
			int totalDuplicateRecord = 0;
			int totalNotFoundRecord = 0;
			// Results are classified by status and the exact remark text. For example, 4 barcodes
			// returning true, true, not-found and "false" with any other remark give uploaded 2,
			// not found 1, duplicate 0 and total 4.
			for (AddBarCodeStatusResponse res : listResponse) {
				if (res.getStatus().equals("true")) {
					totalUploadRecord++;
				} else if (res.getStatus().equals("false") && 
						res.getRemark().equals("This barcode is not found in master files!")){
					totalNotFoundRecord++;
				} else if (res.getStatus().equals("false") && 
						res.getRemark().equals("This barcode is already existed!")){
					totalDuplicateRecord++;
				}
			}
			UploadBarcodeResponse response = new UploadBarcodeResponse();
			// The file counts as successful when at least one barcode was added. Since the count
			// is never negative, the else-if branch covers every other case.
			if (totalUploadRecord == 0) {
				response.setStatus("false");
				response.setRemark("File upload failed!");
			} else if (totalUploadRecord > 0 ) {
				response.setStatus("true");
				response.setRemark("File uploaded successfully.");
			}
			logRemark += "Status: " + response.getStatus() +
					", \nUpload filename: " + file.getOriginalFilename()+
					", \nTotal record(s): " + totalRecord +
					", \nTotal uploaded record(s): " + totalUploadRecord +
					", \nTotal not found record(s): " + totalNotFoundRecord + 
					", \nTotal duplicate record(s): " + totalDuplicateRecord;
			tabEISLog.setRemark(logRemark);
			tabEISLogRepository.save(tabEISLog);
			logger.info("Total record(s): " + totalRecord);
			logger.info("Total uploaded record(s): " + totalUploadRecord);
			logger.info("Total duplicate record(s): " + totalDuplicateRecord);
			return response.setTotalRecord(totalRecord)
					.setTotalUploadRecord(totalUploadRecord)
					.setTotalNotFoundRecord(totalNotFoundRecord)
					.setTotalDuplicateRecord(totalDuplicateRecord);
		} catch (IOException e) {
			// The error remark keeps the same field layout as the success remark so audit entries
			// read alike.
			logRemark += "Status: error, " +
					"\nUpload filename: " + file.getOriginalFilename() +
					", \nRemark: Failed to store excel data: " + e.getMessage();
			tabEISLog.setRemark(logRemark);
			tabEISLogRepository.save(tabEISLog);
			logger.error("Failed to store excel data: " + e.getMessage());
			throw new RuntimeException("Fail to store excel data: " + e.getMessage());
		}
	}

	@Override
	public boolean checkExcelFormat(MultipartFile file) {
		// The content type is the one the client reported, not one detected from the bytes. A null
		// content type gives false.
		return TYPE.equals(file.getContentType());
	}
	/**
	 * All nine fields are copied one to one, including the batch timestamp, so each master row
	 * records which upload created it.
	 */
	private void convertTempToMaster(MasterCISModel masterCISModel,
			MasterCISTempDto masterCISTempDto) {
		masterCISModel.setMaster_number_MAWB(masterCISTempDto.getMaster_number_MAWB());
		masterCISModel.setBagIdMainBarcode(masterCISTempDto.getBagIdMainBarcode());
		masterCISModel.setOrderNumber(masterCISTempDto.getOrderNumber());
		masterCISModel.setPackageSequence(masterCISTempDto.getPackageSequence());
		masterCISModel.setSpNumber_HAWB(masterCISTempDto.getSpNumber_HAWB());
		masterCISModel.setTrackNo_subBarcode(masterCISTempDto.getTrackNo_subBarcode());
		masterCISModel.setSku(masterCISTempDto.getSku());
		masterCISModel.setPackageNumber(masterCISTempDto.getPackageNumber());
		masterCISModel.setUploadTimestamp(masterCISTempDto.getUploadTimestamp());

	}
	
	
	
}

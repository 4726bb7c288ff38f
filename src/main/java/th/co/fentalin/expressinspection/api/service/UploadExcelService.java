package th.co.fentalin.expressinspection.api.service;

import org.springframework.web.multipart.MultipartFile;

import th.co.fentalin.expressinspection.api.dto.response.UploadBarcodeResponse;
import th.co.fentalin.expressinspection.api.dto.response.UploadMasterFileResponse;

public interface UploadExcelService {
    /**
     * Master file and main barcode uploads are separate operations, each tied to the given
     * user id.
     */
    UploadMasterFileResponse upload(MultipartFile file, String uid);
    boolean checkExcelFormat(MultipartFile file);
    UploadBarcodeResponse uploadMainBarcode(MultipartFile file, String uid);
}

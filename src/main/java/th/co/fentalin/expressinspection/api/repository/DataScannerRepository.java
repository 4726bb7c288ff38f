/*
 * Stores and queries scanned DataScannerModel records. It finds them by main barcode or
 * declaration number, pages them by process status, and reports the highest scan order recorded
 * for a date.
 */
package th.co.fentalin.expressinspection.api.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import th.co.fentalin.expressinspection.api.model.DataScannerModel;

@Repository
public interface DataScannerRepository extends JpaRepository<DataScannerModel, Long>, JpaSpecificationExecutor<DataScannerModel> {
    List<DataScannerModel> findByMainBarcode(String barcode);

    /**
     * coalesce turns a date with no scans into 0 rather than null. For example, scans ordered 1 to
     * 4 on a date yield 4.
     */
    @Query("SELECT coalesce(max(d.scanOrder), 0) FROM DataScannerModel d WHERE d.scanDate = ?1")
    int getMaxScanOrder(Date scanDate);

    /**
     * Returns a single row even when several share the declaration number, and null when none
     * does.
     */
    DataScannerModel findFirstByDeclarationNo(String declarationNo);

    Page<DataScannerModel> findByProcessStatus(String processStatus, Pageable page);
}

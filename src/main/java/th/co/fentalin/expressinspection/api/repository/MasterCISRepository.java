/*
 * Compares staged MasterCISTempModel rows from one upload, picked by upload timestamp, against
 * existing MasterCISModel rows. A pair matches when both bag id main barcode and HAWB number are
 * equal. One query returns the staged rows that match master rows and the other returns those that
 * don't. Both project the staged columns into MasterCISTempDto.
 */
package th.co.fentalin.expressinspection.api.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import th.co.fentalin.expressinspection.api.dto.MasterCISTempDto;
import th.co.fentalin.expressinspection.api.model.MasterCISModel;

@Repository
public interface MasterCISRepository extends JpaRepository<MasterCISModel, Long> {
    /**
     * May return several master rows, since many rows can share one bag id.
     */
    List<MasterCISModel> findByBagIdMainBarcode(String bagId);

    /**
     * The RIGHT JOIN keeps staged rows that have no matching master row, leaving their master
     * columns empty. The WHERE clause then filters on that master barcode and on the upload
     * timestamp.
     */
    @Query(value = "SELECT new th.co.fentalin.expressinspection.api.dto.MasterCISTempDto" +
            "( tmp.master_number_MAWB, tmp.bagIdMainBarcode, tmp.orderNumber, tmp.packageSequence, tmp.spNumber_HAWB, tmp.trackNo_subBarcode, " +
            "tmp.sku, tmp.packageNumber, tmp.uploadTimestamp) FROM MasterCISModel mas RIGHT JOIN MasterCISTempModel tmp " +
            "ON mas.bagIdMainBarcode = tmp.bagIdMainBarcode AND mas.spNumber_HAWB = tmp.spNumber_HAWB WHERE mas.bagIdMainBarcode = null AND tmp.uploadTimestamp = ?1 ")

    List<MasterCISTempDto> searchNonDuplicateData(String uploadTimestamp);

    /**
     * The inner join returns only staged rows with a master match on both keys. A staged row that
     * matches two master rows appears twice.
     */
    @Query(value = "SELECT new th.co.fentalin.expressinspection.api.dto.MasterCISTempDto" +
            "( tmp.master_number_MAWB, tmp.bagIdMainBarcode, tmp.orderNumber, tmp.packageSequence, tmp.spNumber_HAWB, tmp.trackNo_subBarcode, " +
            "tmp.sku, tmp.packageNumber, tmp.uploadTimestamp) FROM MasterCISModel mas INNER JOIN " +
            "MasterCISTempModel tmp ON mas.bagIdMainBarcode = tmp.bagIdMainBarcode AND mas.spNumber_HAWB = tmp.spNumber_HAWB WHERE tmp.uploadTimestamp = ?1 ")
    List<MasterCISTempDto> searchDuplicateData(String uploadTimestamp);
}

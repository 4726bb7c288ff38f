package th.co.fentalin.expressinspection.api.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import th.co.fentalin.expressinspection.api.dto.CheckDataFromSpnDto;
import th.co.fentalin.expressinspection.api.model.ImportDeclarationControlModel;

@Repository
public interface ImportDeclarationRepository extends JpaRepository<ImportDeclarationControlModel, Long> {
    /**
     * The mawb argument is matched against purchaseOrderNo and the hawb argument against
     * invoiceNo. Rows with an empty declaration number or a CANCELED status are left out. Grouping
     * yields one row per reference and item.
     */
    @Query(value = "SELECT new th.co.fentalin.expressinspection.api.dto.CheckDataFromSpnDto( imp.declarationNo, " +
            "ite.itemNo, imp.arrivalDate, imp.vesselName, imp.masterBillOfLanding) FROM ImportDeclarationControlModel imp INNER JOIN " +
            "ImportDeclarationControlInvoiceModel inv ON imp.imDclCtrl = inv.hid INNER JOIN ImportDeclarationDetailModel ite ON imp.imDclCtrl = ite.hid AND inv.imDclCtrlInv = ite.invoiceId WHERE inv.purchaseOrderNo = ?1 AND inv.invoiceNo = ?2 " +
            "AND imp.declarationNo <> '' AND imp.declStatus <> 'CANCELED' GROUP BY imp.referenceNo, ite.imDclDt")
    List<CheckDataFromSpnDto> searchByMawbAndHawb(String mawbNumber, String hawbNumber);

    /**
     * The item count comes back as a String, grouped by reference number.
     */
    @Query(value = "SELECT COUNT(ite.imDclDt) AS totalItem FROM ImportDeclarationControlModel imp INNER JOIN " +
            "ImportDeclarationDetailModel ite ON imp.imDclCtrl = ite.hid AND hid <> '' WHERE imp.declarationNo = ?1 GROUP BY imp.referenceNo")
    String searchByDeclarationNo(String declarationNo);
}

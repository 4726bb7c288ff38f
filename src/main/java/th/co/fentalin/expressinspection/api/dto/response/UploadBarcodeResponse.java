/*
 * Reports the outcome of a barcode upload: a status, four counters, the duplicate entries and a
 * remark. Every setter returns this, so the response can be filled in one chained expression.
 * Unset counters read as 0, and unset strings and the list read as null.
 */
package th.co.fentalin.expressinspection.api.dto.response;

import java.util.List;

import javax.persistence.Column;

public class UploadBarcodeResponse {
  @Column(name = "status")
  private String status;
  /**
   * Counters are primitives, so a caller cannot tell a counter that was never set from one set to
   * 0.
   */
  @Column(name = "totalUploadRecord")
  private int totalUploadRecord;
  @Column(name = "totalDuplicateRecord")
  private int totalDuplicateRecord;
  @Column(name = "totalNotFoundRecord")
  private int totalNotFoundRecord;
  @Column(name = "totalRecord")
  private int totalRecord;
  /**
   * The list is stored and returned as the same reference passed to the setter, so changes the
   * caller makes to it afterwards show through the getter.
   */
  @Column(name = "listDuplicate")
  private List<String> listDuplicate;
  @Column(name = "remark")
  private String remark;


  public String getStatus() {
    return status;
  }

  public int getTotalUploadRecord() {
    return totalUploadRecord;
  }

  public int getTotalDuplicateRecord() {
    return totalDuplicateRecord;
  }

  public int getTotalNotFoundRecord() {
    return totalNotFoundRecord;
  }

  public int getTotalRecord() {
    return totalRecord;
  }


  public List<String> getListDuplicate() {
    return listDuplicate;
  }

  public String getRemark() {
    return remark;
  }

  public UploadBarcodeResponse setStatus(String status) {
    this.status = status;
    return this;
  }

  public UploadBarcodeResponse setTotalUploadRecord(int totalUploadRecord) {
    this.totalUploadRecord = totalUploadRecord;
    return this;
  }

  public UploadBarcodeResponse setTotalDuplicateRecord(int totalDuplicateRecord) {
    this.totalDuplicateRecord = totalDuplicateRecord;
    return this;
  }

  public UploadBarcodeResponse setTotalNotFoundRecord(int totalNotFoundRecord) {
    this.totalNotFoundRecord = totalNotFoundRecord;
    return this;
  }

  public UploadBarcodeResponse setTotalRecord(int totalRecord) {
    this.totalRecord = totalRecord;
    return this;
  }

  public UploadBarcodeResponse setListDuplicate(List<String> listDuplicate) {
    this.listDuplicate = listDuplicate;
    return this;
  }

  public UploadBarcodeResponse setRemark(String remark) {
    this.remark = remark;
    return this;
  }
}

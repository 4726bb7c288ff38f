/*
 * Reports the outcome of a master-file upload with a status, three counters, the duplicate entries
 * and a remark; unlike the barcode upload result it has no not-found counter. Setters return this
 * for chaining.
 */
package th.co.fentalin.expressinspection.api.dto.response;

import java.util.List;

import javax.persistence.Column;

public class UploadMasterFileResponse {
  @Column(name = "status")
  private String status;
  /**
   * Primitive int counters start at 0, so a response built without calling these setters reports
   * zero records rather than null.
   */
  @Column(name = "totalUploadRecord")
  private int totalUploadRecord;
  @Column(name = "totalDuplicateRecord")
  private int totalDuplicateRecord;
  @Column(name = "totalRecord")
  private int totalRecord;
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

  public int getTotalRecord() {
    return totalRecord;
  }


  public List<String> getListDuplicate() {
    return listDuplicate;
  }

  public String getRemark() {
    return remark;
  }

  public UploadMasterFileResponse setStatus(String status) {
    this.status = status;
    return this;
  }

  public UploadMasterFileResponse setTotalUploadRecord(int totalUploadRecord) {
    this.totalUploadRecord = totalUploadRecord;
    return this;
  }

  public UploadMasterFileResponse setTotalDuplicateRecord(int totalDuplicateRecord) {
    this.totalDuplicateRecord = totalDuplicateRecord;
    return this;
  }

  public UploadMasterFileResponse setTotalRecord(int totalRecord) {
    this.totalRecord = totalRecord;
    return this;
  }

  /**
   * Keeps the caller's list reference as is; a null argument leaves getListDuplicate returning
   * null.
   */
  public UploadMasterFileResponse setListDuplicate(List<String> listDuplicate) {
    this.listDuplicate = listDuplicate;
    return this;
  }

  public UploadMasterFileResponse setRemark(String remark) {
    this.remark = remark;
    return this;
  }
}

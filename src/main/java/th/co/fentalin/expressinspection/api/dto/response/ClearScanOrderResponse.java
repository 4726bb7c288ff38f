/*
 * Holds a status string and a remark as the result of clearing a scan order.
 */
package th.co.fentalin.expressinspection.api.dto.response;

import javax.persistence.Column;

public class ClearScanOrderResponse {
  @Column(name="status")
  private String status;
  @Column(name="remark")
  private String remark;


  public String getStatus() {
    return status;
  }

  public String getRemark() {
    return remark;
  }

  /**
   * Returns this rather than void, so a response can be built as new
   * ClearScanOrderResponse().setStatus(...).setRemark(...).
   */
  public ClearScanOrderResponse setStatus(String status) {
    this.status = status;
    return this;
  }

  public ClearScanOrderResponse setRemark(String remark) {
    this.remark = remark;
    return this;
  }

}

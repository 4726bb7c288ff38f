/*
 * Holds one log entry for display: its type, title, method, uid, creation time and remark. Values
 * are supplied together through the constructor and can be replaced afterwards with chaining
 * setters.
 */
package th.co.fentalin.expressinspection.api.dto.response;

import java.sql.Timestamp;

import javax.persistence.Column;

public class ViewLogResponse {
  @Column(name = "type")
  private String type;
  @Column(name = "title")
  private String title;
  @Column(name = "method")
  private String method;
  @Column(name = "uid")
  private String uid;
  @Column(name = "create_date")
  private Timestamp createDate;
  @Column(name = "remark")
  private String remark;


  /**
   * Declaring this constructor removes the implicit no-argument one, so every instance must be
   * created with all six values, though any of them may be null.
   */
  public ViewLogResponse(String type, String title, String method, String uid, Timestamp createDate,
      String remark) {
    this.type = type;
    this.title = title;
    this.method = method;
    this.uid = uid;
    this.createDate = createDate;
    this.remark = remark;
  }

  public String getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getMethod() {
    return method;
  }

  public String getUid() {
    return uid;
  }

  public Timestamp getCreateDate() {
    return createDate;
  }

  public String getRemark() {
    return remark;
  }

  public ViewLogResponse setType(String type) {
    this.type = type;
    return this;
  }

  public ViewLogResponse setTitle(String title) {
    this.title = title;
    return this;
  }

  public ViewLogResponse setMethod(String method) {
    this.method = method;
    return this;
  }

  public ViewLogResponse setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Stores the given Timestamp object itself, so later changes to that object through its own
   * setters are seen here.
   */
  public ViewLogResponse setCreateDate(Timestamp createDate) {
    this.createDate = createDate;
    return this;
  }

  public ViewLogResponse setRemark(String remark) {
    this.remark = remark;
    return this;
  }
}

package th.co.fentalin.expressinspection.api.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Row of table tab_eis_log, the activity log. Setters return this, so a log entry can be built in
 * one chained expression.
 */
@Entity
@Table(name = "tab_eis_log")
@Accessors(chain = true)
public class TabEISLog {
	/**
	 * There is no setter. The identity column assigns this on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	@Getter
	private Long id;

	@Column(name = "type")
	@Getter
	@Setter
	private String type;

	@Column(name = "title")
	@Getter
	@Setter
	private String title;

	@Column(name = "method")
	@Getter
	@Setter
	private String method;

	/**
	 * The UID request parameter as given; it is matched against tab_user.UID in the log search.
	 */
	@Column(name = "uid")
	@Getter
	@Setter
	private String uid;

	@Column(name = "create_date")
	@Getter
	@Setter
	private Timestamp createDate;

	@Column(name = "remark")
	@Getter
	@Setter
	private String remark;
}

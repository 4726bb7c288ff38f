/*
 * Maps each row of the tab_user table to a JPA entity that holds a user's identity, contact
 * details, approval and login state. Chained setters return the instance, and the all-argument
 * constructor takes every field in declaration order, with uid first. The password and the
 * password history are marked for Jackson to skip, so Jackson leaves them out of any JSON it
 * writes for this class, including the toString output.
 */
package th.co.fentalin.expressinspection.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@Entity
@Table(name = "tab_user")
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class TabUser {
	/**
	 * No setter is generated because the database identity column assigns the value on insert,
	 * although the all-argument constructor can still set it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "UID")
	@Getter
	private Long uid;

	@Column(name = "UCODE")
	@Getter
	@Setter
	private String ucode;

	@Column(name = "USERNAME")
	@Getter
	@Setter
	private String username;

	@Column(name = "PASSWORD")
	@JsonIgnore
	@Getter
	@Setter
	private String password;

	@Column(name = "CPID")
	@Getter
	@Setter
	private Long cpid;

	@Column(name = "GID")
	@Getter
	@Setter
	private Long gid;

	@Column(name = "FIRSTNAME")
	@Getter
	@Setter
	private String firstname;

	@Column(name = "LASTNAME")
	@Getter
	@Setter
	private String lastname;

	@Column(name = "EMAIL")
	@Getter
	@Setter
	private String email;

	@Column(name = "PHONE")
	@Getter
	@Setter
	private String phone;

	@Column(name = "APPROVED")
	@Getter
	@Setter
	private String approved;

	@Column(name = "APPROVEDATE")
	@Getter
	@Setter
	private Date approveDate;

	@Column(name = "STATUSLOGIN")
	@Getter
	@Setter
	private String statusLogin;

	/**
	 * This field is stored as text, unlike approveDate and activityTime, which are mapped as
	 * dates.
	 */
	@Column(name = "LASTLOGIN")
	@Getter
	@Setter
	private String lastLogin;

	@Column(name = "ACTIVITY")
	@Getter
	@Setter
	private String activity;

	@Column(name = "ACTIVITY_TIME")
	@Getter
	@Setter
	private Date activityTime;

	@Column(name = "USER_PROFILE_CODE")
	@Getter
	@Setter
	private String userProfileCode;

	/**
	 * Because this is a primitive int, it reads 0 on a new instance rather than null.
	 */
	@Column(name = "FAILEDLOGIN")
	@Getter
	@Setter
	private int failedLogin;

	@Column(name = "HISTORYPASS")
	@JsonIgnore
	@Getter
	@Setter
	private String historyPass;

	@Override
	public String toString() {
		// Serializes every getter but the password and its history to pretty-printed JSON and falls
		// back to an empty string if that fails.
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return "";
		}
	}
}

/*
 * Maps each row of the master_cis_temp table using the same column names and field types as
 * MasterCISModel, and prints itself as pretty JSON in the same way. The two classes share no
 * supertype, so a column added to one has to be added to the other by hand to keep them matching.
 */
package th.co.fentalin.expressinspection.api.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Entity
@Table(name = "master_cis_temp")
@NamedQuery(name = "MasterCISTempModel.findAll", query = "SELECT m FROM MasterCISTempModel m")
@Accessors(chain = true)
public class MasterCISTempModel {
	/**
	 * This field is read-only in Java because the identity column fills it on insert, so it is
	 * null before the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	@Getter
	private Long id;

	@Column(name = "master_number_MAWB")
	@Getter
	@Setter
	private String master_number_MAWB;

	@Column(name = "bag_id_MainBarcode")
	@Getter
	@Setter
	private String bagIdMainBarcode;

	@Column(name = "order_number")
	@Getter
	@Setter
	private String orderNumber;
	
	@Column(name = "package_sequence")
	@Getter
	@Setter
	private String packageSequence;
	
	@Column(name = "sp_number_HAWB")
	@Getter
	@Setter
	private String spNumber_HAWB;
	
	@Column(name = "tracking_number_SubBarcode")
	@Getter
	@Setter
	private String trackNo_subBarcode;
	
	@Column(name = "sku")
	@Getter
	@Setter
	private String sku;
	
	@Column(name = "package_number")
	@Getter
	@Setter
	private String packageNumber;
	
	@Column(name = "uploadTimestamp")
	@Getter
	@Setter
	private String uploadTimestamp;

	@Override
	public String toString() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return "";
		}
	}
}

/*
 * Carries the filter values of a search request as a plain bean that is not persisted: a free-text
 * input with its type, an optional date range and a status.
 */
package th.co.fentalin.expressinspection.api.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class SearchCondition {
	@Getter
	@Setter
	private String searchInput;
	
	@Getter
	@Setter
	private String inputType;
	
	@Getter
	@Setter
	private Date fromDate;
	
	@Getter
	@Setter
	private Date toDate;
	
	@Getter
	@Setter
	private String dateType;
	
	@Getter 
	@Setter
	private String statusType;

	
	@Override
	public String toString() {
		// The default mapper writes the dates as epoch-millisecond numbers, and a serialization
		// failure gives an empty string.
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return "";
		}
	}
}

package th.co.fentalin.expressinspection.api.dto.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import th.co.fentalin.expressinspection.api.dto.UpdateDataFromPreDto;

/**
 * The Pre-Arrival service's answer: a message ("Not found" when it has no record for the MAWB and
 * HAWB) and, when found, the record under the key "data".
 */
public class UpdateDataFromPreResponse {
  @JsonProperty("message")
  private String message;
  @JsonProperty("data")
  private UpdateDataFromPreDto updateDataFromPreDto;

  public String getMessage() {
    return message;
  }

  public UpdateDataFromPreDto getUpdateDataFromPreDto() {
    return updateDataFromPreDto;
  }
}

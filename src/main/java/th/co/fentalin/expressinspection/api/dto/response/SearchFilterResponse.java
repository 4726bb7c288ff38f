/*
 * Pairs one Spring Data page of DataScannerModel rows with a separate integer summary count. Both
 * are set independently through chaining setters, and nothing here keeps the count in step with
 * the page.
 */
package th.co.fentalin.expressinspection.api.dto.response;

import org.springframework.data.domain.Page;

import th.co.fentalin.expressinspection.api.model.DataScannerModel;

public class SearchFilterResponse {
  private Page<DataScannerModel> response;
  private int summaryItem;


  public Page<DataScannerModel> getResponse() {
    return response;
  }

  public int getSummaryItem() {
    return summaryItem;
  }

  public SearchFilterResponse setResponse(Page<DataScannerModel> response) {
    this.response = response;
    return this;
  }

  public SearchFilterResponse setSummaryItem(int summaryItem) {
    this.summaryItem = summaryItem;
    return this;
  }
}

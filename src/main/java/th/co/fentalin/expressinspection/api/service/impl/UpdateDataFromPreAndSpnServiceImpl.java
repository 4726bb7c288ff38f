/*
 * Fills in scanner records whose process status is WAITING from two sources: a Pre-Arrival HTTP
 * service queried for each record by MAWB and HAWB, and SPN import declaration rows read through
 * ImportDeclarationRepository. Each public method reads one page of 100 WAITING records, changes
 * each record in memory, collects the records in a list and writes them with a single saveAll at
 * the end. updateDataFromPreAndSPN does both lookups for each record and moves a page cursor kept
 * on the service from one call to the next. updateDataFromPreArrival and updateDataFromSpn each do
 * one lookup and always read the first page. A record becomes SUCCESS only when Pre-Arrival found
 * it and SPN returned exactly one match with a non-zero item total.
 */
package th.co.fentalin.expressinspection.api.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import th.co.fentalin.expressinspection.api.dto.CheckDataFromSpnDto;
import th.co.fentalin.expressinspection.api.dto.UpdateDataFromPreDto;
import th.co.fentalin.expressinspection.api.dto.response.UpdateDataFromPreResponse;
import th.co.fentalin.expressinspection.api.model.DataScannerModel;
import th.co.fentalin.expressinspection.api.repository.DataScannerRepository;
import th.co.fentalin.expressinspection.api.repository.ImportDeclarationRepository;
import th.co.fentalin.expressinspection.api.service.UpdateDataFromPreAndSpnService;

/**
 * With no scope given, Spring keeps one instance of this service, so waitingPage carries over from
 * one call of updateDataFromPreAndSPN to the next.
 */
@Service
public class UpdateDataFromPreAndSpnServiceImpl implements UpdateDataFromPreAndSpnService {

    private static final Logger logger = LogManager.getLogger(UpdateDataFromPreAndSpnServiceImpl.class);
    private final ObjectMapper mapper = new ObjectMapper();
    @Autowired
    private DataScannerRepository dataScannerRepository;
    @Autowired
    private ImportDeclarationRepository importDeclarationRepository;
    /**
     * Supplies url.pre.request, the base of every Pre-Arrival request URL built below.
     */
    @Autowired
    public Environment environment;

    /**
     * The process status that all three update methods query for.
     */
    private static final String statusWaiting = "WAITING";
    // the page of WAITING records that the next run of updateDataFromPreAndSPN takes
    private int waitingPage = 0;

    /**
     * Runs the Pre-Arrival lookup and then the SPN lookup for each record inside one try, so a
     * failure in either step keeps that record out of the list passed to saveAll.
     */
    @Override
    public void updateDataFromPreAndSPN() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        //set header as json
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Carries only the JSON content-type header and no body, and is reused for every GET in
        // the loop.
        HttpEntity<String> httpEntity = new HttpEntity<String>(headers);
        // A new HTTP client is built on every run rather than kept on the service.
        RestTemplate restTemplate = customRestTemplate();

        //next page of 100 records with process_status 'WAITING'
        Pageable page = PageRequest.of(waitingPage, 100);
        // 100 WAITING records are handled per run, each run the next page, and after the last
        // page the next run starts again at the first. Records set to SUCCESS or NOT FOUND drop
        // out of this query; those left WAITING are met again on a later pass.
        Page<DataScannerModel> listPageData = dataScannerRepository.findByProcessStatus(statusWaiting, page);
        // Example with 250 WAITING records: page 0 holds records 0 to 99 and has a next page, so
        // the cursor becomes 1; page 1 moves it to 2; page 2 holds the last 50 records and has no
        // next page, so the cursor goes back to 0.
        waitingPage = listPageData.hasNext() ? waitingPage + 1 : 0;

        //store update data from pre-arrival
        List<DataScannerModel> listUpdateData = new ArrayList<>();

        //send one request per record
        for (DataScannerModel eachData : listPageData) {

            String HAWB = eachData.getHawb();
            String MAWB = eachData.getMawb();

            // The base URL is read again for each record. For MAWB M1 and HAWB H1 the finished
            // path ends in check_data_from_cis.php/?MAWB=M1&HAWB=H1.
            String pathPreArrival = environment.getProperty("url.pre.request") + "check_data_from_cis.php/?MAWB=";


            //build request path from HAWB and MAWB
            pathPreArrival += MAWB + "&HAWB=" + HAWB;

            // Any exception raised in this block ends the work for the current record only. This
            // includes an HTTP error, a null body or message, or a failed number parse. The loop
            // then continues with the next record.
            try {

                //Call Pre-Arrival
                ResponseEntity<UpdateDataFromPreResponse> response = restTemplate.exchange(pathPreArrival, HttpMethod.GET, httpEntity, UpdateDataFromPreResponse.class);

                //Checking response
                if (Objects.requireNonNull(response.getBody()).getMessage().equals("Not found")) {
                    // Only an exact, case-sensitive "Not found" message lands here. The record's
                    // Pre-Arrival fields stay as they were, and the SPN check below still runs.
                    eachData.setUpdateStatusPre("FALSE");
                    listUpdateData.add(eachData);
                    logger.info("Not Found MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on Pre-arrival!");
                } else {
                    // A null DTO here makes manageDataFromPreArrival throw, which is caught below.
                    UpdateDataFromPreDto res = response.getBody().getUpdateDataFromPreDto();
                    logger.debug("Response for MAWB: " + MAWB + ", HAWB: " + HAWB);
                    logger.debug("Messsage: " + response.getBody().getMessage() + "\nData: " + res);

                    //Store Data from Pre-Arrival
                    manageDataFromPreArrival(eachData, res);
                    // Set only after the copy finishes, so a gross weight that fails to parse
                    // leaves this flag unchanged and the record goes to the catch.
                    eachData.setUpdateStatusPre("TRUE");
                    logger.info("Update data for MAWB: " + MAWB + ", HAWB: " + HAWB + " from Pre-arrival successfully!");
                }

                //Check From SPN
                List<CheckDataFromSpnDto> checkDataFromSpnDtoList = importDeclarationRepository.searchByMawbAndHawb(MAWB, HAWB);

                //MAWB and HAWB have more than 1 record in SPN
                if (checkDataFromSpnDtoList.size() > 1) {

                    // Only a single SPN match is accepted. Several matches get the same NOT FOUND
                    // result as no match at all.
                    eachData.setProcessStatus("NOT FOUND");
                    logger.error("Found this MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on SPN more than 1 record!");
                }
                //MAWB and HAWB not found in SPN
                else if (checkDataFromSpnDtoList.size() == 0) {
                    eachData.setProcessStatus("NOT FOUND");
                    logger.error("Not Found MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on SPN!");
                } else {

                    // Exactly one row exists in this branch, so get(0) is the match.
                    String declarationNo = checkDataFromSpnDtoList.get(0).getDeclarationNo();

                    //Check count item of the declaration
                    String totalItemStr = importDeclarationRepository.searchByDeclarationNo(declarationNo);

                    // A null or "0" item total leaves the process status at WAITING and the SPN
                    // fields untouched. The record is still saved, and it comes up again on a
                    // later pass.
                    if (totalItemStr == null || totalItemStr.equals("0")) {
                        logger.info("Not found any items in this declaration... " + declarationNo);
                    } else {
                        // A non-numeric total throws NumberFormatException here, which the catch
                        // below handles. For example, "12" becomes 12.
                        eachData.setTotalItem(Integer.parseInt(totalItemStr));
                        //Store Data from SPN
                        eachData.setDeclarationNo(declarationNo);
                        eachData.setItemNo(checkDataFromSpnDtoList.get(0).getItemOrder());
                        eachData.setArrivalDate(checkDataFromSpnDtoList.get(0).getArrivalDate());
                        eachData.setVesselNo(checkDataFromSpnDtoList.get(0).getVesselName());
                        eachData.setMawbCar(checkDataFromSpnDtoList.get(0).getMasterCar());
                        eachData.setUpdateStatusSpn("TRUE");
                        // updateStatusPre was set earlier in this same try, so it is never null
                        // here. A record marked "FALSE" by a Pre-Arrival miss ends as NOT FOUND
                        // even when SPN matched.
                        if (eachData.getUpdateStatusPre().equals("TRUE")) {
                            eachData.setProcessStatus("SUCCESS");
                        } else {
                            eachData.setProcessStatus("NOT FOUND");
                        }
                        logger.info("Update data for MAWB: " + MAWB + ", HAWB: " + HAWB + " from SPN successfully!");
                    }
                }
                listUpdateData.add(eachData);
            } catch (Exception e) {
                // The failed record is not added to listUpdateData. Any fields already changed on
                // it in memory are therefore not passed to saveAll.
                logger.error(String.format("Error occurs when call request: %s", pathPreArrival), e);
            }
        }
        //Update data
        dataScannerRepository.saveAll(listUpdateData);
    }

    /**
     * Does the Pre-Arrival lookup alone and never sets the process status. Records handled here
     * therefore stay WAITING and are returned by the same first-page query on the next call.
     */
    @Override
    public void updateDataFromPreArrival() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        //contact pre-arrival
        //set header as json
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> httpEntity = new HttpEntity<String>(headers);
        RestTemplate restTemplate = customRestTemplate();

        //first page of 100 records with process_status 'WAITING'
        Pageable page = PageRequest.of(0, 100);
        // Always page 0, with no cursor. While the statuses stay unchanged, each call sees the
        // same first 100 WAITING records.
        Page<DataScannerModel> listPageData = dataScannerRepository.findByProcessStatus(statusWaiting, page);
        List<DataScannerModel> listUpdateData = new ArrayList<>();

        //send one request per record
        for (DataScannerModel eachData : listPageData) {
            String HAWB = eachData.getHawb();
            String MAWB = eachData.getMawb();
            String pathPreArrival = environment.getProperty("url.pre.request") + "check_data_from_cis.php/?MAWB=";

            //build request path from HAWB and MAWB
            pathPreArrival += MAWB + "&HAWB=" + HAWB;

            try {
                //Call Pre-Arrival
                //save data into Pre-Arrival response dto
                ResponseEntity<UpdateDataFromPreResponse> response = restTemplate.exchange(pathPreArrival, HttpMethod.GET, httpEntity, UpdateDataFromPreResponse.class);

                //Checking response
                if (Objects.requireNonNull(response.getBody()).getMessage().equals("Not found")) {

                    // The record is added to the save list with only its Pre-Arrival flag changed.
                    eachData.setUpdateStatusPre("FALSE");
                    listUpdateData.add(eachData);
                    logger.info("Not Found MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on Pre-arrival!");
                } else {
                    UpdateDataFromPreDto res = response.getBody().getUpdateDataFromPreDto();
                    //Store Data
                    manageDataFromPreArrival(eachData, res);
                    eachData.setUpdateStatusPre("TRUE");
                    listUpdateData.add(eachData);
                    logger.info("Update data for MAWB: " + MAWB + ", HAWB: " + HAWB + " from Pre-arrival successfully!");
                }
            } catch (Exception e) {
                logger.error(String.format("Error occurs when call request: %s", pathPreArrival), e);
            }
        }
        dataScannerRepository.saveAll(listUpdateData);
    }

    /**
     * Does the SPN lookup alone and judges SUCCESS from a Pre-Arrival flag that an earlier
     * Pre-Arrival update must already have stored.
     */
    @Override
    public void updateDataFromSpn() throws ParseException {

        //first page of 100 records with process_status 'WAITING'
        Pageable page = PageRequest.of(0, 100);
        // Always the first page of 100 WAITING records. Records set to SUCCESS or NOT FOUND leave
        // this query once saved.
        Page<DataScannerModel> listData = dataScannerRepository.findByProcessStatus(statusWaiting, page);
        List<DataScannerModel> listUpdateData = new ArrayList<>();

        //using foreach to check each data from SPN
        for(DataScannerModel eachData : listData){
            String HAWB = eachData.getHawb();
            String MAWB = eachData.getMawb();
            logger.debug("MAWB: " + MAWB + " , HAWB: " + HAWB);

            //Check MAWB and HAWB on SPN
            List<CheckDataFromSpnDto> checkDataFromSpnDtoList = importDeclarationRepository.searchByMawbAndHawb(MAWB, HAWB);

            //MAWB and HAWB have more than 1 record in SPN
            if (checkDataFromSpnDtoList.size() > 1) {

                // Several SPN rows for one MAWB and HAWB pair are treated the same as none.
                eachData.setProcessStatus("NOT FOUND");
                logger.error("Found this MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on SPN more than 1 record!");
            }
            //MAWB and HAWB not found in SPN
            else if (checkDataFromSpnDtoList.size() == 0) {

                eachData.setProcessStatus("NOT FOUND");
                logger.error("Not Found MAWB(" + MAWB + ") and HAWB(" + HAWB + ") on SPN!");
            }else{

                // A single row exists here, so it supplies the declaration number and every SPN
                // field copied below.
                String declarationNo = checkDataFromSpnDtoList.get(0).getDeclarationNo();

                //Check count item of the declaration
                String totalItemStr = importDeclarationRepository.searchByDeclarationNo(declarationNo);

                // A null or "0" total keeps the record WAITING with its SPN fields unchanged, but
                // the record is still saved below.
                if (totalItemStr == null || totalItemStr.equals("0")) {
                    logger.info("Not found any items in this declaration... " + declarationNo);
                } else {
                    // For example, "3" becomes 3. A non-numeric value throws and, as noted below,
                    // stops the whole run.
                    eachData.setTotalItem(Integer.parseInt(totalItemStr));
                    //Store Data from SPN
                    eachData.setDeclarationNo(declarationNo);
                    eachData.setItemNo(checkDataFromSpnDtoList.get(0).getItemOrder());
                    eachData.setArrivalDate(checkDataFromSpnDtoList.get(0).getArrivalDate());
                    eachData.setVesselNo(checkDataFromSpnDtoList.get(0).getVesselName());
                    eachData.setMawbCar(checkDataFromSpnDtoList.get(0).getMasterCar());
                    eachData.setUpdateStatusSpn("TRUE");
                    // A record with no Pre-Arrival status yet counts as not found on Pre-Arrival.
                    if ("TRUE".equals(eachData.getUpdateStatusPre())) {
                        eachData.setProcessStatus("SUCCESS");
                    } else {
                        eachData.setProcessStatus("NOT FOUND");
                    }
                    logger.info("Update data for MAWB: " + MAWB + ", HAWB: " + HAWB + " from SPN successfully!");
                }
            }
            // updateDataFromSpn has no try/catch, so any exception (such as a non-numeric item
            // total) leaves the method before saveAll and no record of this page is saved.
            listUpdateData.add(eachData);
        }
        // Runs only when every record of the page was handled without an exception.
        dataScannerRepository.saveAll(listUpdateData);
    }

    /**
     * Builds a RestTemplate backed by an Apache HttpClient. The client uses
     * SSLContexts.createDefault, which takes the JVM's default key and trust material.
     */
    private RestTemplate customRestTemplate() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException{

        SSLContext sslContext = SSLContexts.createDefault();
        SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);
        CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient);
        return new RestTemplate(requestFactory);
    }

    //copy non-empty pre-arrival values onto the scanner record
    private void manageDataFromPreArrival(DataScannerModel data, UpdateDataFromPreDto response) {

        // Copies each Pre-Arrival value onto the record only when it is neither null nor empty. A
        // blank value from the service never erases a value the record already holds.
        String cat = response.getCat();
        String cif = response.getCif();
        String csnCountry = response.getCsnCountry();
        String csnName = response.getCsnName();
        String enDesc = response.getEnDesc();
        String itemStatus = response.getItemStatus();
        String grossWeight = response.getGrossWeight();
        String quantity = response.getQuantity();
        String tariffCode = response.getTariffCode();

        if (cat != null && !cat.equals("")) {
            data.setCat(cat);
        }
        if (cif != null && !cif.equals("")) {
            data.setCifValue(cif);
        }
        if (csnCountry != null && !csnCountry.equals("")) {
            data.setCountryCode(csnCountry);
        }
        if (csnName != null && !csnName.equals("")) {
            data.setConsigneeName(csnName);
        }
        if (enDesc != null && !enDesc.equals("")) {
            data.setEnDesc(enDesc);
        }
        if (itemStatus != null && !itemStatus.equals("")) {
            data.setGrStatus(itemStatus);
        }
        if (grossWeight != null && !grossWeight.equals("")) {
            // The only converted field. "12.5" becomes 12.5, while a non-numeric string throws
            // NumberFormatException to the caller. The fields copied before this one stay set on
            // the record.
            data.setGrossWeight(Double.parseDouble(grossWeight));
        }
        if (quantity != null && !quantity.equals("")) {
            data.setQuantity(quantity);
        }
        // The tariff code follows the same rule as the other fields and is stored as text.
        if (tariffCode != null && !tariffCode.equals("")) {
            data.setTariffCode(tariffCode);
        }
    }
}

/*
 * Declares jobs that refresh data from pre-arrival and SPN sources, either separately or in one
 * combined call.
 */
package th.co.fentalin.expressinspection.api.service;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

public interface UpdateDataFromPreAndSpnService {
    /**
     * Declares key store, key management and encoding failures, unlike the SPN update, which
     * declares only ParseException.
     */
    void updateDataFromPreArrival() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnsupportedEncodingException;
    void updateDataFromSpn() throws ParseException;
    void updateDataFromPreAndSPN() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException;
}

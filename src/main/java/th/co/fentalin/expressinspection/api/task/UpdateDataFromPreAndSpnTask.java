/*
 * Runs the pre and SPN data update on a cron schedule by handing each run to the injected service;
 * the bean and its schedule exist only while the enabling property allows it.
 */
package th.co.fentalin.expressinspection.api.task;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import th.co.fentalin.expressinspection.api.service.UpdateDataFromPreAndSpnService;

@EnableScheduling
@ConditionalOnProperty(prefix = "config", name = "task-update-data.enabled", matchIfMissing = true)
@Component
public class UpdateDataFromPreAndSpnTask {

    private static final Logger logger = LogManager.getLogger(UpdateDataFromPreAndSpnTask.class);

    @Autowired
    private  UpdateDataFromPreAndSpnService updateDataFromPreAndSpnService;


    /**
     * The cron expression comes from configuration, so the placeholder must resolve at startup or
     * the context fails to start.
     */
    @Scheduled(cron = "${app.config.call.update.cron}")
    public void checkDataExistFromPreAndSpn() throws IOException, InterruptedException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, ParseException {
        // Checked exceptions from the service are not caught here and reach Spring's scheduler.
        updateDataFromPreAndSpnService.updateDataFromPreAndSPN();
    }
}

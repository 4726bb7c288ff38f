/*
 * Boots the Spring application after forcing the JVM default locale to English and setting the
 * user.timezone system property to Asia/Bangkok, both before the context starts.
 */
package th.co.fentalin.expressinspection;

import java.util.Locale;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExpressInspectionApplication {

    public static void main(String[] args) {
        Locale.setDefault(Locale.ENGLISH);
        System.setProperty("user.timezone", "Asia/Bangkok");
        SpringApplication.run(ExpressInspectionApplication.class, args);
    }

}

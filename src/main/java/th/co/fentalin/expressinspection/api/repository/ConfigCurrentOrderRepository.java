/*
 * Gives read access to ConfigCurrentOrder rows, plus one query that returns the stored current
 * order value.
 */
package th.co.fentalin.expressinspection.api.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import th.co.fentalin.expressinspection.api.model.ConfigCurrentOrder;

public interface ConfigCurrentOrderRepository extends JpaRepository<ConfigCurrentOrder, Long> {
    /**
     * Reads only the row with id 1; every other row is ignored by this query.
     */
    @Query(value = "SELECT c.currentOrder FROM ConfigCurrentOrder c WHERE id = 1")
    int getMaxScanOrder();
}

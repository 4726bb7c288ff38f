/*
 * Holds staged MasterCISTempModel rows, which are removed in bulk by upload timestamp.
 */
package th.co.fentalin.expressinspection.api.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import th.co.fentalin.expressinspection.api.model.MasterCISTempModel;

@Repository
public interface MasterCISTempRepository extends JpaRepository<MasterCISTempModel, Long> {
    /**
     * Returns the number of rows deleted.
     */
    long deleteByUploadTimestamp(String uploadTimestamp);
}

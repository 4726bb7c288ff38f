/*
 * Pages through TabEISLog entries filtered by type or method together with a title pattern.
 * Results come either as raw entities or joined with TabUser so that each SearchLogDto carries a
 * username.
 */
package th.co.fentalin.expressinspection.api.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import th.co.fentalin.expressinspection.api.dto.SearchLogDto;
import th.co.fentalin.expressinspection.api.model.TabEISLog;

@Repository
public interface TabEISLogRepository extends JpaRepository<TabEISLog, Long>, JpaSpecificationExecutor<TabEISLog> {
    /**
     * Derived query: the method must be equal and the title must end with the given text.
     */
    Page<TabEISLog> findByMethodAndTitleEndsWith(String method, String title, Pageable page);

    Page<TabEISLog> findByTypeAndTitleEndsWith(String type, String title, Pageable page);

    /**
     * The LEFT JOIN keeps log rows whose uid matches no user, giving them a null username. The
     * title must end with the given text, so "a.xlsx" matches "Upload master file: a.xlsx".
     */
    @Query(value = "SELECT new th.co.fentalin.expressinspection.api.dto.SearchLogDto( log.type, log.title, log.method, tu.username, log.createDate, log.remark) FROM TabEISLog log LEFT JOIN TabUser tu ON log.uid = tu.uid WHERE log.type = ?1 AND log.title LIKE CONCAT('%', ?2 )")
    Page<SearchLogDto> searchByTypeAndTitle(String type, String title, Pageable page);

    /**
     * The title must start with one of the two upload prefixes followed by the given text. For
     * example, "abc" matches "Upload barcode file: abc.xlsx" but not "Other abc".
     */
    @Query(value = "SELECT new th.co.fentalin.expressinspection.api.dto.SearchLogDto( log.type, log.title, log.method, tu.username, log.createDate, log.remark) FROM TabEISLog log LEFT JOIN TabUser tu ON log.uid = tu.uid WHERE log.method = ?1 AND (log.title LIKE CONCAT('Upload master file: ', ?2, '%') " +
            "OR log.title LIKE CONCAT('Upload barcode file: ', ?2, '%'))")
    Page<SearchLogDto> searchByMethodAndTitle(String method, String title, Pageable page);
}

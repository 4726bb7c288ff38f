/*
 * Holds one log entry: its type, title, method, username, creation date and remark. The
 * constructor sets all six values, and setters that return this can replace them later, so updates
 * chain.
 */
package th.co.fentalin.expressinspection.api.dto;

import java.util.Date;

public class SearchLogDto {
    private String type;
    private String title;
    private String method;
    private String username;
    /**
     * createDate holds the caller's java.util.Date object itself. Both the constructor and
     * setCreateDate assign the reference directly, so later changes to that Date show through
     * getCreateDate.
     */
    private Date createDate;
    private String remark;

    public SearchLogDto(String type, String title,String method,String username, Date createDate, String remark) {
        this.type = type;
        this.title = title;
        this.method = method;
        this.username = username;
        this.createDate = createDate;
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMethod() {
        return method;
    }

    public String getUsername() {
        return username;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getRemark() {
        return remark;
    }



    /**
     * No argument is checked, so every setter accepts null and the matching getter returns it
     * unchanged.
     */
    public SearchLogDto setType(final String type) {
        this.type = type;
        return this;
    }

    public SearchLogDto setTitle(final String title) {
        this.title = title;
        return this;
    }

    public SearchLogDto setMethod(final String method) {
        this.method = method;
        return this;
    }

    public SearchLogDto setUsername(final String username) {
        this.username = username;
        return this;
    }

    public SearchLogDto setCreateDate(final Date createDate) {
        this.createDate = createDate;
        return this;
    }

    public SearchLogDto setRemark(final String remark) {
        this.remark = remark;
        return this;
    }
}

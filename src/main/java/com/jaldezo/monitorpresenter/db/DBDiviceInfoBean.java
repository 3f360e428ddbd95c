package com.jaldezo.monitorpresenter.db;

/**
 * Cached cloud-account device list: json is the whole decrypted login reply
 * ({"re":..,"dlist":[..],"clist":[..]}). The app keeps one row, replaced on every refresh.
 * Table DBDIVICE_INFO_BEAN, see DBDiviceInfoBeanDao.
 */
public class DBDiviceInfoBean {

    private Long id;
    private String json;

    /**
     * @param id null lets the database assign the next id
     */
    public DBDiviceInfoBean(Long id, String json) {
        this.id = id;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}

/*
 * Plain data holder for a contact-us department as returned by getDept; Gson fills the fields by
 * their exact names, so renaming a field breaks the mapping.
 */
package com.garmeria.entekhab.API;

public class DeptResponse {
    private int record_id;
    private String title;
    /**
     * Boxed Character, so a missing status stays null instead of becoming a default char.
     */
    private Character status;
    private int dorder;
    private String add_by;
    private String add_date;

    public DeptResponse(int record_id, String title, Character status, int dorder, String add_by, String add_date) {
        this.record_id = record_id;
        this.title = title;
        this.status = status;
        this.dorder = dorder;
        this.add_by = add_by;
        this.add_date = add_date;
    }

    public DeptResponse() {
    }

    public int getRid() {
        return record_id;
    }

    public String getTitle() {
        return title;
    }

    public Character getStatus() {
        return status;
    }

    public int getDorder() {
        return dorder;
    }

    public String getAdd_by() {
        return add_by;
    }

    public String getAdd_date() {
        return add_date;
    }
}

package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: AppUser
 * <p/>
 * Description: 登录的司机
 */
public class AppUser implements Serializable {
    private String did;
    private String mobile;
    private String dname;
    private String photo;
    private String condition;
    private String companyName;
    private String reserveTelephone;
    private String password;

    public String getDid() {
        return did;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDname() {
        return dname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getReserveTelephone() {
        return reserveTelephone;
    }

    public void setReserveTelephone(String reserveTelephone) {
        this.reserveTelephone = reserveTelephone;
    }

    public String getPassword() {
        return password;
    }
}

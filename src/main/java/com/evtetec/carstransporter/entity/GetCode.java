package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: GetCode
 * <p/>
 * Description: 图片验证码及其key
 */
public class GetCode implements Serializable {
    private String code;
    private String key;

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }
}

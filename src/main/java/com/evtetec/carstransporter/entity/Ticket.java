/*
 * Carries one bill record as twenty-two String fields: identifiers (billNo, entrustNo, uid, code),
 * goods (count, car), the route (fromPlace, destPlace), receiver and sender contact details, two
 * status values, three car fields and two delivery values. Each getter and setter stores and
 * returns its value unchanged, with no validation. Formats, nulls and empty strings therefore
 * reach callers as given. Like the other entity classes it is Serializable, so changing its fields
 * changes its serialized form.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: Ticket
 * <p/>
 * Description: 票据
 */
public class Ticket implements Serializable {
    /**
     * billNo and entrustNo are independent, and neither is derived from the other or checked for
     * uniqueness here.
     */
    private String billNo;
    private String entrustNo;
    /**
     * count is text, not a number, so a value such as "3" must be parsed before arithmetic, and a
     * non-numeric value is only caught by whichever caller parses it.
     */
    private String count;
    private String car;
    private String fromPlace;
    private String destPlace;
    /**
     * Receiver details are spread over five fields but sender details over only two, so only a
     * mobile and an address are kept for the sender.
     */
    private String receiverAddress;
    private String receiverMobile;
    private String receiver;
    private String receiverCompany;
    private String receiverCard;
    private String uid;
    private String senderMobile;
    private String senderAddress;
    /**
     * status and checkStatus are separate values, so setting one leaves the other unchanged.
     */
    private String status;
    private String checkStatus;

    /**
     * carCondition, carLift and carRun are free strings, and no set of allowed values is enforced
     * here.
     */
    private String carCondition;
    private String carLift;
    private String carRun;

    private String code;

    /**
     * carDelivery and deliveryTime are stored independently, so either one can be present without
     * the other.
     */
    private String carDelivery;

    private String deliveryTime;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDestPlace() {
        return destPlace;
    }

    public void setDestPlace(String destPlace) {
        this.destPlace = destPlace;
    }

    public String getEntrustNo() {
        return entrustNo;
    }

    public void setEntrustNo(String entrustNo) {
        this.entrustNo = entrustNo;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getSenderMobile() {
        return senderMobile;
    }

    public void setSenderMobile(String senderMobile) {
        this.senderMobile = senderMobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCarCondition() {
        return carCondition;
    }

    public void setCarCondition(String carCondition) {
        this.carCondition = carCondition;
    }

    public String getCarLift() {
        return carLift;
    }

    public void setCarLift(String carLift) {
        this.carLift = carLift;
    }

    public String getCarRun() {
        return carRun;
    }

    public void setCarRun(String carRun) {
        this.carRun = carRun;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverCompany() {
        return receiverCompany;
    }

    public void setReceiverCompany(String receiverCompany) {
        this.receiverCompany = receiverCompany;
    }

    public String getReceiverCard() {
        return receiverCard;
    }

    public void setReceiverCard(String receiverCard) {
        this.receiverCard = receiverCard;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getCarDelivery() {
        return carDelivery;
    }

    public void setCarDelivery(String carDelivery) {
        this.carDelivery = carDelivery;
    }
}

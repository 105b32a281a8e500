package com.evtetec.carstransporter.entity;

import java.util.ArrayList;

/**
 * ClassName: TicketDetail
 * <p/>
 * Description: 订单详情，含发货人和车辆列表
 */
public class TicketDetail extends Ticket {
    private String sender;
    private String senderCompany;
    private ArrayList<VIN> autonos;

    public String getSender() {
        return sender;
    }

    public String getSenderCompany() {
        return senderCompany;
    }

    public ArrayList<VIN> getAutonos() {
        return autonos;
    }
}

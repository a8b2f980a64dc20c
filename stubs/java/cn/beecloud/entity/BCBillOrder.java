// Stand-in for the BeeCloud payment SDK (not served by any registry): one bill as the billing
// server reports it. The stand-in has no billing server, so no bill is ever filled in.
package cn.beecloud.entity;

import java.util.Map;

public class BCBillOrder {
    private String id;
    private String billNum;
    private Integer totalFee;
    private String channel;
    private String subChannel;
    private boolean payResult;
    private String tradeNum;
    private boolean revertResult;
    private long createdTime;
    private Map<String, Object> optional;
    private boolean refundResult;
    private String messageDetail;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public Integer getTotalFee() {
        return totalFee;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public boolean getPayResult() {
        return payResult;
    }

    public String getTradeNum() {
        return tradeNum;
    }

    public boolean getRevertResult() {
        return revertResult;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Map<String, Object> getOptional() {
        return optional;
    }

    public boolean getRefundResult() {
        return refundResult;
    }

    public String getMessageDetail() {
        return messageDetail;
    }
}

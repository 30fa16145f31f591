/*
 * Serializable order data the game passes when it starts a payment: role details, custom info,
 * notify URL, the game's own transaction number, amount and server id. It is kept in
 * GlobalVars.paymentInfo and survives UI recreation through GlobalVars.save. String fields start
 * empty, so getters return empty strings until set.
 */
package cn.uc.gamesdk.global;

import java.io.Serializable;

/**
 * 游戏发起支付的订单信息
 */
public class PaymentInfo implements Serializable {
    private String roleId = "";
    private String roleName = "";
    private String grade = "";
    private String customInfo = "";
    private String notifyUrl = "";
    private String transactionNumCP = "";
    /**
     * A float, so values such as 0.1 are not exact; defaults to 0.
     */
    private float amount;
    /**
     * Continuous payment is allowed unless the game turns it off.
     */
    private boolean allowContinuousPay = true;
    /**
     * Server id of this order, held apart from the serverId in GameParamInfo.
     */
    private int serverId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getTransactionNumCP() {
        return transactionNumCP;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAllowContinuousPay() {
        return allowContinuousPay;
    }

    public void setAllowContinuousPay(boolean allowContinuousPay) {
        this.allowContinuousPay = allowContinuousPay;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}

/*
 * Serializable holder of the game's init parameters: numeric ids, server name and the instance
 * FeatureSwitch. GlobalVars.save puts it in a Bundle, which is why it and FeatureSwitch implement
 * Serializable.
 */
package cn.uc.gamesdk.global;

import java.io.Serializable;

/**
 * 游戏初始化参数
 */
public class GameParamInfo implements Serializable {
    private int cpId;
    private int gameId;
    private int serverId;
    /**
     * Starts as an empty string, and this class offers only a getter for it.
     */
    private String serverName = "";
    /**
     * A fresh FeatureSwitch means both flags start enabled until the game replaces it.
     */
    private FeatureSwitch featureSwitch = new FeatureSwitch();

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public FeatureSwitch getFeatureSwitch() {
        return featureSwitch;
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        this.featureSwitch = featureSwitch;
    }
}

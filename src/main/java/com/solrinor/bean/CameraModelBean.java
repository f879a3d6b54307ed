/*
 * Carries four camera view options as strings, each starting at "0", and is Serializable so it can
 * be passed whole. The setters store values as given, with no check.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 摄像机模式信息
 */
public class CameraModelBean implements Serializable {
    /**
     * Declared explicitly so deserialization does not rely on an identifier computed from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    /** 是否隐藏扬声器 */
    private String hideSpeaker = "0";

    /**  是否满屏小屏  */
    private String isFullView = "0";

    /** 是否隐藏麦克风 */
    private String hideMicrophone = "0";

    /** 是否摇头 */
    private String shakeDirection = "0";

    public String getHideMicrophone() {
        return hideMicrophone;
    }

    public void setHideMicrophone(String hideMicrophone) {
        this.hideMicrophone = hideMicrophone;
    }

    public String getHideSpeaker() {
        return hideSpeaker;
    }

    public void setHideSpeaker(String hideSpeaker) {
        this.hideSpeaker = hideSpeaker;
    }

    public String getIsFullView() {
        return isFullView;
    }

    public void setIsFullView(String isFullView) {
        this.isFullView = isFullView;
    }

    public String getShakeDirection() {
        return shakeDirection;
    }

    public void setShakeDirection(String shakeDirection) {
        this.shakeDirection = shakeDirection;
    }
}

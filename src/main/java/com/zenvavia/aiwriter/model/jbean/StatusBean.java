/*
 * Read-only holder of one status code string, printed by toString.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Reply of the account checks: 1200 new number, 1201 bound to WeChat, 1202 registered.
 */
public class StatusBean {

    /**
     * This is text, so compare it with equals, for example "1202".equals(getStatus()).
     */
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "StatusBean{" +
                "status='" + status + '\'' +
                '}';
    }
}

/*
 * Plain mutable holder for a code string and an initUser string, set and read through accessors;
 * both fields start null.
 */
package hk.com.quavonex.netzhome.bean;

public class InfoBean {
    private String  code;
    private String  initUser;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInitUser() {
        return initUser;
    }

    public void setInitUser(String initUser) {
        this.initUser = initUser;
    }
}

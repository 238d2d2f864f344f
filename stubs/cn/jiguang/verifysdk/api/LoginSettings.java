/* Stand-in for JVerification's LoginSettings: whether the auth page closes itself after a result. */
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    public boolean autoFinish = true;
    public int timeout;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

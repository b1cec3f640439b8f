// Stand-in for Capacitor's PluginCall: keeps the answer for the caller.
package com.getcapacitor;

public class PluginCall {
    public JSObject data;
    public String errorMessage;

    public void resolve(JSObject data) {
        this.data = data;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void reject(String message, Exception error) {
        errorMessage = message;
    }
}

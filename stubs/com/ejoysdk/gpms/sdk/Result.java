/*
 * Stand-in for the gpms package-info reader's result, which no registry serves.
 */
package com.ejoysdk.gpms.sdk;

import java.util.Map;

public class Result {
    private final PackInfo result;

    Result(PackInfo result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return result != null;
    }

    public PackInfo getResult() {
        return result;
    }

    public static class PackInfo {
        private final Map<String, String> val;

        PackInfo(Map<String, String> val) {
            this.val = val;
        }

        public Map<String, String> getVal() {
            return val;
        }
    }
}

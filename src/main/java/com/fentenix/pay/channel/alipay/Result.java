package com.fentenix.pay.channel.alipay;

/**
 * Reads the answer of PayTask.pay: fields "key={value}" joined by ";", of which resultStatus
 * carries the payment's status code.
 */
public class Result {

    /**
     * The brace is part of the prefix, so "{" must follow "resultStatus=" directly.
     */
    private static final String STATUS_KEY = "resultStatus={";

    private String resultStatus = "";

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        // Example: "resultStatus={ 42 };memo={x}" gives "42". If the key repeats, the last field
        // wins.
        for (String field : raw.split(";")) {
            field = field.trim();
            if (field.startsWith(STATUS_KEY) && field.endsWith("}")) {
                // Only the text between the braces is kept, with spaces trimmed.
                resultStatus = field.substring(STATUS_KEY.length(), field.length() - 1).trim();
            }
        }
    }

    /**
     * The status code, or "" when the answer has none; never null.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}

package com.taltator.mapmygen.vts.remote;

/**
 * An answer whose rows Gson reads straight into T.
 */
public class ApiResponse<T> {
    private String result;
    private T data;

    public String getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}

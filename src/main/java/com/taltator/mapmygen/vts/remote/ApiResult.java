package com.taltator.mapmygen.vts.remote;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The common answer of the mobileservice calls: "SUCCESS" or another result, an optional message
 * and the rows as JSON objects.
 */
public class ApiResult {
    public String result;
    public String message;
    public List<JsonObject> data;
}

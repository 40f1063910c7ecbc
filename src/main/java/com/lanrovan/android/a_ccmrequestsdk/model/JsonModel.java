package com.lanrovan.android.a_ccmrequestsdk.model;

/**
 * Base JSON model interface
 */
public interface JsonModel<T extends JsonModel> {

    /**
     * Parses the response into a model object.
     */
    public T parse(String response);

}

/*
 * Carries one liveness result to the code that reports it, as plain values with no checks on any
 * of them.
 */
package com.briverex.lender.thirdsdk.entity;

import java.util.List;

/**
 * Result of one liveness check: the SDK's code and message, the readable error text and what the
 * SDK measured (live rate, similarity).
 */
public class LivenessResultInfo {

    private String code;
    private String message;
    private String error;
    private String token;
    private List<String> imagePaths;
    /**
     * Rate and similarity are kept as the text given, not parsed into numbers.
     */
    private String liveRate;
    private String similarity;

    /**
     * code and message are set only here and have no setters. error, liveRate and similarity are
     * added afterwards through setters and stay null until then.
     */
    public LivenessResultInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getToken() {
        return token;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public void setLiveRate(String liveRate) {
        this.liveRate = liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }
}

package com.briverex.lender.thirdsdk.location;

/**
 * One location result. errorCode 0 means the position fields are set; otherwise only errorCode,
 * errorInfo and locationDetail are.
 */
public class LocationInfo {
    public int errorCode;
    public String errorInfo;
    public String locationDetail;

    public int locationType;
    public double longitude;
    public double latitude;
    public float accuracy;
    public String provider;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public String street;
}

// Stands in for the Baidu location options; only the scan span matters to the stand-in.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setOpenGps(boolean open) {
    }
}

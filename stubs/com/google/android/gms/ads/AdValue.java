// Stand-in for the AdMob SDK (com.google.android.gms.ads): the paid value of an impression.
package com.google.android.gms.ads;

public class AdValue {

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    /** precisionType: 0 unknown, 1 estimated, 2 publisher provided, 3 precise. */
    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}

/*
 * Plain holder of two nullable notification settings, a gram ratio and a mmol flag, which are set
 * and read through bean accessors; it carries no serialisation or storage annotations.
 */
package com.meldalio.android.domain;

public class LogEntryNotificationParams {

    /**
     * Boxed types, so either field may be null; unboxing a null into an int or boolean throws
     * NullPointerException.
     */
    private Integer exchangeGramRatio;
    private Boolean useMmolForBloodGlucoseMeasurement;


    /**
     * @return the exchangeGramRatio
     */
    public Integer getExchangeGramRatio() {
        return exchangeGramRatio;
    }

    /**
     * @param exchangeGramRatio
     *            the exchangeGramRatio to set
     */
    public void setExchangeGramRatio(Integer exchangeGramRatio) {
        this.exchangeGramRatio = exchangeGramRatio;
    }

    /**
     * @return the useMmolForBloodGlucoseMeasurement
     */
    public Boolean getUseMmolForBloodGlucoseMeasurement() {
        return useMmolForBloodGlucoseMeasurement;
    }

    /**
     * @param useMmolForBloodGlucoseMeasurement
     *            the useMmolForBloodGlucoseMeasurement to set
     */
    public void setUseMmolForBloodGlucoseMeasurement(Boolean useMmolForBloodGlucoseMeasurement) {
        this.useMmolForBloodGlucoseMeasurement = useMmolForBloodGlucoseMeasurement;
    }

}

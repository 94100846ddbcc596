/*
 * Mutable holder for one Bluetooth device seen in a scan: the device, its RSSI, the scan record as
 * a String and as the platform ScanRecord, the long values timeStamp and advInt, a favourite flag
 * and the EID string. Each field has a plain getter and setter, and no value is checked or
 * derived.
 */
package com.alvitia.rentaren.adapters;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

public class BleDevices {

    private BluetoothDevice device;
    private int rssi;
    private String scanRecord;
    private long timeStamp;
    private long advInt;
    /**
     * real_SR keeps the library ScanRecord next to the String scanRecord; the two are set
     * separately, and nothing here keeps them in agreement.
     */
    private ScanRecord real_SR;
    /**
     * fav is a boxed Boolean, so it can be null, and unboxing a null value into a boolean would
     * throw.
     */
    private Boolean fav;
    private String EID;

    /**
     * The constructor argument named imei is stored as EID; argument order differs
     * from field order, with real_SR last.
     */
    public BleDevices(BluetoothDevice device, int rssi, String scanRecord, long timeStamp, long advInt, Boolean fav, String imei, ScanRecord real_SR) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timeStamp = timeStamp;
        this.advInt = advInt;
        this.fav = fav;
        EID = imei;
        this.real_SR = real_SR;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public Boolean getFav() {
        return fav;
    }

    public void setFav(Boolean fav) {
        this.fav = fav;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(String scanRecord) {
        this.scanRecord = scanRecord;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getAdvInt() {
        return advInt;
    }

    public void setAdvInt(long advInt) {
        this.advInt = advInt;
    }

    public String getEID() {
        return this.EID;
    }

    public void setEID(String EID) {
        this.EID = EID;
    }

    public ScanRecord getReal_SR() {
        return real_SR;
    }

    public void setReal_SR(ScanRecord real_SR) {
        this.real_SR = real_SR;
    }
}

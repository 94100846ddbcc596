/*
 * Holds static constants for the BLE door devices: device type names, UUID prefixes, integer
 * indices for GATT characteristics grouped by service, action codes, lock states, door status
 * strings, wMot mode values and hex command payloads. No instance is ever needed, since every
 * member is static. The characteristic indices count up from 0, but some numbers are shared: 15
 * for relay and parking mode, and 16 and 17 across the global command and iBeacon groups, so a
 * given index means different characteristics depending on which group the caller uses.
 */
package com.alvitia.rentaren.bluetooth;

/**
 *  Constantes Gatt ble
 */
public class GattDefs {


        /**
         * Device type names kept as plain strings; note that DEV_TYPE_WECO holds "wDoorE", and
         * wOkuOld is a type of its own, separate from wOku.
         */
        public static final String DEV_TYPE_WPORTER = "wPorter";
        public static final String DEV_TYPE_UTOPIC = "utopic";
        public static final String DEV_TYPE_WOKU = "wOku";
        public static final String DEV_TYPE_WOKU_OLD = "wOkuOld";
        public static final String DEV_TYPE_WGRAVITY = "wGravity";
        public static final String DEV_TYPE_WECO = "wDoorE";
        public static final String DEV_TYPE_WMOT = "wMot";
        public static final String DEV_TYPE_WMOT2 = "wMot2";
        public static final String DEV_TYPE_WKNOB = "wKnob";

        //UUID's
        public static String device_info_uuid="00002a28-";
        /**
         * Like device_info_uuid, this holds only the first group of a UUID string up to and
         * including its hyphen, not a full UUID.
         */
        public static String status_uuid = "0000ff01-";

        //UUID's generic access Service
        public static int GA_DEVICE_NAME_CHAR = 0;
        /**
         * Indices 0 to 2 belong to the generic access service; each group below continues the
         * numbering from the one before.
         */
        public static int GA_APPEARANCE_CHAR  = 1;
        public static int GA_PCP_CHAR = 2;

        //UUID's generic attribute Service
        public static int GATT_SERVICE_CH_CHAR = 3;

        //UUID's device information Service
        public static int DI_MANUF_NAME_CHAR = 4;
        public static int DI_SERIAL_NUM_CHAR = 5;
        public static int DI_HW_REV_CHAR = 6;
        public static int DI_FW_REV_CHAR = 7;

        //UUID's Global Cmd Service
        public static int GC_STATUS_CHAR = 8;
        public static int GC_OPENDOOR_CHAR = 9;
        public static int GC_PUBLICKEYS_CHAR = 10;
        public static int GC_HASH_CHAR= 11;
        public static int GC_LOCKSTATE_CHAR=12;
        public static int GC_BUTTONPER_CHAR=13;
        public static int GC_FWUPDATE_CHAR=14;

        /**
         * GC_RELAY_CHAR and GC_MODEPARKING_CHAR both equal 15, so either name reaches the same
         * index.
         */
        public static int GC_RELAY_CHAR = 15;
        public static int GC_MODEPARKING_CHAR=15;

        /**
         * 16 and 17 are reused below by IC_UUID_CHAR and IC_MAJOR_CHAR, so the global command and
         * iBeacon groups overlap at these two indices.
         */
        public static int GC_PRODTYOPE_CHAR = 16;
        public static int GC_RSSI_CHAR = 17;

        //iBeacon characteristics
        public static int IC_UUID_CHAR = 16;
        public static int IC_MAJOR_CHAR = 17;
        public static int IC_MINOR_CHAR = 18;
        public static int IC_CALPWR_CHAR = 19;
        public static int IC_ADVINT_CHAR = 20;
        public static int IC_TXPWR_CHAR = 21;
        public static int IC_SENSOR_FILTER_CHAR = 22;

        //*** Values ***//

        //action codes
        public static int NO_ACTION = 0;
        /**
         * The values are not in listing order: CLOSE is 1 and OPEN is 2, which matches the hex
         * payloads "01" and "02" below.
         */
        public static int OPEN_ACTION = 2;
        public static int CLOSE_ACTION = 1;
        public static int ERROR_ACTION = 3;
        public static int STOP_ACTION = 4;

        //lock states
        public static int LOCKED=0;
        public static int UNLOCKED = 1;

        //Door status
        public static String opening_status = "opening";
        public static String closing_status = "closing";
        public static String opening_error_status = "opening_error";
        public static String closing_error_status = "closing_error";
        public static String forced_door_status = "forced_door";
        public static String installation_status = "installation";


        /**
         * The two-relay mode is 0, while the two one-relay modes are 1 and 2.
         */
        public static int WMOT_MODE_1_RELE_COM = 1;
        public static int WMOT_MODE_1_RELE_PARK = 2;
        public static int WMOT_MODE_2_RELES = 0;




        //Payloads
        public static String hex_open_value="02";
        public static String hex_close_value="01";
        public static String hex_stop_value="04";
    }

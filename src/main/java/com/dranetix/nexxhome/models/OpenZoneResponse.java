/*
 * Reply envelope whose Result array becomes a list of OpenZone entries, alongside Message, Status,
 * StatusCode and an error string. Gson sets these fields by reflection, so the setters matter only
 * to code that builds a response itself.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpenZoneResponse {

        @SerializedName("Message")
        @Expose
        private String message;
        /**
         * Bound to the Result key, not to a key named after the field; it is null when Result is
         * absent.
         */
        @SerializedName("Result")
        @Expose
        private List<OpenZone> openZoneList;
        @SerializedName("Status")
        @Expose
        private int status;
        @SerializedName("StatusCode")
        @Expose
        private int statusCode;
        /**
         * The only lowercase key in this class. Gson matches keys case-sensitively, so an "Error"
         * key would not fill this field.
         */
        @SerializedName("error")
        @Expose
        private String error;

        public String getError() {
                return error;
        }

        public String getMessage() {
                return message;
        }

        public List<OpenZone> getOpenZoneList() {
                return openZoneList;
        }

        public int getStatus() {
                return status;
        }

        public int getStatusCode() {
                return statusCode;
        }

        public void setError(String error) {
                this.error = error;
        }

        public void setMessage(String message) {
                this.message = message;
        }

        public void setOpenZoneList(List<OpenZone> openZoneList) {
                this.openZoneList = openZoneList;
        }

        public void setStatus(int status) {
                this.status = status;
        }

        public void setStatusCode(int statusCode) {
                this.statusCode = statusCode;
        }
    }

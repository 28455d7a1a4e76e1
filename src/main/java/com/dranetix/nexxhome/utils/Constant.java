/*
 * Two enums that convert between codes the server stores and typed values: GestureType from an
 * int, ActivationOptions from a case-insensitive string. Each fromId falls back to a default
 * instead of failing, so unexpected codes still yield a value.
 */
package com.dranetix.nexxhome.utils;

/**
 * Codes the server stores for a device's options: how a Home row activates the device and how
 * Just Drive reaches it.
 */
public class Constant {

    /**
     * GestureActionType of a device. HomeDevice defaults to 20, a long press; any unknown code
     * reads as HOLD too.
     */
    public enum GestureType {
        TAP(10),
        HOLD(20);

        private final int mValue;

        GestureType(int value) {
            mValue = value;
        }

        public int getmValue() {
            return mValue;
        }

        public static GestureType fromId(int id) {
            // Only 10 maps to TAP; 20, 0 or -1 all give HOLD.
            return id == TAP.mValue ? TAP : HOLD;
        }
    }

    /**
     * AutoOpenActivationMode of a Just Drive setting. AutoOpen reads an empty mode as "Internet",
     * and so does fromId for any unknown text.
     */
    public enum ActivationOptions {
        INTERNET("Internet"),
        ENHANCE("Enhance"),
        /**
         * The stored text is the full word, so compare against getValue and not the constant name.
         */
        BT("Bluetooth");

        private final String value;

        ActivationOptions(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static ActivationOptions fromId(String id) {
            for (ActivationOptions option : values()) {
                // equalsIgnoreCase is false for null, so a null id falls through to INTERNET,
                // while "bluetooth" matches BT.
                if (option.value.equalsIgnoreCase(id)) {
                    return option;
                }
            }
            return INTERNET;
        }
    }
}

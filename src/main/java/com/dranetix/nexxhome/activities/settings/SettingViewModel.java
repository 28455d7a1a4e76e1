/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetix.nexxhome.activities.settings;

class SettingViewModel {
}

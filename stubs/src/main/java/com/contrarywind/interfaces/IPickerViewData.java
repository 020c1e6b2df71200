// Stand-in for Android-PickerView (not served by Maven Central).
package com.contrarywind.interfaces;

/** An option that gives the text the picker shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}

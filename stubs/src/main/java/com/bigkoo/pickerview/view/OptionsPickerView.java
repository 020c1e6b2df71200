// Stand-in for Android-PickerView (not served by Maven Central): one to three linked wheels of options; the
// second and third wheels show the children of the option picked on the wheel before.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<? extends T> items1 = Collections.emptyList();
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        wheel1.setOnValueChangedListener((p, o, n) -> refresh());
        wheel2.setOnValueChangedListener((p, o, n) -> refresh());
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        items1 = options1Items == null ? Collections.emptyList() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        setTexts(wheel1, texts(items1));
        wheel1.setValue(0);
        refresh();
    }

    private void refresh() {
        int i1 = wheel1.getValue();
        setTexts(wheel2, texts(items2 != null && i1 < items2.size() ? items2.get(i1) : null));
        int i2 = wheel2.getValue();
        List<? extends List<? extends T>> third = items3 != null && i1 < items3.size() ? items3.get(i1) : null;
        setTexts(wheel3, texts(third != null && i2 < third.size() ? third.get(i2) : null));
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    protected void returnData(View v) {
        OptionsPickerBuilder builder = (OptionsPickerBuilder) options;
        if (builder.listener == null || items1.isEmpty()) return;
        builder.listener.onOptionsSelect(wheel1.getValue(),
                wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0,
                wheel3.getVisibility() == View.VISIBLE ? wheel3.getValue() : 0, v);
    }
}

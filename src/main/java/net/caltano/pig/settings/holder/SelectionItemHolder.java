package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A row showing the current one of the item's values. A click moves to the next value and
 * opens the item's url with that value's index.
 */
public class SelectionItemHolder extends PageItemHolder {

    public SelectionItemHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void onClick(View v) {
        List<String> values = item.getValues();
        if (values == null || values.isEmpty() || !item.dispatchClick()) {
            return;
        }
        // An unknown value gives -1, so the first value comes next.
        int index = (values.indexOf(item.getValue()) + 1) % values.size();
        item.setValue(values.get(index));
        valueView.setText(item.getValue());
        open(v, item.buildIntUrl(index));
    }
}
